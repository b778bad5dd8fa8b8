/*
 * Turns the ONTAP volumes of one polled cluster into InternalVolume records, reading from and
 * writing to a shared Context. The single static entry point first builds lookup maps from the
 * cluster's volumes, vservers, QoS workloads, clones and storage nodes. It then filters and
 * converts each volume, linking it to its pool, node and SVM and filling identifiers, access time,
 * provisioning, capacity, savings, QoS and tiering. After that it sums capacity and savings per
 * SVM and calls the pool-savings and volume-space steps. It reads
 * ctx.zapiAggregateUuidToStoragePool, ctx.nameToSvm and ctx.zapiVolumeNameKeyToVolume but never
 * fills them, so earlier steps must set them up.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapDataSource;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFabricPoolVolumeFootPrint;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectName;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQosPolicyGroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQosVolumeWorkload;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiSisStatus;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolume;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolumeClone;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiXmlNode;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapTransformerSupport.Context;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapTransformerSupport.VolumeSavingsRollup;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.InternalVolume;
import com.seldania.sanscreen.acquisition.schema.odata2.InternalVolumeCapacity;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageNode;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePool;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageVirtualMachine;
import com.seldania.util.Capacity;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * BLOCK_SIZE_KB, used for clone savings, is not declared here and comes in through
 * OntapPerfTransformerBase.
 */
final class OntapInternalVolumeTransformer extends OntapPerfTransformerBase {

    /**
     * Messages are logged under the OntapTransformer logger name, not under this class's name.
     */
    private static final Logger LOG = Logger.getLogger(OntapTransformer.class);

