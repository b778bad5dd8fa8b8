/*
 * Typed set of ZapiEmsMessage nodes under a ZapiCluster, with a public constructor that takes that
 * cluster.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiEmsMessages extends NodeSet1<ZapiEmsMessage, ZapiCluster, String> {

    public ZapiEmsMessages(final ZapiCluster parent) {
        super(parent);
    }
}
