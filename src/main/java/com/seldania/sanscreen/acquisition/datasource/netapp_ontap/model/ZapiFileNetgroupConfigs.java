/*
 * Keyed collection of ZapiFileNetgroupConfig children of one ZapiCluster, one per vserver,
 * netgroup and host-or-group key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of ZapiFileNetgroupConfig entries under one ZapiCluster.
 */
public class ZapiFileNetgroupConfigs extends NodeSet1<ZapiFileNetgroupConfig, ZapiCluster, String> {

	ZapiFileNetgroupConfigs(ZapiCluster parent) {
		super(parent);
	}

}
