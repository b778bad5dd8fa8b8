/*
 * String-keyed set of ZapiIscsiSecurityEntry nodes for a cluster; its constructor is public,
 * unlike most of the sibling sets.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiIscsiSecurityEntries extends NodeSet1<ZapiIscsiSecurityEntry, ZapiCluster, String> {

    public ZapiIscsiSecurityEntries(ZapiCluster parent) {
        super(parent);
    }

}
