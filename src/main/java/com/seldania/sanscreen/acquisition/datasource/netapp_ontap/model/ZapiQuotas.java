/*
 * Keyed collection of the ZapiQuota children of one ZapiCluster, with String keys from getKey1.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of ZapiQuota entries under one ZapiCluster.
 */
public class ZapiQuotas extends NodeSet1<ZapiQuota, ZapiCluster, String> {

	ZapiQuotas(ZapiCluster parent) {
		super(parent);
	}

}
