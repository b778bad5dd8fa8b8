/*
 * Keyed collection of ZapiIscsiInitiator children of one ZapiCluster, one entry per vserver,
 * initiator and session key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of ZapiIscsiInitiator entries under one ZapiCluster.
 */
public class ZapiIscsiInitiators extends NodeSet1<ZapiIscsiInitiator, ZapiCluster, String> {

	ZapiIscsiInitiators(ZapiCluster parent) {
		super(parent);
	}

}
