/*
 * Keyed collection of BrocadeTrunk nodes owned by one BrocadeSwitch.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

public class BrocadeTrunks extends BrocadeCollection<BrocadeSwitch, BrocadeTrunk.Key, BrocadeTrunk> {

    BrocadeTrunks(BrocadeSwitch parent) {
        super(parent);
    }

}
