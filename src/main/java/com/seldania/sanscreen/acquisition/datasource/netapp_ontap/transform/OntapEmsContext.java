/*
 * Holds the inputs for one EMS pass over a cluster: EMS configuration, current cluster metrics,
 * the last message-sent time in seconds, a timestamp and the debug flag. Cluster uuid and name are
 * read from the metrics once in the constructor, which dereferences currentMetrics, so it must not
 * be null. Node name and uuid lookup tables are built from the same metrics, and the two
 * nodeDetail methods resolve a node through them.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.OntapEmsConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNodeDetail;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class OntapEmsContext {

    final OntapEmsConfiguration emsConfiguration;

    final String clusterUuid;

    final String clusterName;

    final Long lastMsgSentTimeInSeconds;

    final ZapiCluster currentMetrics;


    final long ciTsMs;
    final boolean isDebugCsv;

    /**
     * Both maps are filled once in the constructor and reflect the current metrics only.
     */
    final Map<String, String> nodeNameToUuid = new HashMap<>();
    final Map<String, String> nodeUuidToName = new HashMap<>();

    public String getClusterUuid() {
        return clusterUuid;
    }

    public String getClusterName() {
        return clusterName;
    }

    public ZapiCluster getCurrentMetrics() {
        return currentMetrics;
    }

    public Long getLastEmsMessageSent() {
        return lastMsgSentTimeInSeconds;
    }

    public boolean isDebugCsv() {
        return isDebugCsv;
    }

    public OntapEmsContext(
            OntapEmsConfiguration configuration,
            ZapiCluster currentMetrics,
            Long lastMsgSentTimeInSeconds,
            long ciTsMs,
            boolean isDebugCsv) {

        this.emsConfiguration = configuration;
        this.currentMetrics = currentMetrics;

        this.clusterUuid = currentMetrics.getUuid();
        this.clusterName = currentMetrics.getName();

        this.lastMsgSentTimeInSeconds = lastMsgSentTimeInSeconds;
        this.ciTsMs = ciTsMs;
        this.isDebugCsv = isDebugCsv;

        // Must run after currentMetrics is assigned, since the maps are built from it.
        initLookkupMaps();
    }


    /**
     * Collectors.toMap throws IllegalStateException on a duplicate key and NullPointerException on
     * a null value, so two nodes sharing a name or uuid, or a node lacking either, fail
     * construction.
     */
    private void initLookkupMaps() {
        nodeNameToUuid.putAll(currentMetrics.getNodeDetails().stream().collect(Collectors.toMap(ZapiNodeDetail::getName, ZapiNodeDetail::getUuid)));

        nodeUuidToName.putAll(currentMetrics.getNodeDetails().stream().collect(Collectors.toMap(ZapiNodeDetail::getUuid, ZapiNodeDetail::getName)));
    }

    /**
     * Resolves name to uuid, then uuid to detail; an unknown name yields a null uuid and therefore
     * a null result.
     */
    ZapiNodeDetail nodeDetailByName(String nodeName) {
        String nodeUuid = nodeNameToUuid.get(nodeName);
        return nodeDetailByUuid(nodeUuid);
    }

    ZapiNodeDetail nodeDetailByUuid(String nodeUuid) {
        // The node details are looked up by uuid; a null uuid returns null without touching the
        // collection.
        return nodeUuid != null ?  currentMetrics.getNodeDetails().get(nodeUuid) : null;
    }
}