    /**
     * Builds an InternalVolume for each usable ONTAP volume, then sums capacity and savings per
     * SVM. Last, it hands the per-aggregate savings tallies to the pool and space steps. The
     * lookup maps are all filled before the main loop because that loop reads them for every
     * volume.
     */
    static void transformInternalVolumes(Context ctx) throws SchemaException {
        //build a map of all flexgroup volume names, keyed by the flexgroup uuid
        Map<String, String> zapiFlexGroupUuidToName = new HashMap<>();

        //build a map of all svm/vserver names keyed by their uuid
        Map<String, String> zapiVServerUuidToName = new HashMap<>();

        //build a map of all volume names keyed by their svm UUID
        Map<String, Set<String>> zapiVServerUuidToVolumeNames = new HashMap<>();

        //map of qos workload objects by volume's key
        Map<String, ZapiQosVolumeWorkload> zapiVolumeNameKeyToQosWorkload = new HashMap<>();

        //map of clone split estimate blocks by volume's key
        Map<String, Long> zapiVolumeNameKeyToCloneSplitEstimateBlocks = new HashMap<>();
        
        //map of storage pool key to storage node by looking up each node's storage pool keys.
        Map<StoragePool.StoragePoolKey, StorageNode> storagePoolKeyToStorageNode = new HashMap<>();

        // This first pass covers every volume, including ones skipped later. A FlexGroup
        // constituent or a clone can come before its FlexGroup or parent in the list, so names
        // must be collected before any volume is transformed.
        for (ZapiVolume zapiVolume : ctx.cluster.getVolumes()) {
            // The FlexGroup's name is stored under its FlexGroup UUID, and constituents later read
            // it back by the same UUID to set their group name. If two volumes share that UUID,
            // the later one wins.
            if (OntapQtreeQuotaAndQosTransformer.isFlexGroupVolume(zapiVolume)) {
                zapiFlexGroupUuidToName.put(zapiVolume.getFlexGroupUuid(), zapiVolume.getName());
            }

            // Every volume name goes into the set for its vserver UUID, including tmp, offline and
            // other volumes the main loop skips. This lets the FlexClone test find any parent
            // name, and it means each vserver UUID seen among the volumes has a set.
            zapiVServerUuidToVolumeNames
                    .computeIfAbsent(zapiVolume.getVServerUuid(), k -> new HashSet<>())
                    .add(zapiVolume.getName());
        }

        for (ZapiVServer zapiVServer : ctx.cluster.getVServers()) {
            // If a later vserver has the same UUID, its name overwrites the earlier one.
            zapiVServerUuidToName.put(zapiVServer.getUuid(), zapiVServer.getName());
        }

        for (ZapiQosVolumeWorkload zapiQosVolumeWorkload : ctx.cluster.getQosVolumeWorkloads()) {
            // A workload is kept only when it has both a vserver and a volume name, because no
            // volume key can be built without both.
            if (StringUtils.isNoneBlank(zapiQosVolumeWorkload.getvServer(), zapiQosVolumeWorkload.getVolume())) {
                // The key is vserver name plus volume name, the same form as zapiVolumeNameKey in
                // the main loop. A second workload for the same volume replaces the first.
                zapiVolumeNameKeyToQosWorkload.put(
                        ZapiXmlNode.buildKey(zapiQosVolumeWorkload.getvServer(), zapiQosVolumeWorkload.getVolume()),
                        zapiQosVolumeWorkload
                );
            }
        }

        for (ZapiVolumeClone zapiVolumeClone : ctx.cluster.getVolumeClones()) {
            // The estimate may be null. Because get then returns null, the capacity step sets no
            // clone savings for that volume.
            zapiVolumeNameKeyToCloneSplitEstimateBlocks.put(zapiVolumeClone.getKey1(), zapiVolumeClone.getCloneSplitEst());
        }

        for (StorageNode storageNode : ctx.storage.getNodes()) {
            for (StoragePool.StoragePoolKey storagePoolKey : storageNode.getStoragePoolKeys()) {
                // A pool key listed by more than one node maps to the last node seen.
                storagePoolKeyToStorageNode.put(storagePoolKey, storageNode);
            }
        }

        //Tally sis volume usages and savings per aggregate
        Map<String, VolumeSavingsRollup> aggrRollups = new HashMap<>();


        // The map is rebuilt on each call and holds only volumes that pass the filters below.
        ctx.zapiVolumeNameKeyToInternalVolume = new HashMap<>();

        // Each volume is filtered by type, style, state, UUIDs and pool, in that order, before
        // anything is created for it. A volume that is skipped therefore adds nothing to
        // ctx.storage, the node, the SVM or the rollups.
        for (ZapiVolume zapiVolume : ctx.cluster.getVolumes()) {
            String volumeType = zapiVolume.getVolumeType();
            // The match ignores case, so "TMP" is skipped too. A null type does not match and the
            // volume is kept.
            if (StringUtils.equalsIgnoreCase("tmp", volumeType)) {
                //skipping tmp volumes
                continue;
            }

            String volumeStyle = zapiVolume.getVolumeStyle();
            // As with the type, the match ignores case and a null style keeps the volume.
            if (StringUtils.equalsIgnoreCase("infinitevol", volumeStyle)) {
                //skipping infinite volumes
                continue;
            }

            String volumeState = zapiVolume.getState();
            // A null or missing state fails this check too, so only volumes that report online are
            // kept.
            if (!StringUtils.equalsIgnoreCase("online", volumeState)) {
                //skipping offline volumes
                continue;
            }

            String vServerUuid = zapiVolume.getVServerUuid();
            String instanceUuid = zapiVolume.getInstanceUuid();
            String aggrUuid = zapiVolume.getAggregateUuid();
            // All three UUIDs are needed: the vserver UUID for the name lookup, the instance UUID
            // for key2 and the perf lookup, and the aggregate UUID for the pool. A null or empty
            // one skips the volume.
            if (StringUtils.isEmpty(vServerUuid) || StringUtils.isEmpty(instanceUuid) || StringUtils.isEmpty(aggrUuid)) {
                continue;
            }

            // Volumes whose aggregate produced no storage pool are left out. The pool is needed
            // for naming, encryption and thin provisioning.
            StoragePool storagePool = ctx.zapiAggregateUuidToStoragePool.get(aggrUuid);
            if (storagePool == null) {
                continue;
            }

            // The node is found through the map of pool keys built above, and the volume key is
            // added to it further down.
            StorageNode storageNode = storagePoolKeyToStorageNode.get(storagePool.getKey());

            // From here on, the vserver name, not the UUID, is used for the volume's name, key1,
            // virtual storage, SVM lookup and the SIS and footprint keys.
            String zapiVServerName = zapiVServerUuidToName.get(zapiVolume.getVServerUuid());
            // This key is built from the vserver name, not its UUID, so it matches the keys built
            // from QoS workloads and the clone keys read above.
            String zapiVolumeNameKey = ZapiXmlNode.buildKey(zapiVServerName, zapiVolume.getName());
            
            String zapiVolumeName = zapiVolume.getName();
            // The format is cluster:vserver:volume. The SVM totals loop below takes segment [2] of
            // this name as the volume name, so the segment order must stay the same. For example,
            // "c1:svm1:vol1" gives "vol1".
            String internalVolumeName = String.join(":", ctx.cluster.getName(), zapiVServerName, zapiVolumeName);

            // FlexVol is the default, and only the clone check below changes it.
            String internalVolumeType = "FlexVol";

            // The volume is typed FlexClone only when its clone parent is a volume in the same
            // vserver. A parent that is absent or in another vserver leaves it as FlexVol.
            if (StringUtils.isNotEmpty(zapiVolume.getCloneParentName()) &&
                    zapiVServerUuidToVolumeNames.get(zapiVolume.getVServerUuid()).contains(zapiVolume.getCloneParentName())) {
                internalVolumeType = "FlexClone";
            }

            // This is the same value as instanceUuid; it forms key2 together with the cluster
            // UUID.
            String volumeUuid = zapiVolume.getInstanceUuid();

            // key1 identifies the volume by names (cluster, vserver, volume) and key2 by UUIDs
            // (cluster, volume). The volume is created under key2, and both keys are added as GUID
            // keys 1 and 2.
            Keys.InternalVolumeKey1 key1 = new Keys.InternalVolumeKey1(ctx.cluster.getName(), zapiVServerName, zapiVolumeName);
            Keys.InternalVolumeKey2 key2 = new Keys.InternalVolumeKey2(ctx.clusterUuid, volumeUuid);

            InternalVolume internalVolume = ctx.storage.createInternalVolume(key2, internalVolumeName, storagePool, internalVolumeType);
            internalVolume.addGuidKey(1, key1);
            internalVolume.addGuidKey(2, key2);
            // Registering the volume in ctx.storage lets the SVM totals loop fetch it again by
            // key.
            ctx.storage.getInternalVolumes().add(internalVolume);

            storageNode.getInternalVolumeKeys().add(internalVolume.getKey());

            // Only volumes that got this far go into the map. A later volume with the same vserver
            // and volume name replaces an earlier one.
            ctx.zapiVolumeNameKeyToInternalVolume.put(zapiVolumeNameKey, internalVolume);

            // The SVM is found by vserver name. It receives both the volume key and the pool key,
            // so it collects the pool of every volume it holds.
            StorageVirtualMachine svm = ctx.nameToSvm.get(zapiVServerName);
            svm.getInternalVolumeKeys().add(internalVolume.getKey());
            svm.getStoragePoolKeys().add(storagePool.getKey());

            //set attributes
            internalVolume.addIdentifier("storage_sync", internalVolume.getName());
            // msid is added as an extra identifier only when it has visible text.
            if (StringUtils.isNotBlank(zapiVolume.getMsid())) {
                internalVolume.getIdentifiers().add(internalVolume.createIdentifier("msid", zapiVolume.getMsid()));
            }
            internalVolume.setUuid(zapiVolume.getInstanceUuid());
            internalVolume.setVirtualStorage(zapiVServerName);
            // This is always ONLINE, because the state filter above lets only online volumes
            // through.
            internalVolume.setStatus("ONLINE");
            internalVolume.setComment(zapiVolume.getComment());
            internalVolume.setJunctionPath(zapiVolume.getJunctionPath());
            internalVolume.setProtectionType(" ");
            internalVolume.setSnapshotCount(zapiVolume.getSnapshotCount());

            internalVolume.setEncrypted(OntapTransformerSupport.getEncryptedStatus(storagePool, zapiVolume));

            // A matching QoS workload decides which counters are used. The workload UUID is looked
            // up in "workload_volume" with "ops". Otherwise the volume's instance UUID is looked
            // up in "volume" with "total_ops". The chosen UUID is stored as the volume's perf
            // UUID.
            if (zapiVolumeNameKeyToQosWorkload.containsKey(zapiVolumeNameKey)) {
                ZapiQosVolumeWorkload volumeWorkload = zapiVolumeNameKeyToQosWorkload.get(zapiVolumeNameKey);

                String workloadUuid = volumeWorkload.getUuid();
                // This changes the ZapiVolume itself, and the simulator fallback below reads this
                // perf UUID back.
                zapiVolume.setPerfUuid(workloadUuid);

                ZapiPerfObjectName workloadVolume = ctx.cluster.getOrCreatePerfObjName("workload_volume");
                // A missing entry for the workload UUID only logs at debug level and leaves the
                // access time unset.
                ZapiPerfObjectInstance currentStats = workloadVolume.getPerfInstances().get(workloadUuid);
                if (currentStats != null) {
                    // The access time is set to this poll's timestamp only when isNonZeroDelta
                    // reports activity against the previous poll's stats.
                    if (OntapQtreeQuotaAndQosTransformer.isNonZeroDelta(currentStats, ctx.lastWorkloadVolumeStats, "ops")) {
                        internalVolume.setLastKnownAccessTime(ctx.ciTsMs);
                    }
                } else {
                    LOG.debug(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage,
                            "no current qos metrics for volume " + internalVolume.getName() + " " + workloadUuid));
                }
            } else {
                // With no matching QoS workload, the instance UUID becomes the perf UUID.
                zapiVolume.setPerfUuid(instanceUuid);

                ZapiPerfObjectName volumeTable = ctx.cluster.getOrEmptyPerfObjName("volume");
                ZapiPerfObjectInstance currentStats = volumeTable.getPerfInstances().get(instanceUuid);
                if (currentStats != null) {
                    // This is the same activity test as the QoS branch, but against the previous
                    // poll's volume stats and the "total_ops" counter.
                    if (OntapQtreeQuotaAndQosTransformer.isNonZeroDelta(currentStats, ctx.lastVolumeStats, "total_ops")) {
                        internalVolume.setLastKnownAccessTime(ctx.ciTsMs);
                    }
                } else {
                    LOG.debug(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage,
                            "no current metrics for volume " + internalVolume.getName() + " " + instanceUuid));
                }
            }

