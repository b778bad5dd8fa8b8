/*
 * Set type that gathers ZapiAggrObjectStoreConfig records under one ZapiCluster, keyed by the
 * object store name string from getKey1.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiAggrObjectStoreConfigs extends NodeSet1<ZapiAggrObjectStoreConfig, ZapiCluster, String> {

	ZapiAggrObjectStoreConfigs(ZapiCluster parent) {
		super(parent);
	}

}
