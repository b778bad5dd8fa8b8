/*
 * Groups the ZapiStoragePoolDisk records of one ZapiCluster in a NodeSet1 keyed by String; only
 * this package can construct it.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of ZapiStoragePoolDisk entries under one ZapiCluster.
 */
public class ZapiStoragePoolDisks extends NodeSet1<ZapiStoragePoolDisk, ZapiCluster, String> {

	ZapiStoragePoolDisks(ZapiCluster parent) {
		super(parent);
	}

}
