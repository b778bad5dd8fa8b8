/*
 * Keyed set of ZapiAggregate nodes owned by a ZapiCluster, with all behaviour inherited from
 * NodeSet1.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiAggregates extends NodeSet1<ZapiAggregate, ZapiCluster, String> {

	ZapiAggregates(ZapiCluster parent) {
		super(parent);
	}
}
