/*
 * Keyed collection of the ZapiQuotaUser children of one ZapiQuota, one entry per userId key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of ZapiQuotaUser entries under one ZapiQuota, keyed by user id.
 */
public class ZapiQuotaUsers extends NodeSet1<ZapiQuotaUser, ZapiQuota, String> {

	ZapiQuotaUsers(ZapiQuota parent) {
		super(parent);
	}

}
