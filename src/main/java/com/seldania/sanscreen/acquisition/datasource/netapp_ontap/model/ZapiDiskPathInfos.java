/*
 * Typed set of ZapiDiskPathInfo entries belonging to one ZapiDisk, which creates it as its paths
 * child.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiDiskPathInfos extends NodeSet1<ZapiDiskPathInfo, ZapiDisk, String> {

    public ZapiDiskPathInfos(final ZapiDisk parent) {
        super(parent);
    }
}
