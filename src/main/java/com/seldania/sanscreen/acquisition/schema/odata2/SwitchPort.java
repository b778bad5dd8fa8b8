/*
 * Represents a port on a switch, with the switch as its parent node. It can point to another port
 * as its base, which stays null until setBaseSwitchPort is called.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

public class SwitchPort extends Port<Switch> {
        /**
         * Null until set. Nothing here checks that the base port belongs to the same switch.
         */
        private SwitchPort baseSwitchPort = null;

        SwitchPort(Switch sw, String wwn) throws SchemaException {
                super(sw, wwn);
        }

        public Switch getSwitch() { return getParent(); }
        public SwitchPort getBaseSwitchPort() {
                return baseSwitchPort;
        }
        public void setBaseSwitchPort(SwitchPort port) {
                baseSwitchPort = port;
        }
}
