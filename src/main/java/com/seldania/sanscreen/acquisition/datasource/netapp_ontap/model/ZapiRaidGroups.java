/*
 * Keyed collection of the ZapiRaidGroup children of one ZapiPlex, with names as the String keys.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of ZapiRaidGroup entries under one ZapiPlex, keyed by name.
 */
public class ZapiRaidGroups extends NodeSet1<ZapiRaidGroup, ZapiPlex, String> {

	ZapiRaidGroups(ZapiPlex parent) {
		super(parent);
	}

}
