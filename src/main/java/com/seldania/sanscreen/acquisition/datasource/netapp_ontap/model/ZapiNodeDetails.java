/*
 * Collection type for ZapiNodeDetail children of a ZapiCluster; its constructor only passes on the
 * parent.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiNodeDetails extends NodeSet1<ZapiNodeDetail,ZapiCluster,String> {
    ZapiNodeDetails(ZapiCluster parent) {
        super(parent);
    }
}
