/*
 * Typed set of ZapiExportRule nodes under a ZapiCluster; its String type argument matches what
 * getKey1 returns.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiExportRules extends NodeSet1<ZapiExportRule, ZapiCluster, String> {
    ZapiExportRules(final ZapiCluster parent) {
        super(parent);
    }
}
