/*
 * Keyed collection of ZapiFlashDevice children of one ZapiCluster, keyed by the node and serial
 * number string from getKey1.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of ZapiFlashDevice entries under one ZapiCluster.
 */
public class ZapiFlashDevices extends NodeSet1<ZapiFlashDevice, ZapiCluster, String> {

	ZapiFlashDevices(ZapiCluster parent) {
		super(parent);
	}

}
