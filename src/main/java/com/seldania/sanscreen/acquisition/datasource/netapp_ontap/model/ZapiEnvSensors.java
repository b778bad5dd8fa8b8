package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Environment sensors of one cluster, keyed by node and sensor name.
 */
public class ZapiEnvSensors extends NodeSet1<ZapiEnvSensor, ZapiCluster, String> {

    public ZapiEnvSensors(final ZapiCluster parent) {
        super(parent);
    }
}
