/*
 * Keyed set of ZapiCifsServer nodes owned by a ZapiCluster, with all behaviour inherited from
 * NodeSet1.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiCifsServers extends NodeSet1<ZapiCifsServer, ZapiCluster, String> {
	ZapiCifsServers(ZapiCluster parent) {
		super(parent);
	}
}
