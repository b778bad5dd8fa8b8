/*
 * Keyed collection of ZapiFcpInterface children of one ZapiCluster; the keys are the String values
 * that getKey1 returns.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of ZapiFcpInterface entries under one ZapiCluster, keyed by vserver and interface name.
 */
public class ZapiFcpLifs extends NodeSet1<ZapiFcpInterface, ZapiCluster, String> {

	ZapiFcpLifs(ZapiCluster parent) {
		super(parent);
	}

}
