/*
 * Holds a port's connected WWNs keyed by string; it uses NodeMap directly, without
 * BrocadeCollection's keep-existing put.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class BrocadeConnectedPorts extends NodeMap<BrocadePort, BrocadeConnectedPort.Key, BrocadeConnectedPort>{
    public BrocadeConnectedPorts(BrocadePort parent) {
        super(parent);
    }
}
