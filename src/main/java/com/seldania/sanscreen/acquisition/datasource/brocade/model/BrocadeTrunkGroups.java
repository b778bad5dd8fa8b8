/*
 * Keyed collection of BrocadeTrunkGroup nodes owned by one BrocadeSwitch, looked up by trunk group
 * id.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

public class BrocadeTrunkGroups extends BrocadeCollection<BrocadeSwitch, BrocadeTrunkGroup.Key, BrocadeTrunkGroup> {

    BrocadeTrunkGroups(BrocadeSwitch parent) {
        super(parent);
    }

}
