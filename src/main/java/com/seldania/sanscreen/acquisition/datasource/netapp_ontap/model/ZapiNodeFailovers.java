/*
 * Collection type for ZapiNodeFailover children of a ZapiCluster; its constructor only passes on
 * the parent.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiNodeFailovers extends NodeSet1<ZapiNodeFailover,ZapiCluster,String> {
    ZapiNodeFailovers(ZapiCluster parent) {
        super(parent);
    }
}
