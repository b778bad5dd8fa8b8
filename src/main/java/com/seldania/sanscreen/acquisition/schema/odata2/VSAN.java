/*
 * Extends Fabric with VSAN settings and a set of logical switches. It adds an enabled flag and an
 * ID to the fabric's attributes. It also supplies the logical switches through the
 * marshallLogicalSwitches hook.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

public class VSAN extends Fabric {
        /**
         * Starts as FALSE and is only assigned from a primitive, so it is never null when unboxed
         * in marshallAttributes.
         */
        private Boolean vsanEnabled =Boolean.FALSE;
        /**
         * Null until setVsanID is called. The setter boxes its int argument.
         */
        private Integer vsanID = null;
        private final LogicalSwitches logicalSwitches = new LogicalSwitches(this);

        public VSAN(FabricRoot fabrics, String wwn) throws SchemaException {
                super(fabrics, wwn);
        }

        public LogicalSwitches getLogicalSwitches() { return logicalSwitches; }

        /**
         * Every logical switch made here has type FABRIC_LOGICAL, whatever the caller intends.
         */
        public LogicalSwitch createLogicalSwitch(String wwn, String chassis, int domainid) throws SchemaException {
                return new LogicalSwitch(this, wwn, chassis, domainid, Switch.Type.FABRIC_LOGICAL);
        }

        public Integer getVsanID() {
                return vsanID;
        }

        public void setVsanID(int vsanID) {
                this.vsanID = vsanID;
        }

        public Boolean isVsanEnabled() {
                return vsanEnabled;
        }

        public void setVsanEnabled(boolean vsanEnabled) {
                this.vsanEnabled = vsanEnabled;
        }

        @Override
        protected void marshallAttributes(Writer out) throws IOException {
                // The Fabric attributes go first, so the VSAN attributes follow them in the
                // output.
                super.marshallAttributes(out);

                // VSANEnabled is written only when enabled, with nothing passed for false.
                if (vsanEnabled) {
                        addAttribute(out, "VSANEnabled", "1");
                }

                addAttribute(out, "VSANId", vsanID);
        }

        @Override
        protected void marshallLogicalSwitches(Writer out, int spaces) throws IOException, SchemaException {
                addAllChildren(out, logicalSwitches.values(), spaces);
        }
}
