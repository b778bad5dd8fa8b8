/*
 * A keyed set of volume footprints belonging to one ZapiCluster, each keyed by a String.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of ZapiFabricPoolVolumeFootPrint entries under one ZapiCluster.
 */
public class ZapiFabricPoolVolumeFootPrints extends NodeSet1<ZapiFabricPoolVolumeFootPrint, ZapiCluster, String> {

	/**
	 * Package-private, so footprint sets are created only by code in this package.
	 */
	ZapiFabricPoolVolumeFootPrints(ZapiCluster parent) {
		super(parent);
	}

}
