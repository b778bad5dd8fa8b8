/*
 * Groups the ZapiSnapMirror entries of one ZapiCluster in a NodeSet1 keyed by String; only this
 * package can construct it.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of ZapiSnapMirror entries under one ZapiCluster.
 */
public class ZapiSnapMirrors extends NodeSet1<ZapiSnapMirror, ZapiCluster, String> {

	ZapiSnapMirrors(ZapiCluster parent) {
		super(parent);
	}

}
