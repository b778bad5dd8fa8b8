/*
 * Collection type for ZapiNode children of a ZapiCluster; its constructor only passes on the
 * parent.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiNodes extends NodeSet1<ZapiNode,ZapiCluster,String> {
	ZapiNodes(ZapiCluster parent) {
		super(parent);
	}
}
