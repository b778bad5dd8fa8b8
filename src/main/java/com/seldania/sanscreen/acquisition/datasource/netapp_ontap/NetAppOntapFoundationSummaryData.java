/*
 * Builds, once at construction, a serializable set of lookup tables that tie a cluster's
 * performance instance identifiers (perf uuids and perf names) to foundation inventory keys and
 * names, along with a copy of the cluster's performance rows. The constructor copies the perf rows
 * through initPerfCluster, records two counter label positions, then runs the build methods in a
 * fixed order over a short-lived Context that holds the data source, the ZapiCluster and the
 * Storage inventory. Node maps are built first because the LIF, hybrid aggregate and qtree steps
 * look node names up in nodeNameToFound. After construction the tables are only read, through
 * getters that mostly return the live maps.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrStatusInfo;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggregate;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCounterData;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCounterDatas;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDisk;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDiskShareInfo;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDiskShareInfos;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLif;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLun;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiMetroclusterNode;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNetPort;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNetPorts;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNode;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectName;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectNames;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQosVolumeWorkload;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQtree;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolume;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiXmlNode;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.schema.odata2.BackEndLun;
import com.seldania.sanscreen.acquisition.schema.odata2.Disk;
import com.seldania.sanscreen.acquisition.schema.odata2.InternalVolume;
import com.seldania.sanscreen.acquisition.schema.odata2.KeyUtils;
import com.seldania.sanscreen.acquisition.schema.odata2.Qtree;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageNode;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePool;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageVirtualMachine;
import com.seldania.sanscreen.acquisition.schema.odata2.Volume;
import com.seldania.util.Capacity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Holds the summary for exactly one storage system; getKeys exposes its single key. Only the maps,
 * summCluster and plain fields are serialized, because the build inputs travel in a local Context
 * and are never stored.
 */