            // This fallback runs only for converted simulator configs, and only when the counters
            // gave no access time. An empty result or "-1" leaves the access time unset.
            // Long.valueOf throws on any other non-numeric text.
            if (ctx.config.isSimConvertedLegacy() && internalVolume.getLastKnownAccessTime() == null) {
                // Both branches above set the perf UUID; the instance UUID is used only if that
                // value came back empty.
                String perfInstanceUuid = zapiVolume.getPerfUuid();
                if (StringUtils.isEmpty(perfInstanceUuid)) {
                    perfInstanceUuid = instanceUuid;
                }
                
                //fallback to sdk description
                String rawAccessTime = OntapQtreeQuotaAndQosTransformer.timestampFromDescription(ctx.cluster, perfInstanceUuid);
                if (!StringUtils.isEmpty(rawAccessTime) && !StringUtils.equals("-1", rawAccessTime)) {
                    Long accessTime = Long.valueOf(rawAccessTime);
                    internalVolume.setLastKnownAccessTime(accessTime);
                }
            }

            // "volume" means thick; "file" and "none" mean thin. Any other value takes the pool's
            // thin provisioning support. An empty guarantee leaves the thin flags as they were,
            // and the capacity branch below reads them.
            String spaceGuarantee = zapiVolume.getSpaceGuarantee();
            if (StringUtils.isNotEmpty(spaceGuarantee)) {
                // The switch uses a lower-cased copy, so "Volume" is also treated as thick.
                switch (spaceGuarantee.toLowerCase()) {
                    case "volume": {
                        internalVolume.setSpaceGuarantee(InternalVolume.SpaceGuarantee.volume);
                        internalVolume.setThinProvisioned(false);
                        internalVolume.setThinProvisioningSupported(false);
                    } break;

                    case "file": {
                        internalVolume.setSpaceGuarantee(InternalVolume.SpaceGuarantee.file);
                        internalVolume.setThinProvisioned(true);
                        internalVolume.setThinProvisioningSupported(true);
                    } break;

                    case "none": {
                        internalVolume.setSpaceGuarantee(InternalVolume.SpaceGuarantee.none);
                        internalVolume.setThinProvisioned(true);
                        internalVolume.setThinProvisioningSupported(true);
                    } break;
                    
                    default: {
                        // For an unknown guarantee the guarantee enum is left unset and
                        // ThinProvisioningSupported is not touched; only the thin flag follows the
                        // pool.
                        internalVolume.setThinProvisioned(storagePool.isThinProvisioningSupported());
                    } break;
                }
            }

