/*
 * Keyed set of ZapiCluster nodes owned by a ZapiClusterRoot; its package-private constructor means
 * only code in this package can create it.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiClusters extends NodeSet1<ZapiCluster, ZapiClusterRoot, String> {

	private static final long serialVersionUID = -4801106722470392872L;

	ZapiClusters(ZapiClusterRoot parent) {
		super(parent);
	}
}
