/*
 * Models a fabric under a BrocadeInstance, built with a null WWN, that holds at most one physical
 * switch. The switch is created on demand through createAndAddPhysicalSwitch.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

public class BrocadePhysicalFabric extends BrocadeFabric {
    private BrocadePhysicalSwitch physicalSwitch = null;

    BrocadePhysicalFabric(BrocadeInstance parent) {
        super(parent, BrocadePhysicalFabric.class.getSimpleName(), null);
    }

    @Override
    public BrocadePhysicalSwitch getSwitch() {
        return physicalSwitch;
    }

    /**
     * A second call throws rather than replacing the first switch, so getSwitch returns null until
     * this has run once.
     */
    public BrocadePhysicalSwitch createAndAddPhysicalSwitch(WWN wwn) throws SchemaException {
        if (physicalSwitch != null) {
            throw new SchemaException("Cannot create more than one physical switch per physical fabric");
        }
        physicalSwitch = new BrocadePhysicalSwitch(this, wwn);
        return physicalSwitch;
    }
}
