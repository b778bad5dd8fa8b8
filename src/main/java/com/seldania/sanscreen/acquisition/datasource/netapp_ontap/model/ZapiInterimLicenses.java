/*
 * Keyed collection of ZapiInterimLicense children of one ZapiCluster, keyed by the service and
 * serial number string.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of ZapiInterimLicense entries under one ZapiCluster.
 */
public class ZapiInterimLicenses extends NodeSet1<ZapiInterimLicense, ZapiCluster, String> {

	ZapiInterimLicenses(ZapiCluster parent) {
		super(parent);
	}

}
