/*
 * Set type that gathers ZapiAdapterStatus records under one ZapiCluster, with String keys like the
 * ones getKey1 returns.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiAdapterStatuses extends NodeSet1<ZapiAdapterStatus, ZapiCluster, String> {

	ZapiAdapterStatuses(ZapiCluster parent) {
		super(parent);
	}

}
