/*
 * Collection type for ZapiMetroclusterNode children of a ZapiCluster; unlike most sibling sets,
 * its constructor is public.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiMetroclusterNodes
		extends NodeSet1<ZapiMetroclusterNode, ZapiCluster, String> {
	public ZapiMetroclusterNodes(ZapiCluster parent) {
		super(parent);
	}
}
