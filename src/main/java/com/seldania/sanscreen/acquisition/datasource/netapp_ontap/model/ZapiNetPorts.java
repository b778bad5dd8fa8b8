/*
 * Collection type for ZapiNetPort children of a ZapiCluster; its constructor only passes on the
 * parent.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiNetPorts extends NodeSet1<ZapiNetPort,ZapiCluster,String> {
	ZapiNetPorts(ZapiCluster parent) {
		super(parent);
	}
}
