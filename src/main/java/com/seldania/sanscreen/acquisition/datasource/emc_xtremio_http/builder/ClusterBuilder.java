/*
 * Builds the single cluster of the model from the device's cluster object, then drives the other
 * builders in a fixed order: bricks, SSDs, volumes, initiators, targets and finally LUN mappings.
 * That order matters where one builder looks up objects made by another. LunMappingBuilder finds
 * volumes through the cluster's volume map and skips mappings whose volume is not there yet.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.util.Collections;
import java.util.Set;

import org.apache.log4j.Logger;

public class ClusterBuilder
{
    private static final Logger logger = Logger.getLogger(ClusterBuilder.class);

    public static void build(XtremioClient client, XtremioModelRoot root, Long clusterId) throws DataSourceErrorException
    {
        // The cluster id is used both as the scope of the query and as the only requested id, so
        // exactly one object is expected back.
        XtremioObjects clusters = new XtremioObjects(clusterId, XtremioType.CLUSTERS, client, Collections.singleton(clusterId));
        // Zero or several results are treated as bad device data and stop the whole build.
        if (clusters.size() != 1)
        {
            String message = "Unexpected number of clusters: " + clusters.size();
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
        }

        XtremioObject clusterJson = clusters.iterator().next();
        XtremioCluster cluster = root.createCluster(clusterJson.getId());
        root.setCluster(cluster);
        cluster.setName(clusterJson.getString("name"));
        cluster.setSizeAndCapacity(clusterJson.getString("size-and-capacity"));
        cluster.setUsefulSsdSpacePerSsdKib(clusterJson.getLong("useful-ssd-space-per-ssd"));
        cluster.setSpaceInUseKib(clusterJson.getLong("space-in-use"));
        cluster.setLogicalSpaceInUseKib(clusterJson.getLong("logical-space-in-use"));
        cluster.setUdSsdSpaceKib(clusterJson.getLong("ud-ssd-space"));
        cluster.setUdSsdSpaceInUseKib(clusterJson.getLong("ud-ssd-space-in-use"));
        cluster.setThinProvisioningRatio(clusterJson.getDouble("thin-provisioning-ratio"));
        // These reads pass a fallback, 1.0 for the ratios and 0 for vol-size and num-of-xenvs
        // below, while the getters without one take the value as it comes.
        cluster.setDataReductionRatio(clusterJson.getDouble("data-reduction-ratio", 1.0));
        cluster.setVolSizeKib(clusterJson.getLong("vol-size", 0L));
        cluster.setDedupRatio(clusterJson.getDouble("dedup-ratio", 1.0));
        cluster.setCompressionFactor(clusterJson.getDouble("compression-factor", 1.0));
        cluster.setSysSwVersion(clusterJson.getString("sys-sw-version"));
        cluster.setNaaSysId(clusterJson.getString("naa-sys-id"));
        cluster.setSysPsntSerialNumber(clusterJson.getString("sys-psnt-serial-number"));
        // The system GUID is element 0 of the sys-id entry.
        cluster.setSysGuid(clusterJson.getStringAt("sys-id", 0, null));
        cluster.setSysHealthStateRaw(clusterJson.getString("sys-health-state"));
        cluster.setSysActivationTimestampSec(clusterJson.getLong("sys-activation-timestamp"));
        cluster.setNumOfXenvs(clusterJson.getInt("num-of-xenvs", 0));

        Set<Long> brickIds = clusterJson.getIdsFromList("brick-list");
        // A cluster without bricks is only logged. BrickBuilder is then skipped, and with it the
        // xenv build it ends with, but the remaining builders still run.
        if (brickIds.isEmpty())
        {
            logger.warn("No bricks found in cluster " + cluster);
        }
        else
        {
            BrickBuilder.build(client, cluster, brickIds);
        }

        SsdBuilder.build(client, cluster);
        VolumeBuilder.build(client, cluster);
        InitiatorBuilder.build(client, cluster);
        TargetBuilder.build(client, cluster);
        LunMappingBuilder.build(client, cluster);
    }
}
