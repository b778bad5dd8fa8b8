/*
 * Fetches the cluster version with the system-get-version request and copies onto the parent
 * ZapiCluster the version text, the generation, major and minor numbers parsed as integers, and
 * the clustered flag.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class ClusterVersionBuilder extends ZapiIterBase<ZapiCluster> {
    public static final String SYSTEM_GET_VERSION = "system-get-version";

    /**
     * @param zapiCluster           this is the object we are adding the version to
     * @param zapiClient            used to connect to Ontap
     */
    ClusterVersionBuilder(ZapiCluster zapiCluster, ZapiClient zapiClient) {
        super(zapiCluster,
              zapiClient,
              RequestBuilder.requestBuilder(SYSTEM_GET_VERSION));
    }
    
    @Override
    void update() {
        parent.setVersion(getVal("version"));
        // The version tuple's fields are turned into numbers by ParseUtils, which is also used to
        // read the clustered flag.
        parent.setVersionGeneration(ParseUtils.parseInteger(getVal("version-tuple.system-version-tuple.generation")));
        parent.setVersionMajor(ParseUtils.parseInteger(getVal("version-tuple.system-version-tuple.major")));
        parent.setVersionMinor(ParseUtils.parseInteger(getVal("version-tuple.system-version-tuple.minor")));
        parent.setClustered(ParseUtils.parseBoolean(getVal("is-clustered")));
    }
}
