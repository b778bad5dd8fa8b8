package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of ZapiAggrDiskInfo entries under one ZapiRaidGroup, with String keys.
 */
public class ZapiAggrDiskInfos extends NodeSet1<ZapiAggrDiskInfo, ZapiRaidGroup, String> {

	ZapiAggrDiskInfos(ZapiRaidGroup parent) {
		super(parent);
	}

}
