/*
 * Keyed collection of ZapiQtree children of one ZapiCluster, one entry per vserver, volume and
 * qtree id key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of ZapiQtree entries under one ZapiCluster, keyed by vserver, volume and qtree id.
 */
public class ZapiQtrees extends NodeSet1<ZapiQtree, ZapiCluster, String> {

	ZapiQtrees(ZapiCluster parent) {
		super(parent);
	}

}
