/*
 * String-keyed set of ZapiIscsiInterface nodes under one ZapiCluster, buildable only within this
 * package.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiIscsiInterfaces extends NodeSet1<ZapiIscsiInterface, ZapiCluster, String> {
    ZapiIscsiInterfaces(ZapiCluster parent) {
        super(parent);
    }
}
