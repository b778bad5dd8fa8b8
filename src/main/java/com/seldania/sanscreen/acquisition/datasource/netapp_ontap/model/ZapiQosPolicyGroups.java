/*
 * Keyed set of ZapiQosPolicyGroup nodes under a ZapiCluster, using String keys; it adds nothing
 * beyond its constructor.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiQosPolicyGroups extends NodeSet1<ZapiQosPolicyGroup, ZapiCluster, String> {
    ZapiQosPolicyGroups(ZapiCluster parent) {
        super(parent);
    }
}
