/*
 * Groups the ZapiStoragePoolAggregate records of one ZapiCluster in a NodeSet1 keyed by String;
 * only this package can construct it.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of ZapiStoragePoolAggregate entries under one ZapiCluster.
 */
public class ZapiStoragePoolAggregates extends NodeSet1<ZapiStoragePoolAggregate, ZapiCluster, String> {

	ZapiStoragePoolAggregates(ZapiCluster parent) {
		super(parent);
	}

}
