/*
 * Typed set of ZapiDisk nodes under a ZapiCluster; its constructor is package-private to this
 * model package.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiDisks extends NodeSet1<ZapiDisk, ZapiCluster, String> {

    ZapiDisks(final ZapiCluster parent) {
        super(parent);
    }
}
