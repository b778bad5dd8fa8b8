/*
 * Keyed set of ZapiNvmfFcLif nodes under a ZapiCluster, using String keys; it adds nothing beyond
 * the NodeSet1 constructor.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiNvmfFcLifs extends NodeSet1<ZapiNvmfFcLif, ZapiCluster, String> {
    ZapiNvmfFcLifs(ZapiCluster parent) {
        super(parent);
    }
}
