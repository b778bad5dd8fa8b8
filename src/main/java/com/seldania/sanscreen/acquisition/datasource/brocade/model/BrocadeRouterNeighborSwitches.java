/*
 * Container for a BrocadeFCRouter's neighbor-switch entries, keyed by each entry's composite key.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

public class BrocadeRouterNeighborSwitches
        extends BrocadeCollection<BrocadeFCRouter,
        BrocadeRouterNeighborSwitch.Key, BrocadeRouterNeighborSwitch> {

    BrocadeRouterNeighborSwitches(BrocadeFCRouter parent) {
        super(parent);
    }

}
