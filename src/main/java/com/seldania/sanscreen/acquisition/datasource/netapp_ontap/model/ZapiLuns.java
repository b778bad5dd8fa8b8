/*
 * Collection type for ZapiLun children of a ZapiCluster, typed with String like getKey1; the
 * constructor only passes on the parent.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiLuns extends NodeSet1<ZapiLun,ZapiCluster,String> {
	ZapiLuns(ZapiCluster parent) {
		super(parent);
	}
}
