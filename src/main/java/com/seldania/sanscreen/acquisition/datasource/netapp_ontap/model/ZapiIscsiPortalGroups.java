/*
 * String-keyed set holding the ZapiIscsiPortalGroup nodes of one ZapiCluster, constructed only
 * inside this package.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiIscsiPortalGroups extends NodeSet1<ZapiIscsiPortalGroup, ZapiCluster, String> {
    ZapiIscsiPortalGroups(ZapiCluster parent) {
        super(parent);
    }
}
