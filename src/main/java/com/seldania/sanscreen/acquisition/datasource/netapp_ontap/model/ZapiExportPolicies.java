/*
 * Typed set of ZapiExportPolicy nodes under a ZapiCluster, built through a package-private
 * constructor.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiExportPolicies extends NodeSet1<ZapiExportPolicy, ZapiCluster, String> {

    ZapiExportPolicies(final ZapiCluster parent) {
        super(parent);
    }
}
