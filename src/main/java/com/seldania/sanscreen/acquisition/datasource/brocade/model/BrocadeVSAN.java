/*
 * Models a VSAN as a kind of fabric that holds at most one logical switch, created through
 * createAndAddLogicalSwitch and returned by getSwitch.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

public class BrocadeVSAN extends BrocadeFabric {

    /**
     * Stays null until createAndAddLogicalSwitch runs, so getSwitch returns null before that; a
     * second create call throws instead of replacing it.
     */
    private BrocadeLogicalSwitch logicalSwitch;

    public BrocadeVSAN(BrocadeInstance parent, Integer id) {
        super(parent, BrocadeVSAN.class.getSimpleName(), id);
    }

    public BrocadeLogicalSwitch createAndAddLogicalSwitch(WWN wwn) throws SchemaException {
        if(logicalSwitch != null) {
            throw new SchemaException("BrocadeVSAN Type requires only one instance of Logical Switch");
        }
        logicalSwitch = new BrocadeLogicalSwitch(this, wwn);

        return logicalSwitch;
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // Helper Methods
    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    @Override
    public BrocadeLogicalSwitch getSwitch() {
        return logicalSwitch;
    }
}
