/*
 * Keyed set of ZapiCifsSession nodes owned by a ZapiCluster, with all behaviour inherited from
 * NodeSet1.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiCifsSessions extends NodeSet1<ZapiCifsSession, ZapiCluster, String> {
	ZapiCifsSessions(ZapiCluster parent) {
		super(parent);
	}
}
