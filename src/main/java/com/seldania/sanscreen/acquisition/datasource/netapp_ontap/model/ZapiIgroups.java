/*
 * Keyed collection of the ZapiIgroup children of one ZapiCluster, holding one entry per distinct
 * uuid key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of ZapiIgroup entries under one ZapiCluster, keyed by uuid.
 */
public class ZapiIgroups extends NodeSet1<ZapiIgroup, ZapiCluster, String> {

	ZapiIgroups(ZapiCluster parent) {
		super(parent);
	}

}
