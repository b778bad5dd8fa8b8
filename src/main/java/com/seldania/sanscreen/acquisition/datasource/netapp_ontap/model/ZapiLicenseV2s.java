/*
 * String-keyed set of ZapiLicenseV2 nodes for one cluster, created only within this package.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiLicenseV2s extends NodeSet1<ZapiLicenseV2, ZapiCluster, String> {
    ZapiLicenseV2s(ZapiCluster parent) {
        super(parent);
    }
}
