/*
 * Collection of BrocadeVSAN nodes under one BrocadeInstance, keyed by the fabric key they inherit.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

public class BrocadeVSANs extends BrocadeCollection<BrocadeInstance, BrocadeFabric.Key, BrocadeVSAN> {

    BrocadeVSANs(BrocadeInstance parent) {
        super(parent);
    }
}
