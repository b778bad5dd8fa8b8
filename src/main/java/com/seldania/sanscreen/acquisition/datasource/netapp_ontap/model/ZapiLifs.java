/*
 * String-keyed set of ZapiLif nodes under one cluster, created only inside this package.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiLifs extends NodeSet1<ZapiLif, ZapiCluster, String> {

    ZapiLifs(ZapiCluster parent) {
        super(parent);
    }

}
