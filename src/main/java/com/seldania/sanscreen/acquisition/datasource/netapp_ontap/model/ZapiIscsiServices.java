/*
 * String-keyed set of ZapiIscsiService nodes under one cluster, created only inside this package.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiIscsiServices extends NodeSet1<ZapiIscsiService, ZapiCluster, String> {

    ZapiIscsiServices(ZapiCluster parent) {
        super(parent);
    }

}
