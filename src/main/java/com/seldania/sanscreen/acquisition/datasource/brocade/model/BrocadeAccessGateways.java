/*
 * Holds a fabric's access gateways keyed by WWN; re-adding an existing WWN keeps the stored
 * gateway.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

public class BrocadeAccessGateways extends BrocadeCollection<BrocadeFabric, BrocadeAccessGateway.Key, BrocadeAccessGateway>{
    BrocadeAccessGateways(BrocadeFabric parent) {
        super(parent);
    }
}
