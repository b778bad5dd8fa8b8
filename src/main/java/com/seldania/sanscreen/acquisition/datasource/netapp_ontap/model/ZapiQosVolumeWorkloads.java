/*
 * Keyed set of ZapiQosVolumeWorkload nodes under a ZapiCluster, using String keys; it adds only a
 * constructor.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiQosVolumeWorkloads extends NodeSet1<ZapiQosVolumeWorkload, ZapiCluster, String> {

    ZapiQosVolumeWorkloads(ZapiCluster parent) {
        super(parent);
    }

}
