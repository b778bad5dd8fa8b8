/*
 * Keyed set of ZapiCliOutput nodes under a ZapiCluster; unlike the other sets, its constructor is
 * public.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiCliOutputs extends NodeSet1<ZapiCliOutput, ZapiCluster, String> {

	public ZapiCliOutputs(ZapiCluster parent) {
		super(parent);
	}
}
