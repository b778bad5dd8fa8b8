/*
 * Reads the local MetroCluster configuration state with one metrocluster-get request and stores it
 * on the cluster model. A version mismatch whose message contains "Unable to find API: " is
 * treated as expected, so systems without this API do not fail the collection.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

public class MetroClusterBuilder extends ZapiIterBase<ZapiCluster> {
    static final String METROCLUSTER_GET = "metrocluster-get";

    /**
     * Entry point: builds and runs the request for the root's cluster.
     */
    public static void build(ZapiClusterRoot root, ZapiClient client) throws DataSourceErrorException {
        new MetroClusterBuilder(root.getCluster(), client).build();
    }

    protected MetroClusterBuilder(ZapiCluster zapiCluster, ZapiClient zapiClient) {
        super(zapiCluster, zapiClient,
                RequestBuilder.requestBuilder(METROCLUSTER_GET)
                        .desiredAttrs("metrocluster-info",
                                "local-configuration-state"));
    }

    /**
     * Returns true only for a VERSION_MISMATCH error whose message contains "Unable to find API:
     * ".
     */
    @Override protected boolean filterDsee(DataSourceErrorException dsee) {
        DataSourceErrorType errorType = dsee.getType();
        String reason = dsee.getMessage();
        if (DataSourceErrorType.VERSION_MISMATCH.equals(errorType) && reason.contains("Unable to find API: "))
        { return true; }
        return false;
    }

    @Override
    void update() {
        // Copies the single reported state onto the cluster.
        parent.setLocalConfigurationState(getVal("local-configuration-state"));
    }
}
