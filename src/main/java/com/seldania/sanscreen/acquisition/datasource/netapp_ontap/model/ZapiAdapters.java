/*
 * Set type that gathers ZapiAdapter records under one ZapiCluster, with String keys as getKey1
 * returns them.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiAdapters extends NodeSet1<ZapiAdapter, ZapiCluster, String> {

	ZapiAdapters(ZapiCluster parent) {
		super(parent);
	}

}
