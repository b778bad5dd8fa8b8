/*
 * Set type that gathers ZapiAggrObjectStore records under one ZapiCluster, keyed by the
 * aggregate-and-uuid string from getKey1.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiAggrObjectStores extends NodeSet1<ZapiAggrObjectStore, ZapiCluster, String> {

	ZapiAggrObjectStores(ZapiCluster parent) {
		super(parent);
	}

}
