/*
 * Typed set of ZapiDiskShareInfo entries under one ZapiDisk, created by the disk itself as its
 * shares child.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiDiskShareInfos extends NodeSet1<ZapiDiskShareInfo, ZapiDisk, String> {

    ZapiDiskShareInfos(final ZapiDisk parent) {
        super(parent);
    }
}
