/*
 * Keyed collection of the ZapiSisPolicy children of one ZapiCluster, one per vserver and policy
 * name key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of ZapiSisPolicy entries under one ZapiCluster.
 */
public class ZapiSisPolicies extends NodeSet1<ZapiSisPolicy, ZapiCluster, String> {

	ZapiSisPolicies(ZapiCluster parent) {
		super(parent);
	}

}
