/*
 * A switch whose parent is a physical fabric, which it also returns as its fabric.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

public class BrocadePhysicalSwitch extends BrocadeSwitch<BrocadePhysicalFabric> {
    public BrocadePhysicalSwitch(BrocadePhysicalFabric parent, WWN wwn) {
        super(parent, BrocadePhysicalSwitch.class.getSimpleName(), wwn);
    }

    @Override
    public BrocadeFabric getFabric() {
        return getParent();
    }
}
