/*
 * Collection type for ZapiNfsService children of a ZapiCluster; its constructor only passes on the
 * parent.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiNfsServices extends NodeSet1<ZapiNfsService,ZapiCluster,String> {
	ZapiNfsServices(ZapiCluster parent) {
		super(parent);
	}
}