            // A null or false flag skips the flash pool eligibility step.
            if (storagePool.getUsesFlashPools() == Boolean.TRUE) {
                //set flash pool eligibility.
                String hybridCacheEligibility = zapiVolume.getHybridCacheEligibility();
                // defaultString turns null into "" so the switch does not throw. Only "read_write"
                // is rewritten, to the hyphenated form.
                switch (StringUtils.defaultString(hybridCacheEligibility)) { //zapi: {none, read, read_write}
                    case "none":
                    case "read": {
                        // These two values are stored exactly as received.
                        internalVolume.setFlashPoolEligibility(hybridCacheEligibility);
                    } break;

                    case "read_write": {
                        internalVolume.setFlashPoolEligibility("read-write");
                    } break;

                    default: {
                        //null or any other value: leave unset
                    } break;
                }
            }

            // Constituents take their FlexGroup's name from the first-pass map, so an unknown
            // FlexGroup UUID sets a null group name.
            if ("flexgroup_constituent".equalsIgnoreCase(zapiVolume.getStyleExtended())) {
                internalVolume.setGroupName(zapiFlexGroupUuidToName.get(zapiVolume.getFlexGroupUuid()));
            }

            //-----------------------
            // Volume Capacity
            //-----------------------

            InternalVolumeCapacity internalVolumeCapacity = internalVolume.getCapacity();

