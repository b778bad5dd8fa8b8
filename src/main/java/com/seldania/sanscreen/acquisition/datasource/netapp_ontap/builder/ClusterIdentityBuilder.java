/*
 * Reads cluster-identity-get, creates the cluster on the root from its UUID, then sets its
 * contact, location, name and serial number.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

public class ClusterIdentityBuilder extends ZapiIterBase<ZapiClusterRoot> {
    public static final String CLUSTER_IDENTITY_GET = "cluster-identity-get";

    ClusterIdentityBuilder(ZapiClusterRoot clusterRoot, ZapiClient zapiClient) {
        super(clusterRoot,
                zapiClient,
                RequestBuilder.requestBuilder(CLUSTER_IDENTITY_GET)
                        .desiredAttrs("cluster-identity-info",
                                "cluster-uuid",
                                "cluster-contact",
                                "cluster-location",
                                "cluster-name",
                                "cluster-serial-number"));
    }

    @Override
    void update() {
        // The cluster is created on the root from cluster-uuid before any other field is set, and
        // the remaining values go onto the returned object.
        ZapiCluster cluster = parent.createAndAddCluster(getVal("cluster-uuid"));
        cluster.setContact(getVal("cluster-contact"));
        cluster.setLocation(getVal("cluster-location"));
        cluster.setName(getVal("cluster-name"));
        cluster.setSerialNumber(getVal("cluster-serial-number"));
    }
}
