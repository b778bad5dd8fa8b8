/*
 * Set type that gathers ZapiAggrStatusInfo records under one ZapiCluster, keyed by the uuid string
 * from getKey1.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiAggrStatusInfos extends NodeSet1<ZapiAggrStatusInfo, ZapiCluster, String> {

	ZapiAggrStatusInfos(ZapiCluster parent) {
		super(parent);
	}

}
