/*
 * Keyed set of ZapiCounterObjName nodes owned by a ZapiCluster, with all behaviour inherited from
 * NodeSet1.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiCounterObjNames extends NodeSet1<ZapiCounterObjName, ZapiCluster, String> {

	ZapiCounterObjNames(ZapiCluster parent) {
		super(parent);}
}
