/*
 * Keyed set of ZapiPortset nodes under a ZapiCluster, using String keys; it adds only a
 * constructor.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiPortsets extends NodeSet1<ZapiPortset, ZapiCluster, String> {
    ZapiPortsets(ZapiCluster parent) {
        super(parent);
    }

}
