/*
 * Keyed set of ZapiQosAdaptivePolicyGroup nodes under a ZapiCluster, using String keys; unlike
 * most sets here, its constructor is public.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiQoSAdaptivePolicyGroups extends NodeSet1<ZapiQosAdaptivePolicyGroup, ZapiCluster, String> {
    public ZapiQoSAdaptivePolicyGroups(ZapiCluster parent) {
        super(parent);
    }
}
