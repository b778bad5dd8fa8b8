/*
 * Keyed collection of the ZapiSisStatus children of one ZapiCluster, one per vserver and volume
 * path key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of ZapiSisStatus entries under one ZapiCluster.
 */
public class ZapiSisStatuses extends NodeSet1<ZapiSisStatus, ZapiCluster, String> {

	ZapiSisStatuses(ZapiCluster parent) {
		super(parent);
	}

}
