/*
 * Models a switch element named "LogicalSwitch" under a VSAN that also records the WWN of its
 * chassis. The constructor rejects a null or empty chassis WWN with SchemaException, stores it in
 * upper case, and marshalling appends it as ChassisWWN after the inherited attributes.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

public class LogicalSwitch extends FabricSwitch<VSAN> {
    private final String chassisWWN;

    LogicalSwitch(VSAN vsan, String wwn, String chassisWWN, int domainID, Switch.Type type) throws SchemaException {
        super(vsan, "LogicalSwitch", wwn, type);

        if (chassisWWN == null || chassisWWN.length() == 0) {
            throw new SchemaException(this.getNodeName() + " Type requires non-null chassisWWN");
        }

        // domainID is an inherited field, set only after the parent constructor has run.
        this.domainID = domainID;
        // Upper-casing makes "ab:cd" and "AB:CD" marshal identically.
        this.chassisWWN = chassisWWN.toUpperCase();
    }

    public String getChassisWWN() {
        return this.chassisWWN;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException {
        super.marshallAttributes(writer);
        addAttribute(writer, "ChassisWWN", this.chassisWWN);
    }

    @Override
    public void setDomainIDType(Switch.DomainIdType domainIDType) {
        this.domainIDType = domainIDType;
    }

    @Override
    public Switch.DomainIdType getDomainIDType() {
        return this.domainIDType;
    }

    @Override
    public void setPriority(Integer priority) {
        this.priority = priority;
    }

}
