/*
 * Holds the inputs for one analytics integration pass over a cluster: configuration, current and
 * previous cluster metrics, a timestamp and the debug flag. Cluster uuid and name are read from
 * the current metrics in the constructor, so currentMetrics must not be null, while
 * previousMetrics is stored without being read. SVM and node lookup tables are built from the
 * current metrics at construction, and workloadToSvm starts empty.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.OntapAnalyticsConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNodeDetail;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServer;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class OntapIntegrationContext {

    final OntapAnalyticsConfiguration configuration;

    final String clusterUuid;

    final String clusterName;

    final ZapiCluster currentMetrics;

    final ZapiCluster previousMetrics;

    final long ciTsMs;
    final boolean isDebugCsv;

    /**
     * Starts empty and is never filled here; its getter returns this same map, so entries added by
     * callers are visible to everyone holding this context.
     */
    final Map<String, String> workloadToSvm = new HashMap<>();

    /**
     * Keyed by SVM name, built once from the current metrics' vservers.
     */
    final Map<String, String> svmNameToUuid = new HashMap<>();

    final Map<String, String> nodeNameToUuid = new HashMap<>();
    final Map<String, String> nodeUuidToName = new HashMap<>();

    public OntapIntegrationContext(
            OntapAnalyticsConfiguration configuration,
            ZapiCluster currentMetrics,
            ZapiCluster previousMetrics,
            long ciTsMs,
            boolean isDebugCsv) {

        this.configuration = configuration;
        this.currentMetrics = currentMetrics;

        this.clusterUuid = currentMetrics.getUuid();
        this.clusterName = currentMetrics.getName();

        this.previousMetrics = previousMetrics;
        this.ciTsMs = ciTsMs;
        this.isDebugCsv = isDebugCsv;

        // Must run after currentMetrics is assigned, since every map is built from it.
        initLookkupMaps();
    }

    public OntapAnalyticsConfiguration getConfiguration() {
        return configuration;
    }

    public String getClusterUuid() {
        return clusterUuid;
    }

    public String getClusterName() {
        return clusterName;
    }

    public ZapiCluster getCurrentMetrics() {
        return currentMetrics;
    }

    public ZapiCluster getPreviousMetrics() {
        return previousMetrics;
    }

    public long getCiTsMs() {
        return ciTsMs;
    }

    public boolean isDebugCsv() {
        return isDebugCsv;
    }

    public Map<String, String> getWorkloadToSvm() {
        return workloadToSvm;
    }


    /**
     * Collectors.toMap throws IllegalStateException on a duplicate key and NullPointerException on
     * a null value, so two SVMs or nodes sharing a name, or two nodes sharing a uuid, fail
     * construction.
     */
    private void initLookkupMaps() {
        svmNameToUuid.putAll(currentMetrics.getVServers().stream().collect(Collectors.toMap(ZapiVServer::getName, ZapiVServer::getUuid)));

        nodeNameToUuid.putAll(currentMetrics.getNodeDetails().stream().collect(Collectors.toMap(ZapiNodeDetail::getName, ZapiNodeDetail::getUuid)));

        nodeUuidToName.putAll(currentMetrics.getNodeDetails().stream().collect(Collectors.toMap(ZapiNodeDetail::getUuid, ZapiNodeDetail::getName)));
    }

    /**
     * An unknown name gives a null uuid, and nodeDetailByUuid returns null for it.
     */
    ZapiNodeDetail nodeDetailByName(String nodeName) {
        String nodeUuid = nodeNameToUuid.get(nodeName);
        return nodeDetailByUuid(nodeUuid);
    }

    ZapiNodeDetail nodeDetailByUuid(String nodeUuid) {
        // Node details are looked up by uuid; a null uuid short-circuits to null.
        return nodeUuid != null ?  currentMetrics.getNodeDetails().get(nodeUuid) : null;
    }
}
