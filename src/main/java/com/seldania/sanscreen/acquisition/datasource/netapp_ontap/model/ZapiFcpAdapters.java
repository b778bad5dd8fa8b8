/*
 * Keyed collection of the ZapiFcpAdapter children of one ZapiCluster; its String key type matches
 * what getKey1 returns.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of ZapiFcpAdapter entries under one ZapiCluster, keyed by node and adapter name.
 */
public class ZapiFcpAdapters extends NodeSet1<ZapiFcpAdapter, ZapiCluster, String> {

	ZapiFcpAdapters(ZapiCluster parent) {
		super(parent);
	}

}
