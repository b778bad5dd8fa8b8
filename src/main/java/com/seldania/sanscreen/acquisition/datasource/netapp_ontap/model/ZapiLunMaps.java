/*
 * Collection type for ZapiLunMap children of a ZapiCluster; its constructor only hands the parent
 * to NodeSet1.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiLunMaps extends NodeSet1<ZapiLunMap,ZapiCluster,String> {
	ZapiLunMaps(ZapiCluster parent) {
		super(parent);
	}
}
