/*
 * Container for the ports of one BrocadeSwitch, keyed by each port's key.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

public class BrocadePorts extends BrocadeCollection<BrocadeSwitch,BrocadePort.Key,BrocadePort> {

    BrocadePorts(BrocadeSwitch parent) {
        super(parent);
    }
}
