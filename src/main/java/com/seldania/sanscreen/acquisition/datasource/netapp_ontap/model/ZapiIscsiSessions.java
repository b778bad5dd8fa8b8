/*
 * String-keyed set of ZapiIscsiSession nodes under a cluster, created only within this package.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiIscsiSessions extends NodeSet1<ZapiIscsiSession, ZapiCluster, String> {

    ZapiIscsiSessions(ZapiCluster parent) {
        super(parent);
    }

}
