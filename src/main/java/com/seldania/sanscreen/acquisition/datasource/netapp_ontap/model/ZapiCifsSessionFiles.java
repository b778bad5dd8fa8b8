/*
 * Keyed set of ZapiCifsSessionFile nodes owned by a ZapiCluster, with all behaviour inherited from
 * NodeSet1.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiCifsSessionFiles extends NodeSet1<ZapiCifsSessionFile, ZapiCluster, String> {

	ZapiCifsSessionFiles(ZapiCluster parent) {
		super(parent);
	}
}