            // The total, used and size values are unboxed directly, so they must be present.
            Capacity dataAllocated  = Capacity.create(zapiVolume.getSizeTotal().longValue(), Capacity.Unit.BYTE);
            Capacity dataUsed       = Capacity.create(zapiVolume.getSizeUsed().longValue(), Capacity.Unit.BYTE);

            // A missing reserve counts as 0. Any snapshot usage then counts as overflow, so 50
            // bytes of snapshots with no reserve take 50 bytes off data used.
            long snapshotReservedSizeByte = zapiVolume.getSnapshotReserveSize() != null ?
                    zapiVolume.getSnapshotReserveSize().longValue() : 0L;
            long snapshotUsedSizeByte;

            // Snapshot usage prefers the byte count. Next it falls back to a percentage of the
            // reserve: 40% of a 1,000-byte reserve gives 400 bytes. Otherwise it is 0.
            if (zapiVolume.getSizeUsedBySnapshots() != null) {
                snapshotUsedSizeByte = zapiVolume.getSizeUsedBySnapshots();
            } else if (zapiVolume.getPercentSnapshotReserveUsed() != null) {
                // intValue drops any fractional part of the percentage before the division, and
                // Math.round rounds the resulting bytes.
                snapshotUsedSizeByte = Math.round(zapiVolume.getPercentSnapshotReserveUsed().intValue() / 100d * snapshotReservedSizeByte);
            } else {
                snapshotUsedSizeByte = 0;
            }

            // Snapshot usage above the reserve is moved out of data used. With a reserve of 100,
            // snapshot use of 250 and data use of 1,000, data used becomes 850. The min() keeps
            // data used from going below zero.
            if (snapshotUsedSizeByte > snapshotReservedSizeByte) {
                //transfer into used values instead of reported
                long snapshotOverflowByte = Math.min(snapshotUsedSizeByte - snapshotReservedSizeByte, dataUsed.value(Capacity.Unit.BYTE));
                // The subtraction changes dataUsed in place. The reduced value flows into
                // totalUsed and, for thin volumes, into the reported data used.
                dataUsed.substract(snapshotOverflowByte);
            }

            Capacity snapshotAllocated  = Capacity.create(snapshotReservedSizeByte, Capacity.Unit.BYTE);
            Capacity snapshotUsed       = Capacity.create(snapshotUsedSizeByte, Capacity.Unit.BYTE);

            // This is the volume's whole size, which is not the same as the data size (size total)
            // used above.
            Capacity totalAllocated     = Capacity.create(zapiVolume.getSize().longValue(), Capacity.Unit.BYTE);
            // Total used is data used after the overflow plus snapshot used, so the overflow is
            // counted once. With a reserve of 100, snapshots of 250 and data of 1,000, this gives
            // 850 + 250 = 1,100.
            Capacity totalUsed          = Capacity.create();
            totalUsed.add(dataUsed);
            totalUsed.add(snapshotUsed);

