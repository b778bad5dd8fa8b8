/*
 * Collection of BrocadeLSANZone items owned by a fabric and keyed by fabric id and zone name.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

public class BrocadeLSANZones extends BrocadeCollection<BrocadeFabric, BrocadeLSANZone.Key, BrocadeLSANZone> {

    BrocadeLSANZones(BrocadeFabric parent) {
        super(parent);
    }
}
