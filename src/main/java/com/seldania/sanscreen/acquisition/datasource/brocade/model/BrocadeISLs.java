/*
 * Collection of BrocadeISL items keyed by BrocadeISL.Key and owned by a BrocadeSwitch.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

public class BrocadeISLs extends BrocadeCollection<BrocadeSwitch,BrocadeISL.Key, BrocadeISL> {

    BrocadeISLs(BrocadeSwitch parent) {
        super(parent);
    }
}