public class NetAppOntapFoundationSummaryData
    implements FoundationSummaryData<Storage.StorageKey>, Serializable
{
    private static final Logger LOG = Logger.getLogger(NetAppOntapFoundationSummaryData.class);
    private static final long serialVersionUID = 1407123219356248420L;

    /**
     * Key of the Storage passed to the constructor; returned alone by getKeys.
     */
    private final Storage.StorageKey storageKey;

    /**
     * Selects the extra legacy-simulator volume handling in buildVolumeMaps.
     */
    private final boolean isSimLegacy;
    /**
     * New cluster made by initPerfCluster that carries copies of every perf row and counter of the
     * source cluster, so it keeps the uuid, version and counters after the constructor's arguments
     * are gone.
     */
    private final ZapiCluster summCluster;
    // TODO: Consolidate this into one Map (it is currently very scatter shot organization)

    // node maps
    private final TreeMap<String, String> nodePerfToFound = new TreeMap<>();
    /**
     * Node inventory uuid to node name; its keys, in sorted order, also back getNodeUuids.
     */
    private final TreeMap<String, String> nodeUuidToName = new TreeMap<>();
    /**
     * Node name to node inventory uuid. It is filled first and read by the LIF, hybrid aggregate
     * and qtree builders, which skip or store null for names it lacks.
     */
    private final TreeMap<String, String> nodeNameToFound = new TreeMap<>();
    /**
     * Has an entry only for nodes that the cluster also lists by the same name.
     */
    private final TreeMap<String, Integer> nodeNameToCpuCount = new TreeMap<>();

    /**
     * Position of the "P2_FLUSH" label among the wafl cp_phase_times counter labels; -1 when that
     * label is absent.
     */
    private final int waflCpPhaseTimesP2FlushIndex;
    /**
     * Position of the "kahuna" label among the processor domain_busy counter labels; -1 when that
     * label is absent.
     */
    private final int processorBusyDomainKahunaIndex;

    // disk and storage pool maps
    private final Map<String, String> diskUidToName = new TreeMap<>();
    /**
     * Disk constituent perf name to perf uuid, e.g. a partitioned disk "d1" shows up under "d1.P1"
     * or "d1.P2". When it is empty, storage pools fall back to inventory disk ids.
     */
    private final TreeMap<String, String> diskConstituentNameToUuidMap = new TreeMap<>();

    /**
     * Filled only for disks whose aggregate name matches a known aggregate.
     */
    private final Map<String, String> diskUidToAggrUuid = new HashMap<>();
    /**
     * Partition perf name, i.e. disk name plus ".P1" or ".P2", to the uuid of the aggregate the
     * share belongs to.
     */
    private final Map<String, String> diskPerfPartnNameToAggrUuid = new HashMap<>();
    /**
     * Virtual disks only, keyed by disk uid.
     */
    private final Map<String, String> backendLunUuidToName = new HashMap<>();
    /**
     * Storage pool key string to the set of perf uuids, inventory disk ids or back-end LUN names
     * that make up that pool.
     */
    private final Map<String, Set<String>> storagePoolKeyToDiskUids = new HashMap<>();

    /**
     * Aggregate uuid to storage pool key string, one entry per storage pool.
     */
    private final TreeMap<String, String> aggrPerfToFound = new TreeMap<>();
    // TODO: Is this ever really used?
    private final TreeMap<String, String> aggrUuidToName = new TreeMap<>();

    /**
     * Perf uuids in the "node:kernel:aggregate" form for aggregates flagged hybrid; order follows
     * the cluster's aggregate order.
     */
    private final List<String> hybridAggregateUuids = new ArrayList<>();

    // svm maps
    private final Map<StorageVirtualMachine.StorageVirtualMachineKey, Set<InternalVolume.InternalVolumeKey>> svmKeyToIntVolKeys = new TreeMap<>();
    /**
     * SVM key string to SVM name.
     */
    private final TreeMap<String, String> svmUuidToName = new TreeMap<>();

    // volume maps
    private final TreeMap<String, String> volumePerfToFound = new TreeMap<>();
    /**
     * Perf uuid (workload uuid or volume uuid) to the full "cluster:vserver:volume" name, filled
     * for every internal volume whichever perf table it lands in.
     */
    private final TreeMap<String, String> volumePerfToName = new TreeMap<>();
    /**
     * Holds internal volumes that have a QoS workload, keyed by workload uuid; a volume goes into
     * this map or into volumePerfToFound, never both.
     */
    private final TreeMap<String, String> volumeWorkloadPerfToFound = new TreeMap<>();
    /**
     * Used as a set of every QoS workload uuid; all values are null.
     */
    private final Map<String, String> qosWorkloadUuids = new HashMap<>();
    /**
     * Internal volume key string to the volume's own uuid, even when its perf uuid is a workload
     * uuid.
     */
    private final Map<String, String> volKeyToInstanceUuid = new HashMap<>();
    /**
     * Used capacity keyed by the same perf uuid used in volumePerfToName.
     */
    private final Map<String, Capacity> intVolPerfIdToUsedCapacityMap = new HashMap<>();

    // legacy simulator volume maps
    private final TreeMap<String, String> legacySimVolumePerfToFound = new TreeMap<>();

    // qtree maps
    private final TreeMap<String, String> qtreePerfToFound = new TreeMap<>();

    // lun maps
    private final TreeMap<String, String> lunPerfUUIDToOdataVolumeName = new TreeMap<>();
    private final TreeMap<String, String> lunOdataVolumeNameToZapiKey = new TreeMap<>();

    // lif maps
    // TODO: Is fcpLifPerfToName or iscsiLifPerfToName ever really used?
    private final TreeMap<String, String> lifPerfToNodeName = new TreeMap<>();
    private final TreeMap<String, String> lifPerfToPortName = new TreeMap<>();

    private final TreeMap<String, String> lifPerfToFound = new TreeMap<>();
    private final TreeMap<String, String> lifPerfToName = new TreeMap<>();

    private final TreeMap<String, String> fcpLifPerfToFound = new TreeMap<>();
    private final TreeMap<String, String> fcpLifPerfToName = new TreeMap<>();

    private final TreeMap<String, String> iscsiLifPerfToFound = new TreeMap<>();
    private final TreeMap<String, String> iscsiLifPerfToName = new TreeMap<>();

    // Obj node mapped by lif name (not uuid)
    private final TreeMap<String, String> lifNameToNodeUuid = new TreeMap<>();
    private final TreeMap<String, String> lifNameToVServer = new TreeMap<>();
    private final TreeMap<String, String> lifNameToFound = new TreeMap<>();
    private final Set<String> fcpLifNames = new HashSet<>();
    private final Set<String> iscsiLifNames = new HashSet<>();

    /**
     * Assigned from the Storage at construction; the build methods don't read it.
     */
    private final Map<String,Capacity> intVolNameToUsedCapacity;
    private final Map<String,Capacity> volNameToUsedCapacity;

    /**
     * Ethernet perf key "node:kernel:port" to speed and duplex; filled only when the eth feature
     * flag is set.
     */
    private final Map<String,EthSpeedDuplex> ethSpeedDuplexMap = new HashMap<>();

    // feature requests
    private boolean softlayerEthCsvEnabled;

    /**
     * Fields read by the build methods (isSimLegacy, softlayerEthCsvEnabled) are assigned before
     * generateSummaryData runs, so this order has to stay.
     */
    public NetAppOntapFoundationSummaryData(NetAppOntapDataSource ontapFoundationPackage,
                                            ZapiCluster foundCluster,
                                            Storage storage,
                                            boolean isSimLegacy,
                                            boolean softlayerEthCsvEnabled)
    {
        // False leaves the source cluster's counters in place while copying them.
        this.summCluster = NetAppOntapFoundationSummaryData.initPerfCluster(foundCluster, false);
        this.storageKey = storage.getKey();

        this.isSimLegacy = isSimLegacy;

        // indexOf yields -1 when the label list lacks the entry, so callers must check for -1
        // before indexing counter values.
        this.processorBusyDomainKahunaIndex =
            foundCluster
                .getCounterLabels("processor", "domain_busy")
                .indexOf("kahuna");

        this.waflCpPhaseTimesP2FlushIndex =
            foundCluster
                .getCounterLabels("wafl", "cp_phase_times")
                .indexOf("P2_FLUSH");

        this.intVolNameToUsedCapacity = storage.getInternalVolumeUsedCapacity(null);
        this.volNameToUsedCapacity = storage.getVolumeUsedCapacity(null);

        this.softlayerEthCsvEnabled = softlayerEthCsvEnabled;

        // The Context lives only for this call; it is not kept in a field, so the data source,
        // cluster and storage are not serialized with this object.
        Context ctx = new Context(ontapFoundationPackage, foundCluster, storage);

        generateSummaryData(ctx);
    }

    /**
     * Order matters: buildStorageNodeMaps fills nodeNameToFound, which buildLifMaps,
     * buildHybridAggregateMap and buildQtreeMaps read, and in buildDiskAndStoragePoolMaps the disk
     * map must come before the storage pool map so perf uuid names are added on top of disk uid
     * names.
     */
    private void generateSummaryData(Context ctx)
    {
        buildStorageNodeMaps(ctx);
        buildLifMaps(ctx);
        buildDiskAndStoragePoolMaps(ctx);
        buildSvmMaps(ctx);
        buildVolumeMaps(ctx);
        buildQtreeMaps(ctx);
        buildLunMaps(ctx);
        buildEthMaps(ctx);
    }

    /**
     * Collectors.toMap throws IllegalStateException when two aggregates share a name, so aggregate
     * names have to be unique for the build to finish.
     */
    private void buildDiskAndStoragePoolMaps(Context ctx)
    {
        // Need to do a few tricks to associate disks and their perf objects
        // with aggregate objects.
        Map<String,ZapiAggregate> aggrByName =
            ctx.cluster.getAggregates().stream()
                .collect(Collectors.toMap(ZapiAggrStatusInfo::getName,Function.identity()));

        buildDiskMaps(ctx, aggrByName);
        buildStoragePoolMaps(ctx, aggrByName);
        buildHybridAggregateMap(ctx);
    }

    /**
     * Records disk uid to name for every disk kept, then links each disk to its aggregate uuid
     * directly or, for disks with no aggregate, links partition perf names to the aggregates of
     * its shares.
     */
    private void buildDiskMaps(Context ctx, Map<String,ZapiAggregate> aggrByName)
    {
        // Keyed by the metrocluster node name from getNode; only the key set is read below.
        Map<String,String> drPartnerNodeNames=new HashMap<>();
        for(ZapiMetroclusterNode node:ctx.cluster.getMetroclusterNodes())
        {
            drPartnerNodeNames.put(node.getNode(),
                                   (node.getPartnerNodeName() != null) ? node.getPartnerNodeName(): null);
        }

        for (ZapiDisk zapiDisk : ctx.cluster.getDisks())
        {
            // Comparing with Boolean.TRUE means a null or false answer counts as not configured.
            // When it is configured, a disk whose owner is any listed metrocluster node is skipped
            // before any map entry is made.
            if( (Boolean.TRUE== ctx.cluster.isMetroClusterConfigured())&&(drPartnerNodeNames.containsKey(zapiDisk.getOwnerNodeName())))
            {
                // dont consider  partner node disks for disk count
                continue;
            }

            String diskUid = zapiDisk.getUid();
            String diskName = zapiDisk.getDiskName();
            diskUidToName.put(diskUid, diskName);

            String aggrName = zapiDisk.getAggregateName();
            if (StringUtils.isNotEmpty(aggrName))
            {
                // Skip if unknown aggregate
                if (!aggrByName.containsKey(aggrName)) continue;

                String aggregateUuid = aggrByName.get(aggrName).getUuid();
                diskUidToAggrUuid.put(diskUid, aggregateUuid);
            }
            else
            {
                // No aggregate on the disk: work with its shares instead
                ZapiDiskShareInfos shareInfos = zapiDisk.getShares();
                shareInfos.size();
                for (ZapiDiskShareInfo shareInfo : shareInfos)
                {
                    String shareAggrName = shareInfo.getAggregate();

                    // A share naming an aggregate absent from aggrByName is logged and skipped;
                    // the other shares of the disk are still processed.
                    ZapiAggregate shareAggr = aggrByName.get(shareAggrName);

                    if(shareAggr == null)
                    {
                        LOG.error(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage,
                            "unknown disk share aggr: " + shareAggrName));
                        continue;
                    }

                    // A null root flag matches neither branch, so that share adds no partition
                    // entry.
                    Boolean isRootAggr = shareAggr.getRootAggregate();

                    // Partition perf names carry a ".P1" / ".P2" suffix on the
                    // disk name, matching the disk constituent name.
                    if (Boolean.TRUE==isRootAggr)
                    {
                        // Example: disk "d1" sharing a root aggregate gives key "d1.P2" mapped to
                        // that aggregate's uuid.
                        diskPerfPartnNameToAggrUuid.put(diskName + ".P2", shareAggr.getUuid());
                    }
                    else if(Boolean.FALSE==isRootAggr)
                    {
                        diskPerfPartnNameToAggrUuid.put(diskName + ".P1", shareAggr.getUuid());
                    }
                }
            }

            // Runs for disks with or without an aggregate, unless one of the continue statements
            // above fired first.
            if (zapiDisk.isVirtual())
            {
                backendLunUuidToName.put(diskUid, zapiDisk.getDiskName());
            }
        }
    }

    /**
     * Reads aggrByName and the disk constituent perf table to fill aggrPerfToFound, aggrUuidToName
     * and storagePoolKeyToDiskUids.
     */
    private void buildStoragePoolMaps(Context ctx, Map<String,ZapiAggregate> aggrByName)
    {
        // Map odata storage pools to aggregate perf uuids, and collect the
        // perf uuids of their disks and backend luns.

        diskConstituentNameToUuidMap.putAll(getPerfNameUuidMap(ctx.cluster, "disk:constituent"));
        // Adds perf uuid to perf name entries to the same map that already holds disk uid to disk
        // name, so one lookup serves both key kinds; equal keys are overwritten by the perf entry.
        diskUidToName.putAll(getPerfUuidNameMap(ctx.cluster, "disk:constituent"));

        for (StoragePool storagePool : ctx.storage.getStoragePools())
        {
            // Pool names are expected in a "...:aggregate" form, e.g. "c1:aggr1" gives "aggr1"; a
            // name without a colon yields an empty string.
            String aggregateName = StringUtils.substringAfterLast(storagePool.getName(), ":");
            ZapiAggregate aggr = aggrByName.get(aggregateName);

            // Keyed by aggregate uuid, which then serves as the aggregate's perf identifier.
            aggrPerfToFound.put(aggr.getUuid(), storagePool.getKey().toString());

            aggrUuidToName.put(aggr.getUuid(), aggr.getName());

            Set<String> diskUuids = new HashSet<>();

            for (Disk.DiskKey diskKey : storagePool.getDiskRefs())
            {
                String diskName = diskKey.getName();

                // Without disk constituent perf data, fall back to the odata key.
                if (diskConstituentNameToUuidMap.isEmpty())
                {
                    // Use the ODATA key.
                    diskUuids.add(diskKey.getId());
                    // With no constituent perf data, every disk of every pool takes this path and
                    // the set holds inventory disk ids instead of perf uuids.
                    continue;
                }

                String diskPerfUuid = diskConstituentNameToUuidMap.get(diskName);

                // An unpartitioned disk matches its plain name; otherwise the suffix is chosen by
                // the aggregate's root flag, e.g. disk "d1" in a non-root aggregate is tried as
                // "d1.P1". A disk that still has no match is left out of the set.
                if (diskPerfUuid == null)
                {
                    // Partitioned disks use a "P1" / "P2" suffix depending on
                    // whether the aggregate is a root aggregate.
                    Boolean isRootAggr = aggr.getRootAggregate();
                    if (Boolean.TRUE==isRootAggr)
                    {
                        diskPerfUuid = diskConstituentNameToUuidMap.get(diskName + ".P2");
                    }
                    else if(Boolean.FALSE==isRootAggr)
                    {
                        diskPerfUuid = diskConstituentNameToUuidMap.get(diskName + ".P1");
                    }
                }

                if (diskPerfUuid != null)
                {
                    diskUuids.add(diskPerfUuid);
                }
            }

            for (BackEndLun.BackEndLunKey backEndLunKey : storagePool.getBackendLunRefs())
            {
                // Back-end LUN names go into the same set as disk perf uuids, so the set can mix
                // both.
                diskUuids.add(backEndLunKey.getName());
            }

            // A later pool whose key string is equal replaces the earlier set.
            storagePoolKeyToDiskUids.put(storagePool.getKey().toString(), diskUuids);
        }
    }

    /**
     * Reads nodeNameToFound, so it depends on buildStorageNodeMaps having run.
     */
    private void buildHybridAggregateMap(Context ctx)
    {
        for (ZapiAggregate zapiAggregate : ctx.cluster.getAggregates())
        {
            // StringUtils.split returns null for a null input and an empty array for an empty one,
            // which the next check handles.
            String[] nodeNameStrings = StringUtils.split(zapiAggregate.getNodeNames(), ',');

            if (nodeNameStrings == null || nodeNameStrings.length == 0)
            {
                continue;
            }

            // Only the first listed node is used, e.g. node names "n1,n2" and aggregate "a1" give
            // "n1:kernel:a1".
            String nodeName = nodeNameStrings[0];

            if (!nodeNameToFound.containsKey(nodeName))
            {
                // Skip if unknown node name
                continue;
            }

            String aggregatePerfUuid = nodeName + ":kernel:" + zapiAggregate.getName();
            // Reference comparison with Boolean.TRUE; a null or false hybrid flag leaves the
            // aggregate out.
            if(zapiAggregate.getHybrid() == Boolean.TRUE)
            {
                hybridAggregateUuids.add(aggregatePerfUuid);
            }
        }
    }

    /**
     * Runs first in generateSummaryData; the node-name map it fills is read by later build steps.
     */
    private void buildStorageNodeMaps(Context ctx)
    {
        // The node's system perf uuid is "node:kernel:node" from 8.3 on,
        // "node:kernel:system" before.
        for (StorageNode storageNode : ctx.storage.getNodes())
        {
            String nodeUuid = storageNode.getKey().getUuid();
            String nodeName = storageNode.getName();

            String systemPerfUuid;
            // Example: node "n1" gets "n1:kernel:n1" on 8.3 or later and "n1:kernel:system" on
            // earlier versions.
            if (ctx.cluster.atLeast("8.3"))
            {
                systemPerfUuid = nodeName + ":kernel:" + nodeName;
            }
            else
            {
                systemPerfUuid = nodeName + ":kernel:system";
            }

            nodePerfToFound.put(systemPerfUuid, nodeUuid);

            nodeUuidToName.put(nodeUuid, nodeName);

            nodeNameToFound.put(nodeName, nodeUuid);

            // Looked up by inventory node name, so a node the cluster lists under another name
            // gets no CPU count.
            ZapiNode zapiNode = ctx.cluster.getNodes().get(nodeName);

            if (zapiNode != null)
            {
                nodeNameToCpuCount.put(zapiNode.getName(), zapiNode.getNumCpus());
            }
        }
    }

    private void buildSvmMaps(Context ctx)
    {
        // Collectors.toMap throws IllegalStateException on duplicate keys and NullPointerException
        // on a null value.
        svmKeyToIntVolKeys.putAll(ctx.storage.getSvms().values().stream()
            .collect(Collectors.toMap(StorageVirtualMachine::getKey, StorageVirtualMachine::getInternalVolumeKeys)));

        // Keyed by the SVM key string, with the same toMap rules as the map above.
        svmUuidToName.putAll(ctx.storage.getSvms().values().stream()
            .collect(Collectors.toMap(svm -> svm.getKey().toString(),
                svm -> svm.getName())));
    }

    /**
     * Sends each internal volume's perf uuid either to volumeWorkloadPerfToFound or to
     * volumePerfToFound and, for the legacy simulator, rebuilds volumePerfToFound without cluster
     * volumes.
     */
    private void buildVolumeMaps(Context ctx)
    {
        // Map internal volumes to their QoS workload perf uuid where one
        // exists, otherwise to the volume perf uuid.
        Map<String, String> volNameToWorkloadUuid = new HashMap<>();
        for (ZapiQosVolumeWorkload volumeWorkload : ctx.cluster.getQosVolumeWorkloads())
        {
            String workloadUuid = volumeWorkload.getUuid();
            // Every workload uuid is recorded, including those skipped below for lacking a vserver
            // or volume.
            qosWorkloadUuids.put(workloadUuid, null);

            String vServer = volumeWorkload.getvServer();
            String volume  = volumeWorkload.getVolume();

            if(StringUtils.isAnyEmpty(vServer, volume))
                continue;

            // Workload keys use the "vServer.volume" form
            String qosWorkloadKey = vServer +"."+volume;
            // A later workload with the same key replaces the earlier one's uuid.
            volNameToWorkloadUuid.put(qosWorkloadKey, workloadUuid);
        }

        Map<String, String> maxBytesVolAndIopsVolMap = new HashMap<>();

        String clusterUuid = ctx.cluster.getUuid();

        for (InternalVolume internalVolume : ctx.storage.getInternalVolumes())
        {
            volKeyToInstanceUuid.put(internalVolume.getKey().toString(), internalVolume.getUuid());

            String ciVolName = internalVolume.getName();

            // ciVolName == cluster:vserver:volName
            String[] volNameParts = ciVolName.split(":");
            String vServer = volNameParts[1];
            String volName = volNameParts[2];

            // Tries the "svm1:vol1" form first and falls back to "svm1.vol1"; only the dotted form
            // is built from workloads above.
            String qosWorkloadKey = vServer+":"+volName;

            if(!volNameToWorkloadUuid.containsKey(qosWorkloadKey))
            {
                qosWorkloadKey = vServer+"."+volName;
            }

            boolean isQosPerf =  volNameToWorkloadUuid.containsKey(qosWorkloadKey);

            // Example: with a workload keyed "svm1.vol1" the workload uuid becomes the perf uuid
            // and the entry goes to volumeWorkloadPerfToFound; otherwise the volume's own uuid
            // goes to volumePerfToFound.
            String volPerfUuid = (isQosPerf)?
                volNameToWorkloadUuid.get(qosWorkloadKey):internalVolume.getUuid();

            Map<String,String> targetTable = (isQosPerf)? volumeWorkloadPerfToFound:volumePerfToFound;

            InternalVolume.InternalVolumeKey ivKey = internalVolume.getKey();
            targetTable.put(volPerfUuid, ivKey.toString());

            volumePerfToName.put(volPerfUuid, ciVolName);

            // Stores the volume's total used capacity under the perf uuid just chosen.
            intVolPerfIdToUsedCapacityMap.put(volPerfUuid, internalVolume.getCapacity().getTotalUsed());
        }

        // Only the legacy simulator path rebuilds volumePerfToFound; its keys are expected to be
        // cluster uuid plus ":" plus volume instance uuid.
        if (isSimLegacy)
        {
            // Build maps for legacy simulator volumes and drop cluster
            // volumes from the volume perf map.
            Map<String, String> vServerUuidToName = ctx.cluster.getVServers().stream()
                    .collect(Collectors.toMap(ZapiVServer::getUuid, ZapiVServer::getName));
            Map<String, ZapiVolume> ciVolKeyToZapiVol = new HashMap<>();
            for (ZapiVolume volume : ctx.cluster.getVolumes())
            {
                String vServerName = vServerUuidToName.get(volume.getVServerUuid());
                // Same form as the inventory key strings stored as values in volumePerfToFound,
                // which is what the lookup below relies on.
                String foundationKey = ctx.cluster.getUuid() + ":" + volume.getInstanceUuid();

                this.legacySimVolumePerfToFound.put(volume.getInstanceUuid(), foundationKey);
                ciVolKeyToZapiVol.put(foundationKey, volume);
            }

            // retain real configured volumes, remove cluster volumes from map
            HashMap<String, String> volumePerfCopy = new HashMap<>(this.volumePerfToFound);
            this.volumePerfToFound.clear();
            for (Map.Entry<String, String> volPerfEntry : volumePerfCopy.entrySet())
            {
                String ivKey = volPerfEntry.getValue();

                ZapiVolume zapiVolume = ciVolKeyToZapiVol.get(ivKey);

                // A null cluster-volume flag counts as not a cluster volume, so the entry is kept.
                Boolean isClusterVolume = zapiVolume.isClusterVolume();

                if (isClusterVolume != null && zapiVolume.isClusterVolume())
                {
                    continue;
                }

                volumePerfToFound.put(volPerfEntry.getKey(), ivKey);
            }
        }
    }

    /**
     * Maps qtree perf uuids to qtree inventory key strings, using two perf uuid forms:
     * "node:kernel:volume/qtree" resolved through per-node tables, and any other three-part uuid
     * resolved from the perf name and the cluster's qtree list.
     */
    private void buildQtreeMaps(Context ctx)
    {
        // Generate mapping:
        //      node name -> short volume name -> qtree perf name -> qtree key
        Map<String, Map<String, Map<String, String>>> nodeToZapiVolToZapiQtreeToCiQtree = new HashMap<>();

        for (StorageNode node : ctx.storage.getNodes())
        {
            String nodeName = node.getName();

            Map<String, Map<String, String>> zapiVolToZapiQtreeToCiQtree =
                nodeToZapiVolToZapiQtreeToCiQtree.computeIfAbsent(nodeName, k -> new HashMap<>());

            // Short volume names that occur more than once on a node are
            // ambiguous and are left out of the map.
            Map<String, String> nodeShortVolNameToVolName = new HashMap<>();
            // Short volume name to every full name seen for it on this node; used only for the
            // warning below.
            Map<String, Set<String>> ambiguousVolNameToVols = new HashMap<>();

            for (InternalVolume.InternalVolumeKey volumeKey : node.getInternalVolumeKeys())
            {
                // Each volume key listed on a node is expected to exist in the storage's internal
                // volumes.
                InternalVolume vol = ctx.storage.getInternalVolumes().get(volumeKey);

                String ciVolName = vol.getName();

                // Takes the third ":"-separated part, e.g. "c1:svm1:vol1" gives "vol1".
                String shortVolName = ciVolName.split(":")[2];

                // The second and later volumes with the same short name remove any qtree table
                // already built for it and are not added; the first one stays in
                // nodeShortVolNameToVolName, so the name is never re-added on this node.
                if (nodeShortVolNameToVolName.containsKey(shortVolName))
                {
                    // Remove entries known to be ambiguous
                    zapiVolToZapiQtreeToCiQtree.remove(shortVolName);
                    ambiguousVolNameToVols.computeIfAbsent(shortVolName, k -> new HashSet<>()).add(ciVolName);
                    ambiguousVolNameToVols.get(shortVolName).add(nodeShortVolNameToVolName.get(shortVolName));
                    continue;
                }

                nodeShortVolNameToVolName.put(shortVolName, ciVolName);

                for (Qtree qtree : vol.getQtrees())
                {
                    String qtreeName = qtree.getName();

                    // skip the "-" placeholder qtree
                    if (qtreeName.equals("-"))
                    {
                        continue;
                    }

                    // perf names use "volume/qtree"
                    String zapiQtreePerfName = String.format("%s/%s", shortVolName, qtreeName);

                    zapiVolToZapiQtreeToCiQtree
                        .computeIfAbsent(shortVolName, k -> new HashMap<>())
                        .put(zapiQtreePerfName, qtree.getKey().toString());
                }
            }

            for (Map.Entry<String, Set<String>> entry : ambiguousVolNameToVols.entrySet())
            {
                String ambigShortVolName = entry.getKey();
                Set<String> ciVolNames = entry.getValue();
                LOG.warn(
                    NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage,
                        "Node: '" + nodeName + "' volume '" + ambigShortVolName +
                            "' is ambiguous, may refer to any of: '" +
                            StringUtils.join(ciVolNames, ", ") + "'."));
            }
        }

        // Manufacture map of node (name and uuid) to zapi Qtree name to Qtree key String:
        //      Map<String,Map<String,String>>
        Map<String, Map<String, String>> nodeToZapiQtreeToCiQtree = new HashMap<>();

        for (Map.Entry<String, Map<String, Map<String, String>>> nodeEntry :
            nodeToZapiVolToZapiQtreeToCiQtree.entrySet())
        {
            String nodeName = nodeEntry.getKey();
            // Merges each node's per-volume tables into one table per node.
            Map<String, String> zapiQtreeToCiQtree =
                nodeToZapiQtreeToCiQtree.computeIfAbsent(nodeName, k -> new HashMap<>());

            String nodeUuid = nodeNameToFound.get(nodeName);
            if (StringUtils.isNotEmpty(nodeUuid))
            {
                // The same inner map is stored under the node uuid too, so lookups by node name or
                // node uuid hit one shared table.
                nodeToZapiQtreeToCiQtree.put(nodeUuid, zapiQtreeToCiQtree);
            }

            Map<String, Map<String, String>> volToZapiQtreeToCiQtree = nodeEntry.getValue();
            for (Map<String, String> volZapiQtreeToCiQtree : volToZapiQtreeToCiQtree.values())
            {
                zapiQtreeToCiQtree.putAll(volZapiQtreeToCiQtree);
            }
        }

        // Nulls are filtered out there, so the split below always gets a non-null uuid.
        Map<String, String> qtreePerfUuidToName = getPerfUuidNameMap(ctx.cluster, "qtree");

        for (Map.Entry<String, String> uuidNameEntry : qtreePerfUuidToName.entrySet())
        {
            String qtreePerfUuid = uuidNameEntry.getKey();

            String[] uuidTokens = StringUtils.split(qtreePerfUuid, ":");
            if (uuidTokens.length != 3)
            {
                // unexpected perf uuid, ignore
                LOG.warn(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage,
                    "Unexpected qtree performance uuid: " + qtreePerfUuid));
                continue;
            }

            // Example: "n1:kernel:vol1/q1" looks up node "n1" and then "vol1/q1". If the node is
            // known but the qtree is not, the stored value is null; if the node is unknown nothing
            // is stored.
            if ("kernel".equals(uuidTokens[1]))
            {
                String nodeName = uuidTokens[0];
                String zapiQtree = uuidTokens[2];

                Map<String, String> zapiQtreeToCiQtree = nodeToZapiQtreeToCiQtree.get(nodeName);
                if (zapiQtreeToCiQtree != null)
                {
                    String qtreeCiKey = zapiQtreeToCiQtree.get(zapiQtree);
                    qtreePerfToFound.put(qtreePerfUuid, qtreeCiKey);
                }

                continue;
            }

            String qtreeId = uuidTokens[2];
            // Qtree id "0" is skipped here, so no entry is made for it.
            if ("0".equals(qtreeId))
            {
                // skip default qtrees, refer to default volume
                continue;
            }

            String vServerVolName = uuidNameEntry.getValue(); // vServer:volume/...
            // Expected form "vServer:volume/qtree", e.g. "svm1:vol1/q1"; any other number of
            // ":"-separated parts is logged at debug and skipped.
            String[] nameTokens = StringUtils.split(vServerVolName, ":");
            if (nameTokens.length != 2)
            {
                // unexpected perf name, ignore
                LOG.debug(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage,
                    "Unexpected qtree performance name: " + vServerVolName));
                continue;
            }
            String vServer = nameTokens[0];
            String volumeSlashQtree = nameTokens[1]; // volume/...

            // StringUtils.split drops empty tokens, so "vol1/" yields just "vol1" and the qtree
            // part becomes an empty string.
            String[] volQtreeTokens = StringUtils.split(volumeSlashQtree, '/');
            String volume = volQtreeTokens[0];

            String qtree;

            if (volQtreeTokens.length > 1)
            {
                qtree = volQtreeTokens[1];
            }
            else
            {
                // no qtree part in the name
                qtree = "";
            }

            if (volume.endsWith("/"))
            {
                volume = StringUtils.stripEnd(volume, "/");
            }

            // Example: uuid "a:b:5" named "svm1:vol1/q1" yields a key from cluster uuid, cluster
            // name, "svm1", "vol1" and "q1", stored only if the cluster has a qtree keyed by
            // "svm1", "vol1" and id "5".
            String qTreeKey = KeyUtils.concat(ctx.cluster.getUuid(),
                ctx.cluster.getName(), vServer, volume, qtree);

            String qKey = ZapiXmlNode.buildKey(vServer, volume, qtreeId);
            ZapiQtree zapiQtree = ctx.cluster.getQtrees().get(qKey);

            if (zapiQtree != null && StringUtils.isNotBlank(qTreeKey))
            {
                qtreePerfToFound.put(qtreePerfUuid, qTreeKey);
            }
        }
    }

    /**
     * Build two maps:
     *
     *   Map<String, String> lunPerfUUIDToOdataVolumeName:
     *      Maps odata volume uuids (lun perf uuids) to odata volume names.
     *      Uuids occurring more than once are left out.
     *
     *   Map<String, String> lunOdataVolumeNameToZapiKey
     *      Maps odata volume names of the mapped luns to their ZAPI keys.
     */
    private void buildLunMaps(Context ctx)
    {
        // A uuid seen on two or more volumes goes here and is later removed entirely, so none of
        // those volumes is kept; e.g. three volumes sharing one uuid leave no entry.
        Set<String> ambiguousLunUUIDs = new HashSet<>();
        for(Volume currentVolume : ctx.storage.getVolumes())
        {
            if(currentVolume.getUuid() != null)
            {
                if(lunPerfUUIDToOdataVolumeName.containsKey(currentVolume.getUuid()))
                {
                    ambiguousLunUUIDs.add(currentVolume.getUuid());
                }
                else
                {
                    lunPerfUUIDToOdataVolumeName.put(currentVolume.getUuid(), currentVolume.getName());
                }
            }
        }

        for (String ambiguousLunUUID : ambiguousLunUUIDs)
        {
            lunPerfUUIDToOdataVolumeName.remove(ambiguousLunUUID);

            LOG.warn("Duplicate Lun UUID: " + ambiguousLunUUID + " detected and is removed from FSD LUN uuid to name map. ");

        }

        // Only LUNs whose uuid survived the duplicate removal above get an entry.
        for (ZapiLun currentLun : ctx.cluster.getLuns())
        {
            if( (currentLun !=null) && (lunPerfUUIDToOdataVolumeName.containsKey(currentLun.getUuid())) )
            {
                lunOdataVolumeNameToZapiKey.put(currentLun.getOdataVolumeName(), currentLun.getKey1());
            }
        }
    }

    /**
     * Builds ethSpeedDuplexMap only when the eth feature flag is set.
     */
    private void buildEthMaps(Context ctx)
    {
        if (!softlayerEthCsvEnabled)
        {
            return; // early exit when not enabled
        }

        ZapiNetPorts eths = ctx.cluster.getNetPorts();
        for (ZapiNetPort eth : eths)
        {
            String foundKey = eth.getKey1();
            String node = eth.getNode();
            String port = eth.getPort();
            String duplex = eth.getOperDuplex();
            String operSpeedRaw = eth.getOperSpeed();
            Long bps = translateEthSpeedToBps(operSpeedRaw, duplex);
            // Example: node "n1" and port "e0a" give "n1:kernel:e0a"; a later port with the same
            // key replaces the earlier entry.
            String ethPerfKey = String.format("%s:kernel:%s", node, port);

            EthSpeedDuplex ethSpeedDuplex = new EthSpeedDuplex(ethPerfKey, foundKey, bps, duplex);
            ethSpeedDuplexMap.put(ethPerfKey, ethSpeedDuplex);
        }
    }

    /**
     * Returns null when speed or duplex is empty or not one of the listed values. Each listed
     * speed is multiplied by 125,000, converting megabits per second to bytes per second, e.g.
     * "1000" gives 125,000,000; half duplex halves it, so "100" half gives 6,250,000.
     */
    private static Long translateEthSpeedToBps(String ethSpeedRaw, String ethDuplex)
    {
        if (StringUtils.isEmpty(ethSpeedRaw) || StringUtils.isEmpty(ethDuplex))
        {
            return null;
        }
        Long bps;
        switch (ethSpeedRaw)
        {
            case "10":
                bps = 1_250_000L;
                break;
            case "100":
                bps = 12_500_000L;
                break;
            case "1000":
                bps = 125_000_000L;
                break;
            case "10000":
                bps = 1_250_000_000L;
                break;
            default:
                bps = null;
        }
        if (bps != null)
        {
            switch (ethDuplex)
            {
                case "full":
                    break;
                case "half":
                    bps = bps / 2L;
                    break;
                default:
                    bps = null;
                    break;
            }
        }
        return bps;
    }

    /**
     * Like buildEthMaps, fills the LIF maps only when the eth feature flag is set, and reads
     * nodeNameToFound, so node maps must already exist.
     */
    private void buildLifMaps(Context ctx)
    {
        if (!softlayerEthCsvEnabled)
        {
            return; // early exit when not enabled
        }

        // look up by name
        ZapiPerfObjectName lifPerfs = ctx.cluster.getOrEmptyPerfObjName("lif");
        // Maps LIF perf instance names to perf uuids; on a duplicate name the first value is kept
        // and a warning is logged.
        Map<String, String> nameToPerfUuid = lifPerfs.getPerfInstances()
                .stream()
                .collect(Collectors.toMap(ZapiPerfObjectInstance::getName, ZapiPerfObjectInstance::getUuid
                    , (name1, name2) -> {
                        LOG.warn("duplicate lif name " + name1);
                        return name1;
                    }
                ));

        for (ZapiLif lif : ctx.cluster.getLifs())
        {
            String lifName = lif.getInterfaceName();
            String lifVserver = lif.getVServerName();
            String lifUuid = lif.getLifUuid();
            String nodeName = lif.getCurrentNode();
            String nodeUuid = nodeNameToFound.get(nodeName);
            String lifPerfUuid = nameToPerfUuid.get(lifName);

            // The perf maps below are filled only when a perf instance exists for the uuid found
            // by name; the name-keyed maps further down are filled for every LIF.
            ZapiPerfObjectInstance lifPerf = lifPerfs.getPerfInstances().get(lifPerfUuid);
            if (lifPerf != null)
            {
                lifPerfToFound.put(lifPerfUuid, nodeUuid);
                lifPerfToName.put(lifPerfUuid, lifName);

                lifPerfToNodeName.put(lifPerfUuid, nodeName);
                lifPerfToPortName.put(lifPerfUuid, lif.getCurrentPort());
            }

            String vServerName = lif.getVServerName();

            lifNameToVServer.put(lifName, vServerName);

            String currentNodeUuid = nodeNameToFound.get(lif.getCurrentNode());
            lifNameToNodeUuid.put(lifName, currentNodeUuid);

            // Check if LIF is FCP
            String protocolCsv = lif.getDataProtocolList();

            // Substring tests on the protocol list; a LIF listing both protocols is treated as FCP
            // only. The FCP and iSCSI maps are keyed by the LIF's own uuid rather than a perf
            // uuid.
            if (protocolCsv.contains("fcp"))
            {
                this.fcpLifNames.add(lifName);
                this.fcpLifPerfToFound.put(lifUuid, nodeUuid);
                this.fcpLifPerfToName.put(lifUuid, lifName);
                // FCP LIFs get an extra "vserver:lif" entry, while iSCSI LIFs below use
                // "vserver.lif".
                final String fqLifName = vServerName + ":" + lifName;
                lifNameToNodeUuid.put(fqLifName, currentNodeUuid);
            }
            else if (protocolCsv.contains("iscsi"))
            {
                iscsiLifNames.add(lifName);
                this.iscsiLifPerfToFound.put(lifUuid, nodeUuid);
                this.iscsiLifPerfToName.put(lifUuid, lifName);
                final String fqLifName = lifVserver + "." + lifName;
                lifNameToNodeUuid.put(fqLifName, currentNodeUuid);
            }
        }
    }

    //----------------------------------------------
    // Passthroughs

    public ZapiCluster getSummCluster()
    {
        return summCluster;
    }

    public boolean isSimLegacy()
    {
        return isSimLegacy;
    }

    //----------------------------------------------

    private static Map<String, String> getPerfNameUuidMap(ZapiCluster cluster, String objectName)
    {
        Map<String, String> perfNameToUuid = new TreeMap<>();
        ZapiPerfObjectName table = cluster.getOrEmptyPerfObjName(objectName);

        for (ZapiPerfObjectInstance row : table.getPerfInstances())
        {
            if (row != null && row.getName() != null)
            {
                perfNameToUuid.put(row.getName(), row.getUuid());
            }
        }

        return perfNameToUuid;
    }

    /**
     * Perf uuid to perf name, sorted by uuid; incomplete rows are dropped first because
     * Collectors.toMap rejects null values, and a duplicate uuid still makes it throw
     * IllegalStateException.
     */
    private static TreeMap<String, String> getPerfUuidNameMap(ZapiCluster cluster, String objectName)
    {
        return new TreeMap<String, String>(
            cluster.getOrEmptyPerfObjName(objectName).getPerfInstances().stream()
                .filter(perfInstance -> perfInstance != null && perfInstance.getUuid() != null && perfInstance.getName() != null)
                .collect(Collectors.toMap(ZapiPerfObjectInstance::getUuid, ZapiPerfObjectInstance::getName))
        );
    }

    @Override
    public Collection<Storage.StorageKey> getKeys()
    {
        // Returns an immutable one-element collection.
        return Collections.singleton(storageKey);
    }

    public Storage.StorageKey getStorageKey()
    {
        return storageKey;
    }

    public String getClusterUuid()
    {
        return summCluster.getUuid();
    }

    public String getClusterVersion()
    {
        return summCluster.getVersion();
    }

    public int getWaflCpPhaseTimesP2FlushIndex()
    {
        return waflCpPhaseTimesP2FlushIndex;
    }

    public int getProcessorBusyDomainKahunaIndex()
    {
        return processorBusyDomainKahunaIndex;
    }

    public Map<String, String> getAggrPerfToFound()
    {
        return aggrPerfToFound;
    }

    public TreeMap<String, String> getAggrUuidToName()
    {
        return aggrUuidToName;
    }

    public Map<String, String> getVolumeWorkloadPerfToFound()
    {
        return volumeWorkloadPerfToFound;
    }

    public Map<String, String> getVolumePerfToFound()
    {
        return volumePerfToFound;
    }

    public TreeMap<String, String> getVolumePerfToName()
    {
        return volumePerfToName;
    }

    // TODO: Remove these perhaps, when changing SIM_LEGACY to not have zapi dependency
    public Map<String, String> getLegacySimVolumePerfToFound()
    {
        return legacySimVolumePerfToFound;
    }

    public Map<String, String> getDiskUidToName()
    {
        return diskUidToName;
    }

    public Map<String, String> getLifNameToNodeUuid()
    {
        return lifNameToNodeUuid;
    }

    // Lif Perf Maps
    public TreeMap<String, String> getLifPerfToNodeName()
    {
        return lifPerfToNodeName;
    }

    public TreeMap<String, String> getLifPerfToPortName()
    {
        return lifPerfToPortName;
    }

    public TreeMap<String, String> getLifPerfToFound()
    {
        return lifPerfToFound;
    }

    public TreeMap<String, String> getLifPerfToName()
    {
        return lifPerfToName;
    }

    public Map<String, String> getFcpLifPerfToFound()
    {
        return fcpLifPerfToFound;
    }

    public TreeMap<String, String> getFcpLifPerfToName()
    {
        return fcpLifPerfToName;
    }

    public Map<String, String> getIscsiLifPerfToFound()
    {
        return iscsiLifPerfToFound;
    }

    public TreeMap<String, String> getIscsiLifPerfToName()
    {
        return iscsiLifPerfToName;
    }

    public Map<String, String> getLifNameToFound()
    {
        return lifNameToFound;
    }

    public Map<String, String> getNodePerfToFound()
    {
        return nodePerfToFound;
    }

    public TreeMap<String, String> getNodeUuidToName()
    {
        return nodeUuidToName;
    }

    public List<String> getNodeUuids()
    {
        // Returns a new list of node uuids in sorted order, so callers may change it freely.
        return new ArrayList<>(nodeUuidToName.keySet());
    }

    //----------------------------------------------

    public List<String> getHybridAggregateUuids()
    {
        // Like most getters here, returns the live field, so a caller's changes alter this
        // object's state.
        return hybridAggregateUuids;
    }

    public Map<String, String> getDiskUidToAggrUuid()
    {
        return diskUidToAggrUuid;
    }

    public Map<String, String> getDiskPerfPartnNameToAggrUuid()
    {
        return diskPerfPartnNameToAggrUuid;
    }

    public Map<String, String> getBackendLunUuidToName()
    {
        return backendLunUuidToName;
    }

    public Map<String, String> getNodeNameToFound()
    {
        return nodeNameToFound;
    }

    public Map<String, Integer> getNodeNameToCpuCount()
    {
        return nodeNameToCpuCount;
    }

    public Map<String, String> getLunPerfUUIDToOdataVolumeName()
    {
        return lunPerfUUIDToOdataVolumeName;
    }

    public TreeMap<String, String> getLunOdataVolumeNameToZapiKey()
    {
        return lunOdataVolumeNameToZapiKey;
    }

    public Map<String, String> getQtreePerfToFound()
    {
        return qtreePerfToFound;
    }

    public Map<String, Set<String>> getStoragePoolKeyToDiskUids()
    {
        return storagePoolKeyToDiskUids;
    }

    public Map<String, Capacity> getIntVolNameToUsedCapacity()
    {
        return intVolNameToUsedCapacity;
    }

    public Map<String, Capacity> getVolNameToUsedCapacity()
    {
        return volNameToUsedCapacity;
    }

    public Map<String, EthSpeedDuplex> getEthSpeedDuplexMap()
    {
        return ethSpeedDuplexMap;
    }

    public Map<StorageVirtualMachine.StorageVirtualMachineKey, Set<InternalVolume.InternalVolumeKey>> getSvmKeyToIntVolKeys()
    {
        return svmKeyToIntVolKeys;
    }

    public TreeMap<String, String> getSvmUuidToName()
    {
        return svmUuidToName;
    }

    public Set<String> getIscsiLifNames()
    {
        return iscsiLifNames;
    }

    public Map<String, Capacity> getIntVolPerfIdToUsedCapacityMap()
    {
        return intVolPerfIdToUsedCapacityMap;
    }

    public TreeMap<String, String> getDiskConstituentNameToUuidMap()
    {
        return diskConstituentNameToUuidMap;
    }

    public Map<String, String> getQosWorkloadUuids()
    {
        // Returns a copy, unlike the other map getters; only its keys carry information.
        return new HashMap<>(qosWorkloadUuids);
    }

    public Map<String, String> getVolKeyToInstanceUuid()
    {
        return volKeyToInstanceUuid;
    }

    /**
     * Basic pass-through POJO holding an ethernet port's perf key,
     * foundation key, speed in bytes per second and operational duplex.
     */
    public static class EthSpeedDuplex
            implements Serializable
    {
        private static final long serialVersionUID = -8463821852050356590L;
        final String perfKey;
        final String foundKey;
        final Long bps;
        /**
         * Duplex string as reported; bps is null when the speed or duplex was empty or not
         * recognized.
         */
        final String operationalDuplex;

        public EthSpeedDuplex(String perfKey, String foundKey, Long bps, String operationalDuplex)
        {
            this.perfKey = perfKey;
            this.foundKey = foundKey;
            this.bps = bps;
            this.operationalDuplex = operationalDuplex;
        }

        public String getPerfKey()
        {
            return perfKey;
        }

        public String getFoundKey()
        {
            return foundKey;
        }

        public Long getBps()
        {
            return bps;
        }

        public String getOperationalDuplex()
        {
            return operationalDuplex;
        }
    }

    //----------------------------------------------

    static ZapiCluster initPerfCluster(ZapiCluster foundationCluster, boolean deleteSourceCounters)
    {
        // Builds a new cluster under a new root and copies into it each perf table's rows: uuid,
        // names, timestamp and every counter's name and values.
        ZapiClusterRoot clusterRoot = new ZapiClusterRoot("storageperformance");
        ZapiCluster previousMetrics = clusterRoot.createAndAddCluster(foundationCluster.getUuid());
        previousMetrics.setVersion(foundationCluster.getVersion());

        // we need to copy performance rows in "previousMetrics"
        ZapiPerfObjectNames foundPerfTables = foundationCluster.getPerfObjNames();
        for (ZapiPerfObjectName foundPerfTable : foundPerfTables)
        {
            String objectName = foundPerfTable.getObjectName();
            ZapiPerfObjectName summPerfTable = previousMetrics.getOrCreatePerfObjName(objectName);

            // touch the instance list before copying rows
            summPerfTable.getPerfInstances();

            for (ZapiPerfObjectInstance foundRow : foundPerfTable.getPerfInstances())
            {
                ZapiPerfObjectInstance summRow = summPerfTable.newPerfInst();
                summRow.setUuid(foundRow.getUuid());
                List<String> names = foundRow.getNames();
                names.forEach(summRow::addName);
                summRow.setTimestamp(foundRow.getTimestamp());
                summPerfTable.getPerfInstances().add(summRow);

                ZapiCounterDatas summCounterDatas = summRow.getCounterDatas();
                for (ZapiCounterData foundCounterData : foundRow.getCounterDatas())
                {
                    ZapiCounterData summCounterData = summRow.newCounterData();
                    summCounterData.setName(foundCounterData.getName());
                    List<String> values = foundCounterData.getValues();
                    values.forEach(summCounterData::addValue);
                    summCounterDatas.add(summCounterData);
                }

                // When true, each source row's counters are cleared right after being copied, so
                // the source cluster no longer holds them; the constructor passes false.
                if (deleteSourceCounters)
                {
                    foundRow.getCounterDatas().clear();
                }
            }
        }
        return previousMetrics;
    }

    /**
     * Bundles the build inputs for the build methods; created in the constructor and dropped after
     * generateSummaryData returns.
     */
    private static final class Context
    {
        private final NetAppOntapDataSource ontapFoundationPackage;
        private final ZapiCluster cluster;
        private final Storage storage;

        public Context(NetAppOntapDataSource ontapFoundationPackage,
                       ZapiCluster cluster, Storage storage)
        {
            this.ontapFoundationPackage = ontapFoundationPackage;
            this.cluster = cluster;
            this.storage = storage;
        }
    }
}