            // A volume of size 1,000 with 900 data and 200 snapshot gives a sum of 1,100, which is
            // clamped to 1,000 and logged as a warning.
            if (totalUsed.compareTo(totalAllocated) > 0) {
                //use min(used, allocated) instead of used.
                totalUsed = Capacity.create(totalAllocated);
                LOG.warn(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage,
                        "InternalVolume " + internalVolume.getKey().getInternalVolumeId()
                                + ": DataUsedCapacity " + dataUsed.toStringMB()
                                + " + SnapshotUsedCapacity " + snapshotUsed.toStringMB()
                                + " > TotalAllocatedCapacity " + totalAllocated.toStringMB()
                ));
            }

            // This keeps the raw used size from the device, before any of the adjustments above.
            internalVolumeCapacity.setTotalUsedCapacityFromDevice(
                    Capacity.create(zapiVolume.getSizeUsed().longValue(), Capacity.Unit.BYTE));

            // Space not covered by data plus snapshot reserve is reported as other. A size of
            // 1,200 with data 1,000 and reserve 100 gives other = 100. Nothing is set when there
            // is no gap.
            if (dataAllocated.value(Capacity.Unit.BYTE) + snapshotAllocated.value(Capacity.Unit.BYTE) < totalAllocated.value(Capacity.Unit.BYTE)) {
                //non-user data on disk
                Capacity otherAllocated = Capacity.create(totalAllocated);
                otherAllocated.substract(dataAllocated);
                otherAllocated.substract(snapshotAllocated);
                internalVolumeCapacity.setOtherAllocatedCapacity(otherAllocated);
            }

            // This is set only for volumes that have a clone entry under the same vserver/volume
            // key.
            Long volumeCloneSplitEstimateBlocks = zapiVolumeNameKeyToCloneSplitEstimateBlocks.get(zapiVolumeNameKey);   
            if (volumeCloneSplitEstimateBlocks != null) {
                // The block estimate is scaled by BLOCK_SIZE_KB. createAllowNegative keeps a
                // negative product instead of rejecting it.
                internalVolumeCapacity.setTotalCloneSavedCapacityMB(
                        Capacity.createAllowNegative(
                                volumeCloneSplitEstimateBlocks * BLOCK_SIZE_KB.longValue(), Capacity.Unit.BYTE
                        )
                );
            }

            // Thin volumes report measured usage. Thick volumes count the whole allocation as
            // used, and their data used is the allocation minus snapshot usage.
            if (internalVolume.isThinProvisioned()) {
                internalVolumeCapacity.setTotalUsed(totalUsed);
                internalVolumeCapacity.setDataUsed(dataUsed);
            } else {
                // For a thick volume of size 1,000 with 300 snapshot used, total used is 1,000 and
                // data used is 700.
                internalVolumeCapacity.setTotalUsed(totalAllocated);

                //thick data used is allocated minus snapshot usage
                Capacity dataThickUsed = Capacity.create(totalAllocated);
                dataThickUsed.substract(snapshotUsed);
                internalVolumeCapacity.setDataUsed(dataThickUsed);
            }

            // The allocated values are set the same way for thin and thick volumes.
            internalVolumeCapacity.setTotalAllocated(totalAllocated);
            internalVolumeCapacity.setDataAllocated(dataAllocated);
            internalVolumeCapacity.setSnapshotAllocated(snapshotAllocated);

            internalVolumeCapacity.setSnapshotused(snapshotUsed);

            if (zapiVolume.isSisVolume()) {
                // Used, dedup and compression bytes of SIS volumes are summed per aggregate UUID
                // for transformPoolSavingsFromVolumes.
                VolumeSavingsRollup volumeSavingsRollup = aggrRollups.computeIfAbsent(aggrUuid, k -> new VolumeSavingsRollup());
                // The raw used size from the device is rolled up, not the adjusted dataUsed.
                Numeric volUsedBytes = Numeric.valueOf(zapiVolume.getSizeUsed());
                volumeSavingsRollup.addToUsed(volUsedBytes);

                Integer deduplicationSavedPercentage = zapiVolume.getPercentageDeduplicationSpaceSaved();
                Numeric dedupSavedBytes = Numeric.valueOf(zapiVolume.getDeduplicationSpaceSaved());
                volumeSavingsRollup.addToDedup(dedupSavedBytes);

                if (deduplicationSavedPercentage != null && Boolean.TRUE.equals(zapiVolume.isSisVolume())) {
                    // Dedup is marked enabled whenever a percentage is reported, even when it is
                    // 0.
                    internalVolume.setDedupEnabled(true);
                    // A percentage below 100 becomes a fraction, so 35 gives 0.35. At 100 or more,
                    // saved bytes over data allocated are used instead, capped at 0.99999. With no
                    // byte count the value is 0.99999.
                    if (deduplicationSavedPercentage.intValue() < 100) {
                        internalVolume.setDedupeSaving(
                                deduplicationSavedPercentage.intValue() / 100F
                        );
                    } else if (zapiVolume.getDeduplicationSpaceSaved() != null) {
                        // Saving 500 over 1,000 allocated gives 0.5, while 2,000 over 1,000 is
                        // capped at 0.99999.
                        internalVolume.setDedupeSaving(Math.min(
                                0.99999F,
                                zapiVolume.getDeduplicationSpaceSaved() / (float) dataAllocated.value(Capacity.Unit.BYTE)
                        ));
                    } else {
                        internalVolume.setDedupeSaving(
                                0.99999F
                        );
                    }
                }

                Integer compressionSavedPercentage = zapiVolume.getPercentageCompressionSpaceSaved();
                // SIS status is keyed by the vserver name and the /vol/ path of the volume.
                String sisKey = ZapiXmlNode.buildKey(zapiVServerName, "/vol/" + zapiVolume.getName());
                // With no SIS status for this key, the percentage rules below decide compression.
                ZapiSisStatus zapiVolumeSisStatus = ctx.cluster.getSisStatuses().get(sisKey);

                Long compressionSpaceSaved = zapiVolume.getCompressionSpaceSaved();
                Numeric compressionSavedBytes = Numeric.valueOf(compressionSpaceSaved);
                volumeSavingsRollup.addToCompression(compressionSavedBytes);

                // Compression is marked off only when the SIS status shows both post-process and
                // inline compression disabled. Otherwise the percentage rule is the same as for
                // dedup, except the byte ratio is not capped. A percentage of 100 or more with no
                // byte count leaves compression unset.
                if (zapiVolumeSisStatus != null && !zapiVolumeSisStatus.getCompressionEnabled() && !zapiVolumeSisStatus.getInlineCompressionEnabled()) {
                    internalVolume.setCompressionEnabled(Boolean.FALSE);
                } else if (compressionSavedPercentage != null) {
                    if (compressionSavedPercentage.intValue() < 100) {
                        internalVolume.setCompressionEnabled(Boolean.TRUE);
                        // For example, a percentage of 20 gives 0.2.
                        internalVolume.setCompressionSavings(
                                compressionSavedPercentage.intValue() / 100F
                        );
                    } else if (compressionSpaceSaved != null) {
                        internalVolume.setCompressionEnabled(Boolean.TRUE);
                        // With no cap, 1,500 saved over 1,000 allocated gives 1.5.
                        internalVolume.setCompressionSavings(
                                compressionSpaceSaved / (float) dataAllocated.value(Capacity.Unit.BYTE)
                        );
                    }
                }
            }

            //policy group of the volume's vserver first, then a cluster-wide one
            ZapiQosPolicyGroup zapiQosPolicyGroup = null;
            // The named group is looked up in the volume's own vserver first, then under the null
            // key. If neither has it, null is passed on.
            if (ctx.zapiVServerNameToGroupNameToQosPolicyGroup.containsKey(zapiVServerName)
                    && ctx.zapiVServerNameToGroupNameToQosPolicyGroup.get(zapiVServerName).containsKey(zapiVolume.getQosPolicyGroupName())) {
                // A null group name is looked up like any other key and matches only a group
                // stored under null.
                zapiQosPolicyGroup = ctx.zapiVServerNameToGroupNameToQosPolicyGroup.get(zapiVServerName).get(zapiVolume.getQosPolicyGroupName());
            } else if (ctx.zapiVServerNameToGroupNameToQosPolicyGroup.containsKey(null)
                    && ctx.zapiVServerNameToGroupNameToQosPolicyGroup.get(null).containsKey(zapiVolume.getQosPolicyGroupName())) {
                zapiQosPolicyGroup = ctx.zapiVServerNameToGroupNameToQosPolicyGroup.get(null).get(zapiVolume.getQosPolicyGroupName());
            }

            // This is called even when no group was found, with null passed as the group.
            OntapQtreeQuotaAndQosTransformer.setExtendedQos(ctx, internalVolume, zapiQosPolicyGroup);
            
            OntapQtreeQuotaAndQosTransformer.setQosAdaptivePolicyGroupAttributes(ctx, zapiVolume, internalVolume);

            //-----------------------
            // Cloud Tiering
            //-----------------------

            ZapiFabricPoolVolumeFootPrint zapiFabricPoolVolumeFootPrint =
                    ctx.cluster.getFabricPoolVolumeFootPrints().get(ZapiXmlNode.buildKey(zapiVServerName, zapiVolumeName));
            // Object store usage is set only when the first footprint bin is present and above
            // zero.
            if (zapiFabricPoolVolumeFootPrint != null && zapiFabricPoolVolumeFootPrint.getBlocksFootPrintBin1() != null &&
                    zapiFabricPoolVolumeFootPrint.getBlocksFootPrintBin1() > 0) {
               // Only bin 1 is read, and its value is stored as a byte count.
               internalVolume.setObjectStoreUsedSpace(Capacity.create(zapiFabricPoolVolumeFootPrint.getBlocksFootPrintBin1().longValue(), Capacity.Unit.BYTE));
            }
            // The tiering policy and cooling days are copied for every volume that is kept,
            // whether or not it has a footprint.
            internalVolume.setObjectStoreTieringPolicyy(zapiVolume.getTieringPolicy());
            internalVolume.setTieringMinimumCoolingDays(zapiVolume.getTieringMinimumCoolingDays());
        }

        //Vserver totals.
        for (StorageVirtualMachine svm : ctx.storage.getSvms()) {

            //-----------------------
            // Volume Capacity
            //-----------------------

            long allocatedCapacity = 0;
            long usedCapacity = 0;
            Long compressionSavings = null;
            Long dedupeSavings = null;

            // Only volumes registered to this SVM in the loop above are counted, so skipped
            // volumes add nothing.
            for (InternalVolume.InternalVolumeKey volKey : svm.getInternalVolumeKeys()) {
                // The keys were added to the SVM in the main loop at the same point the volume was
                // registered in ctx.storage.
                InternalVolume vol = ctx.storage.getInternalVolumes().get(volKey);

                InternalVolumeCapacity internalVolumeCapacity = vol.getCapacity();

                // Sums are kept as long byte counts. A thick volume adds its whole allocation as
                // used, because its total used was set to it.
                allocatedCapacity += internalVolumeCapacity.getTotalAllocated().value(Capacity.Unit.BYTE);
                usedCapacity += internalVolumeCapacity.getTotalUsed().value(Capacity.Unit.BYTE);

                // For a volume named "c1:svm1:vol1" in vserver svm1, the lookup key is
                // "svm1.vol1".
                String vServerDotVol = String.format("%s.%s", vol.getVirtualStorage(), vol.getName().split(":")[2]);
                // This reads ctx.zapiVolumeNameKeyToVolume, a Context map that this method does
                // not fill, using the dotted key.
                ZapiVolume zapiVolume = ctx.zapiVolumeNameKeyToVolume.get(vServerDotVol);

                if (zapiVolume.isSisVolume()) {
                    // The savings stay null until an SIS volume is seen. An SVM without one keeps
                    // its savings unset rather than zero.
                    if (compressionSavings == null) {
                        compressionSavings = 0L;
                    }

                    if (dedupeSavings == null) {
                        dedupeSavings = 0L;
                    }
                    
                    // A null byte count adds nothing, but the total is already non-null once an
                    // SIS volume is seen.
                    Long compressionSpaceSaved = zapiVolume.getCompressionSpaceSaved();
                    if (compressionSpaceSaved != null) {
                        compressionSavings += compressionSpaceSaved;
                    }

                    Long dedupSpaceSaved = zapiVolume.getDeduplicationSpaceSaved();
                    if (!Objects.isNull(dedupSpaceSaved)) {
                        dedupeSavings += dedupSpaceSaved;
                    }

                }                
            }

            // Totals are set for every SVM, so one with no kept volumes gets 0 bytes for both.
            svm.setTotalAllocated(Capacity.create(allocatedCapacity, Capacity.Unit.BYTE));
            svm.setTotalUsed(Capacity.create(usedCapacity, Capacity.Unit.BYTE));

            // This guard keeps an SVM with no allocated capacity from being divided by zero. Dedup
            // savings are capped at 0.99999; compression savings are not.
            if (allocatedCapacity > 0) {
                float maxSavings = 0.99999F;
                if (dedupeSavings != null) {
                    // For example, 300 saved over 1,000 allocated gives 0.3.
                    float calculatedDedupSavings = Math.min(maxSavings, dedupeSavings.longValue() / (float) allocatedCapacity);
                    svm.setDedupeSavings(calculatedDedupSavings);
                }
                
                if(compressionSavings != null) {
                    // For example, 1,200 saved over 1,000 allocated gives 1.2.
                    float calculatedCompressionSavings = compressionSavings.longValue() / (float) allocatedCapacity;
                    svm.setCompressionSavings(calculatedCompressionSavings);
                }
            }
        }
        
        // This runs after every volume has been tallied, so each aggregate's rollup is complete.
        OntapQtreeQuotaAndQosTransformer.transformPoolSavingsFromVolumes(ctx, aggrRollups);
        // This is called once every kept volume exists in ctx.storage with its capacity set.
        OntapQtreeQuotaAndQosTransformer.transformVolumeSpaces(ctx);
    }

}
