/*
 * Keyed set of ZapiCifsShare nodes owned by a ZapiCluster, with all behaviour inherited from
 * NodeSet1.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiCifsShares extends NodeSet1<ZapiCifsShare, ZapiCluster, String> {

	ZapiCifsShares(ZapiCluster parent) {
		super(parent);
	}
}
