/*
 * Converts a parsed storage-array model (disks, RAID groups, thin pools, LUNs, storage groups,
 * clones and mirrors) into storage-schema objects under a StorageRoot. doTransform runs a fixed
 * sequence: the storage object, controllers and ports, disks with raw and spare totals, storage
 * pools, volumes with their masks and maps, WWN aliases, clones, mirrors, efficiencies and finally
 * storage nodes. Pools must exist before volumes because volumes find their pool by key, and
 * volumes must exist before clones, mirrors and node assignment, which look volumes up by name.
 * Three instance fields carry state between steps: skippedVolumeNames (filled by skipVolume, read
 * by createClones) and the clone and mirror raw-capacity totals read by createEfficiency. These
 * fields only accumulate, so a second doTransform call on one object would add to the first run's
 * values.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.transform;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.builders.RecordingsHandler;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.builders.Util;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.config.ClariionConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency.CloneEfficiency;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency.FASTCacheEfficiency;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency.MirrorEfficiency;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency.RAID0Efficiency;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency.RAID10Efficiency;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency.RAID1Efficiency;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency.RAID3Efficiency;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency.RAID5Efficiency;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency.RAID6Efficiency;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency.ReservedLUNsEfficiency;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency.SpareEfficiency;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency.ThinProvisioningEfficiency;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionBaseLUN;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionClone;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionCloneGroup;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionDisk;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionFastCache;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionHBA;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionInstance;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionLUN;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionMetaLUN;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionMirror;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionMirrors;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionModelRoot;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionPort;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionRaidGroup;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionRaidGroups;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionRaidType;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionReservedLUNPool;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionReservedSnapShot;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionSnapHost;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionStorageGroup;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionStoragePool;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionStorageProcessor;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionStorageProcessors;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionThinLUN;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionThinPool;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionThinPools;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.SoftwarePackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;
import com.seldania.sanscreen.acquisition.identify.AcqIdentifyException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.AutoTierPolicy;
import com.seldania.sanscreen.acquisition.schema.odata2.AutoTierPolicyConstraint;
import com.seldania.sanscreen.acquisition.schema.odata2.BaseVolume;
import com.seldania.sanscreen.acquisition.schema.odata2.Controller;
import com.seldania.sanscreen.acquisition.schema.odata2.Disk;
import com.seldania.sanscreen.acquisition.schema.odata2.LocalStorageSynchronization;
import com.seldania.sanscreen.acquisition.schema.odata2.MetaVolume;
import com.seldania.sanscreen.acquisition.schema.odata2.NetworkPipe;
import com.seldania.sanscreen.acquisition.schema.odata2.NetworkPipePortWwn;
import com.seldania.sanscreen.acquisition.schema.odata2.Port;
import com.seldania.sanscreen.acquisition.schema.odata2.ProtocolEndPoint;
import com.seldania.sanscreen.acquisition.schema.odata2.ProtocolEndPointRef;
import com.seldania.sanscreen.acquisition.schema.odata2.RemoteStorageSynchronization;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageNode;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePool;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePoolCapacity;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePort;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageSynchronization;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageSynchronizationMode;
import com.seldania.sanscreen.acquisition.schema.odata2.Volume;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeIdentifier;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeMap;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeMask;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeMember;
import com.seldania.sanscreen.acquisition.schema.odata2.WWNAlias;
import com.seldania.sanscreen.acquisition.sessions.IdentifySessionEjbHttpClient;
import com.seldania.util.Capacity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Transforming the ClariionModelRoot (phase2 output) into the storage schema
 */
public class ClariionTransform
{
    private static final Logger logger = Logger.getLogger(ClariionTransform.class);

    /*
     * these fields are assign values while creating clone/mirror volumes.
     * They are cloned & mirror raw capacity.
     * Reason for having these fields - to calculate Clone & mirror efficiency
     */
    private final Capacity totalRawCloneCapacity = Capacity.create();
    private final Capacity totalRawMirrorCapacity = Capacity.create();
    /**
     * Names of LUNs that skipVolume decided to leave out; createClones checks it so that a clone
     * volume that was deliberately skipped is passed over, while any other missing clone volume
     * throws.
     */
    private final Set<String> skippedVolumeNames = new HashSet<>();

    /**
     * @param recordingsHandler
     *            - if we are in simulate mode
     * @param clariionModel
     *            - (output from phase2)
     * @param storageSchemaRoot
     *            - (the output of phase3)
     * @param identifySession
     *            - connection to BE DB - if null we do not transform replications
     * @throws SchemaException
     * @throws DataSourceErrorException
     */
    public void doTransform(RecordingsHandler recordingsHandler, ClariionModelRoot clariionModel, StorageRoot storageSchemaRoot, IdentifySessionEjbHttpClient identifySession) throws SchemaException, DataSourceErrorException
    {
        // The DR-package flag is set to true unconditionally, so it is on even when the mirror
        // step below does not run.
        storageSchemaRoot.setDrPackageInstalled(true);
        ClariionInstance clariionInstance = clariionModel.getInstance();
        // The storage is created and registered first because every later step creates
        // controllers, disks, pools and volumes through this object and keys them by its key.
        Storage storage = createAndAddStorage(storageSchemaRoot, clariionInstance);
        addClientApiInfo(storageSchemaRoot, clariionModel);
        // If no storage processor reports a single port, this call throws and nothing further is
        // transformed.
        createAndAddControllersAndPorts(storage, clariionInstance);
        // The disk step returns running totals; the failed total is copied too, but
        // createAndAddDisks never adds to it, so failed raw stays at zero.
        StorageCapacity storageCapacity = createAndAddDisks(storage, clariionInstance);
        storage.getCapacity().setRawCapacity(storageCapacity.rawCapacity);
        storage.getCapacity().setFailedRaw(storageCapacity.failedRawCapacity);
        storage.getCapacity().setSpareRaw(storageCapacity.spareRawCapacity);
        // Pools come before volumes: every volume step looks its pool up by name, type and storage
        // key and throws or skips when the pool is absent.
        createStoragePools(storage, clariionInstance);
        // Volume creation also fills skippedVolumeNames, which createClones relies on in the next
        // step.
        createVolumes(storage, clariionInstance);
        // Aliases depend only on the HBA list, so their position after volumes has no effect on
        // them.
        createWWNAliases(storageSchemaRoot, clariionInstance);

        // must be after creating volumes
        createClones(storage, clariionInstance);
        // If throwing an error when not in simulation mode and not connected to the BE with a session
        // Then we won't attempt to query Remote storages
        if (identifySession != null || recordingsHandler.isSimulating())
        {
            // recordingsHandler is used inside createMirrors even when not simulating (the queried
            // storages are written to it at the end), so it must be non-null whenever the array
            // reports mirrors. Local secondary images found here add to totalRawMirrorCapacity.
            createMirrors(recordingsHandler, storage, clariionInstance, identifySession);
        }
        // The cast assumes the package configuration is a FoundationConfiguration. Efficiencies
        // run after clones and mirrors because the clone and mirror efficiencies read the
        // capacities those steps accumulated.
        if (((FoundationConfiguration) PackageContext.getPackage().getConfiguration()).isEfficiencyEnabled())
        {
            createEfficiency(storage, clariionInstance);
        }

        // Nodes come last because the second half of createStorageNode walks every created volume
        // to attach it to the node of its owning storage processor.
        createStorageNode(storage, clariionInstance);
    }

    private static void addClientApiInfo(StorageRoot storageSchemaRoot, ClariionModelRoot clariionModel)
    {
        // A fixed client executable name is paired with the reported client revision; without a
        // revision the info keeps only the communication method written in createAndAddStorage.
        if (clariionModel.getClientRevision() != null)
        {
            storageSchemaRoot.getInfo().setCommunicationMethodClientName("NaviSECCli.exe");
            storageSchemaRoot.getInfo().setCommunicationMethodClientVersion(clariionModel.getClientRevision());
        }

    }

    /**
     * The first call stores the given Capacity object itself as the pool's field; later calls add
     * into that same object in place, so the object passed first is the one that keeps growing.
     */
    private static void addPoolOtherUsedCapacity(StoragePoolCapacity poolCapacity, Capacity c)
    {
        if (poolCapacity.getOtherUsedCapacity() == null)
        {
            poolCapacity.setOtherUsedCapacity(c);
        }
        else
        {
            poolCapacity.getOtherUsedCapacity().add(c);
        }
    }

    /**
     * Same first-store-then-add-in-place pattern as addPoolOtherUsedCapacity, applied to the
     * pool's other-allocated capacity.
     */
    private static void addPoolOtherAllocatedCapacity(StoragePoolCapacity poolCapacity, Capacity c)
    {
        if (poolCapacity.getOtherAllocatedCapacity() == null)
        {
            poolCapacity.setOtherAllocatedCapacity(c);
        }
        else
        {
            poolCapacity.getOtherAllocatedCapacity().add(c);
        }
    }

    /**
     * Adds an identifier of type DeviceIdentifierPage holding the colon-free LUN UID; callers also
     * set the same value as the volume UUID.
     */
    private void setDeviceIdentifier(final Volume volume, final String formattedUid) throws SchemaException
    {
        final VolumeIdentifier volumeIdentifier = volume.createVolumeIdentifier("DeviceIdentifierPage", formattedUid);
        volume.getIdentifiers().add(volumeIdentifier);
    }

    /**
     * Builds one thin-provisioned volume for each thin LUN that passes isLunAVolume and
     * skipVolume, placing it in the schema pool created earlier by
     * createStoragePoolsFromThinProvisionStoragePools under the thin pool's name with type
     * THIN_PROVISIONING.
     */
    private void createThinVolumes(Storage storage, ClariionInstance clariionInstance) throws SchemaException, DataSourceErrorException
    {
        // take care of thin volumes
        for (ClariionThinLUN clariionThinLUN : clariionInstance.getThinLUNs().values())
        {
            if (!isLunAVolume(clariionThinLUN, clariionInstance))
                continue;
            if (skipVolume(clariionInstance, clariionThinLUN.getInternalLUNNumber()))
                continue;
            // The thin LUN's pool key must resolve to a known thin pool; the name of that pool is
            // what matches the schema pool key below.
            ClariionThinPool clariionThinPool = clariionInstance.getThinPools().get(clariionThinLUN.getThinPoolKey());
            String thinPoolName = clariionThinPool.getName();
            StoragePool.StoragePoolKey storagePoolKey = new StoragePool.StoragePoolKey(thinPoolName,
                    StoragePool.StoragePoolType.THIN_PROVISIONING, storage.getKey());
            // The pool must exist, because its redundancy is read further down and its capacity is
            // charged with any metadata overhead.
            StoragePool storagePool = storage.getStoragePools().get(storagePoolKey);

            // The volume name is the LUN's internal number, which is how masks, maps, clones and
            // node assignment find it later.
            Volume volume = storage.createVolume(clariionThinLUN.getInternalLUNNumber(), storagePool);
            storage.getVolumes().add(volume);

            // NOTE - the UUID is the LUN UID
            final String formattedUuid = translateLUNuidToVolumeUUID(clariionThinLUN.getUid());
            setDeviceIdentifier(volume, formattedUuid);
            volume.setUuid(formattedUuid);

            volume.setType("ThinLUN");
            volume.setLabel(clariionThinLUN.getName());
            // Throws when exactly one of the initial tier and the tiering policy is set on the
            // LUN.
            markAutoTierPolicy(clariionInstance, storage, clariionThinLUN, volume);
            volume.setThinProvisioned(true);
            // The volume is flagged as a replica source when the LUN's key is present as a key in
            // the LUN snapshot map.
            if (clariionInstance.getLunSnapshotMap().containsKey(clariionThinLUN.getKey()))
            {
                volume.setReplicaSource(true);
            }
            volume.getCapacity().setCapacity(clariionThinLUN.getUserCapacity());
            // Overhead is consumed minus user capacity. Example: user 100 GB and consumed 103 GB
            // give 3 GB, so used is capped at 100 GB and the 3 GB is charged to the pool's
            // other-allocated and other-used capacity. When consumed does not exceed user, used
            // equals consumed.
            long metaBytes = clariionThinLUN.getConsumedCapacity().value(Capacity.Unit.BYTE) - clariionThinLUN.getUserCapacity().value(Capacity.Unit.BYTE);
            if (metaBytes > 0)
            {
                volume.getCapacity().setUsedCapacity(clariionThinLUN.getUserCapacity());
                if (logger.isDebugEnabled())
                {
                    logger.debug(clariionInstance.getParent().getLogPrefix() + " - thin volume " + clariionThinLUN.getInternalLUNNumber() +
                            " (" + clariionThinLUN.getName() + ") used capacity (" + clariionThinLUN.getConsumedCapacity().value(Capacity.Unit.MB_1024) +
                            "MB) is greater than the capacity (" + clariionThinLUN.getUserCapacity().value(Capacity.Unit.MB_1024) + "MB)");
                }
                Capacity metaCapacity = Capacity.create(metaBytes, Capacity.Unit.BYTE);
                addPoolOtherAllocatedCapacity(volume.getStoragePool().getCapacity(), metaCapacity);
                addPoolOtherUsedCapacity(volume.getStoragePool().getCapacity(), metaCapacity);
            }
            else
            {
                volume.getCapacity().setUsedCapacity(clariionThinLUN.getConsumedCapacity());
            }
            // A thin volume inherits the redundancy of its pool rather than carrying its own.
            volume.getCapacity().setRedundancy(storagePool.getCapacity().getRedundancy());
            // Disk type is the single type shared by the pool's disks, "mixed" when they differ,
            // or null when none has a type.
            volume.setDiskType(getDiskType(clariionThinPool.getDiskKeys(), clariionInstance));
        }
    }

    private void createVolumes(Storage storage, ClariionInstance clariionInstance) throws SchemaException, DataSourceErrorException
    {
        // Meta volumes are created first and members of metas are excluded later by isLunAVolume;
        // snapshot volumes in the traditional step look their source up by name, and a source not
        // yet created is tolerated as null. Masks and maps go last because they look every volume
        // up by name.
        createMetaVolumes(storage, clariionInstance);
        createThinVolumes(storage, clariionInstance);
        createFullyProvisionedAndSnapshotVolumes(storage, clariionInstance);
        createSnapshotVolumesFromSnapHosts(storage, clariionInstance);
        updateVolumeMasksAndMaps(storage, clariionInstance);

    }

    /**
     * Builds one meta volume per eligible meta LUN; each member is a traditional LUN residing in a
     * RAID-group pool and becomes a VolumeMember ranked from 1 in member order.
     */
    private void createMetaVolumes(Storage storage, ClariionInstance clariionInstance) throws SchemaException, DataSourceErrorException
    {
        for (ClariionMetaLUN metaLUN : clariionInstance.getMetaLUNS().values())
        {
            if (!isLunAVolume(metaLUN, clariionInstance))
                continue;

            if (skipVolume(clariionInstance, metaLUN.getInternalLUNNumber()))
                continue;

            // Union of the disks of all member RAID groups, used after the loop to set the final
            // disk type across all members.
            Set<ClariionDisk.DiskKey> metaVolumeDiskKeys = new HashSet<>();
            MetaVolume metaVolume = storage.createMetaVolume(metaLUN.getInternalLUNNumber());
            storage.getVolumes().add(metaVolume);
            metaVolume.setType("MetaLUN");
            metaVolume.setLabel(metaLUN.getName());
            markAutoTierPolicy(clariionInstance, storage, metaLUN, metaVolume);
            if (clariionInstance.getLunSnapshotMap().containsKey(metaLUN.getKey()))
            {
                metaVolume.setReplicaSource(true);
            }

            // create members
            Capacity metaVolumeCapacity = Capacity.create();
            // A TreeSet removes repeated redundancy values and keeps them sorted, so members
            // sharing a RAID level contribute one entry to the meta volume's redundancy list.
            Set<String> redundancySet = new TreeSet<>();
            if (!metaLUN.getMemberLUNKeys().isEmpty())
            {
                int rank = 1;
                for (ClariionBaseLUN.LUNKey memberKey : metaLUN.getMemberLUNKeys())
                {
                    // Member keys are expected to resolve to traditional LUNs that have a RAID
                    // group key; the RAID-group pool of that group must already exist.
                    ClariionLUN memberLUN = clariionInstance.getTraditionalLUNS().get(memberKey);
                    StoragePool.StoragePoolKey storagePoolKey = new StoragePool.StoragePoolKey(memberLUN.getRaidGroupKey().getId(),
                            StoragePool.StoragePoolType.RAID_GROUP, storage.getKey());
                    StoragePool storagePool = storage.getStoragePools().get(storagePoolKey);
                    // The assert is only checked when assertions are enabled; otherwise a missing
                    // pool is passed on to createVolumeMember as null.
                    assert (storagePool != null);
                    VolumeMember volumeMember = metaVolume.createVolumeMember(memberLUN.getInternalLUNNumber(), rank, storagePool);
                    // Each member counts as fully used, and its capacity is added to the meta
                    // total that later replaces the reported capacity.
                    metaVolumeCapacity.add(memberLUN.getCapacity());
                    volumeMember.getCapacity().setCapacity(memberLUN.getCapacity());
                    volumeMember.getCapacity().setUsedCapacity(memberLUN.getCapacity());
                    volumeMember.getCapacity().setRedundancy(memberLUN.getRedundancyType());
                    redundancySet.add(memberLUN.getRedundancyType());

                    metaVolume.getMembers().add(volumeMember);
                    ClariionRaidGroup raidGroup = clariionInstance.getRaidGroups().get(memberLUN.getRaidGroupKey());
                    // for metaLUNS, if they have different raid group type, will have Mixed disk type
                    metaVolume.setDiskType(getDiskType(raidGroup.getDiskKeys(), clariionInstance));
                    // Collected per member so the final disk type reflects all members, not just
                    // the last one assigned inside the loop.
                    metaVolumeDiskKeys.addAll(raidGroup.getDiskKeys());
                    rank++;
                }
            }
            metaVolume.getCapacity().setRedundancy(Util.asList(redundancySet));
            // The reported meta capacity is only compared and logged; the volume gets the member
            // sum. Example: reported 10240 MB with members of 5120 MB and 5000 MB logs a warning
            // and records 10120 MB.
            long reportedBytes = metaLUN.getCapacity().value(Capacity.Unit.BYTE);
            long calculatedBytes = metaVolumeCapacity.value(Capacity.Unit.BYTE);
            if (reportedBytes != calculatedBytes)
            {
                long reportedMB = metaLUN.getCapacity().value(Capacity.Unit.MB_1024);
                long calculatedMB = metaVolumeCapacity.value(Capacity.Unit.MB_1024);
                logger.warn("MetaLUN " + metaLUN.getInternalLUNNumber() +
                        " reported capacity (" + reportedBytes + " bytes or " + reportedMB + " MB) "
                        + "is not the same as the sum of the member LUNs (" + calculatedBytes +
                        " bytes or " + calculatedMB + " MB)");
            }
            metaVolume.getCapacity().setCapacity(metaVolumeCapacity);
            // Used capacity equals capacity, so a meta volume is reported as fully used.
            metaVolume.getCapacity().setUsedCapacity(metaVolumeCapacity);
            // Replaces the per-member disk type set inside the loop with one computed over all
            // member disks, so members on an SSD group and a SAS group give "mixed".
            metaVolume.setDiskType(getDiskType(metaVolumeDiskKeys, clariionInstance));
        }
    }

    /**
     * Does nothing when auto-tiering is off on the array or when the LUN has neither an initial
     * tier nor a policy. Having only one of the two throws UNEXPECTED_DATA_FROM_DEVICE; with both,
     * the volume is linked to a shared policy found or created by name.
     */
    private void markAutoTierPolicy(ClariionInstance clariionInstance, Storage storage, ClariionBaseLUN lun, Volume vol) throws SchemaException, DataSourceErrorException
    {
        if (!clariionInstance.isAutoTierEnabled())
        {
            return;
        }
        String initialTier = lun.getInitialTier();
        String tierPolicy = lun.getTieringPolicy();
        if (StringUtils.isEmpty(initialTier) && StringUtils.isEmpty(tierPolicy))
        {
            return;
        }
        if (StringUtils.isEmpty(initialTier) || StringUtils.isEmpty(tierPolicy))
        {
            String msg = "Incomplete auto-tiering policy for volume " + vol.getName();
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
        }
        AutoTierPolicy policy = getCreateAutoTierPolicy(storage, initialTier, tierPolicy);
        vol.setAutoTiering(true);
        vol.setAutoTierPolicyKey(policy.getKey());
    }

    /**
     * The policy name is the initial tier alone when both strings are equal, otherwise "initial
     * then policy", e.g. "Highest Available then Auto Tier". Policies are looked up by name and
     * storage key first, so each distinct combination is created once and its constraints are
     * added once.
     */
    private static AutoTierPolicy getCreateAutoTierPolicy(Storage storage, String initialTier, String tierPolicy) throws SchemaException
    {
        // Only markAutoTierPolicy calls this, and it has already returned or thrown when either
        // string is empty.
        assert (StringUtils.isNotEmpty(initialTier) && StringUtils.isNotEmpty(tierPolicy));
        StringBuilder autoTierPolicyNameBuider = new StringBuilder();
        if (StringUtils.equals(initialTier, tierPolicy))
        {
            autoTierPolicyNameBuider.append(initialTier);
        }
        else
        {
            autoTierPolicyNameBuider.append(initialTier);
            autoTierPolicyNameBuider.append(" then ");
            autoTierPolicyNameBuider.append(tierPolicy);
        }
        String autoTierPolicyName = autoTierPolicyNameBuider.toString();
        AutoTierPolicy.AutoTierPolicyKey policyKey = new AutoTierPolicy.AutoTierPolicyKey(autoTierPolicyName, storage.getKey());
        AutoTierPolicy policy = storage.getAutoTierPolicies().get(policyKey);
        if (policy == null)
        {
            // When the policy string is "Auto Tier", three constraints are added, one per tier
            // name, each with a 100 percent limit.
            policy = createAutoTierPolicy(storage, autoTierPolicyName);
            /*
             * For now when tierPolicy is 'Auto Tier', we assume auto tier constraints are
             * empty --> meaning no limitation on all tiers.
             */
            if ("Auto Tier".equals(tierPolicy))
            {
                createPolicyConstraint(policy, "Extreme Performance", 100);
                createPolicyConstraint(policy, "Performance", 100);
                createPolicyConstraint(policy, "Capacity", 100);
            }
        }
        return policy;
    }

    private static AutoTierPolicy createAutoTierPolicy(Storage storage, String name) throws SchemaException
    {
        // The policy is registered on the storage so the next lookup by the same name finds it
        // instead of creating a duplicate.
        AutoTierPolicy policy = storage.createAutoTierPolicy(name);
        policy.setName(name);
        storage.getAutoTierPolicies().add(policy);
        return policy;
    }

    /**
     * A limit of zero or less leaves the constraint out entirely; the callers in this class pass
     * 100.
     */
    private static void createPolicyConstraint(AutoTierPolicy policy, String constraintName, int maxValue) throws SchemaException
    {
        if (maxValue <= 0)
            return;
        AutoTierPolicyConstraint constraint = policy.createAutoTierPolicyConstraint(constraintName);
        constraint.setLimitPercent(maxValue);
        policy.getPolicyConstraints().add(constraint);
    }

    /**
     * Builds volumes from traditional LUNs. A LUN without a RAID group whose snapshot source
     * resolves becomes a snapshot in the reserved pool; a LUN with a RAID group goes in that
     * group's pool; any other LUN must belong to a thin pool. Missing pools throw unless the LUN's
     * RAID group is faulted, in which case the LUN is skipped.
     */
    private void createFullyProvisionedAndSnapshotVolumes(Storage storage, ClariionInstance clariionInstance) throws SchemaException, DataSourceErrorException
    {
        for (ClariionLUN lun : clariionInstance.getTraditionalLUNS().values())
        {
            if (!isLunAVolume(lun, clariionInstance))
                continue;

            if (skipVolume(clariionInstance, lun.getInternalLUNNumber()))
                continue;

            // Both start as the LUN's own capacity; for reserved-pool snapshots the capacity is
            // replaced by the source's further down, while used stays the LUN's own capacity.
            Capacity capacity = lun.getCapacity();
            Capacity usedCapacity = lun.getCapacity();
            ClariionBaseLUN.LUNKey sourceLUNKey = getSnapshotSourceKey(lun, clariionInstance);
            ClariionRaidGroup.RaidGroupKey raidGroupKey = lun.getRaidGroupKey();
            // The reserved pool is chosen only when both conditions hold: a LUN with a RAID group
            // is treated as an ordinary volume even if it has a snapshot source.
            boolean useReservedLunPool = raidGroupKey == null && sourceLUNKey != null;
            ClariionBaseLUN sourceLUN = useReservedLunPool ? clariionInstance.getAllLuns().get(sourceLUNKey) : null;
            // A snapshot whose source key does not resolve to a LUN aborts the whole transform
            // with UNEXPECTED_DATA_FROM_DEVICE.
            if (useReservedLunPool && sourceLUN == null)
            {
                String msg = "Unknown source LUN for snapshot LUN " + lun.getInternalLUNNumber() + " (" + lun.getName() + ")";
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg, null);
            }
            else if (sourceLUN != null && skipVolume(clariionInstance, sourceLUN.getInternalLUNNumber()))
            {
                // The snapshot is dropped when skipVolume rejects its source; that call also
                // records the source's name in skippedVolumeNames.
                logger.warn("skipping snapshot '" + lun.getName() + "'. " +
                        "The source LUN ('" + sourceLUN.getName() + "') is not reported"

                );
                continue;
            }
            String redundancy = lun.getRedundancyType();

            StoragePool.StoragePoolKey storagePoolKey = null;
            String raidGroupName = null;
            if (useReservedLunPool)
            {
                storagePoolKey = getReservedStoragePoolKey(storage, clariionInstance);
            }
            else if (lun.getRaidGroupKey() != null)
            {
                raidGroupName = lun.getRaidGroupKey().getId();
                storagePoolKey = new StoragePool.StoragePoolKey(raidGroupName,
                        StoragePool.StoragePoolType.RAID_GROUP, storage.getKey());
            }
            else
            {
                // A LUN with neither a RAID group nor a resolved snapshot source must sit in a
                // thin pool; if none contains it, the transform throws.
                ClariionThinPool pool = clariionInstance.getThinPools().getPoolWithLUN(lun.getKey());
                if (pool == null)
                {
                    String msg = "Unknown Storage pool for LUN " + lun.getInternalLUNNumber() + " (" + lun.getName() + ")";
                    throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg, null);
                }
                storagePoolKey = new StoragePool.StoragePoolKey(pool.getName(),
                        StoragePool.StoragePoolType.THIN_PROVISIONING, storage.getKey());
                // Without a redundancy of its own, the LUN takes the raw RAID type of its thin
                // pool.
                if (redundancy == null)
                {
                    redundancy = pool.getRawRaidType();
                }
            }
            StoragePool storagePool = storage.getStoragePools().get(storagePoolKey);
            if (storagePool == null)
            {
                // No pool is created for a faulted RAID group (see isRaidGroupAStoragePool), so a
                // missing pool for a faulted group is expected and the LUN is skipped; any other
                // missing pool throws.
                boolean raidGroupFaulted = isRAIDGroupStoragePoolFaulted(clariionInstance, storagePoolKey, raidGroupKey);
                if (raidGroupFaulted)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("skipping LUN '" + lun.getInternalLUNNumber() + "', " +
                                "resides on unhealthy Storage pool " + storagePoolKey
                        );
                    }
                    continue;
                }
                String msg = "Unknown Storage pool " + storagePoolKey + " for LUN " + lun.getInternalLUNNumber() + " (" + lun.getName() + ")";
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg, null);
            }
            Volume volume = storage.createVolume(lun.getInternalLUNNumber(), storagePool);
            volume.setLabel(lun.getName());

            // update the Volume device identifier
            final String formattedUid = translateLUNuidToVolumeUUID(lun.getUid());
            setDeviceIdentifier(volume, formattedUid);
            volume.setUuid(translateLUNuidToVolumeUUID(lun.getUid()));

            volume.getCapacity().setRedundancy(redundancy);
            volume.setType("Volume");
            markAutoTierPolicy(clariionInstance, storage, lun, volume);
            // For a reserved-pool snapshot, the volume takes the source's capacity and a local
            // synchronization from source to snapshot is added. The source volume may not exist
            // yet in iteration order, in which case only the snapshot is flagged.
            if (useReservedLunPool)
            {
                capacity = sourceLUN.getCapacity();
                Volume sourceVolume = storage.getVolumes().findByName(sourceLUN.getInternalLUNNumber());
                updateSnapshotAttributesAndSynchronization(storage, sourceLUN.getInternalLUNNumber(), sourceVolume, sourceLUN.getCapacity(), volume);
            }
            else if (raidGroupName != null)
            {
                volume.setDiskGroup(raidGroupName);
                // The RAID group is looked up again by a key rebuilt from the group name and is
                // expected to exist, since its pool was found above.
                ClariionRaidGroup.RaidGroupKey rgKey = new ClariionRaidGroup.RaidGroupKey(clariionInstance.getKey(),raidGroupName);
                ClariionRaidGroup raidGroup = clariionInstance.getRaidGroups().get(rgKey);
                volume.setDiskType(getDiskType(raidGroup.getDiskKeys(), clariionInstance));
            }
            // Only synchronizations created before this point count, i.e. snapshots processed
            // earlier in this loop; clone synchronizations are created later in createClones.
            if (isSynchronizationSourceVolume(storage, volume.getName()))
            {
                volume.setReplicaSource(true);
            }
            // This runs after updateSnapshotAttributes, so a snapshot's used capacity is
            // overwritten with the snapshot LUN's own capacity instead of the zero set there.
            volume.getCapacity().setCapacity(capacity);
            if (usedCapacity != null)
            {
                volume.getCapacity().setUsedCapacity(usedCapacity);
            }
            // Added last, after full configuration, so later iterations find it by name when it is
            // a snapshot source.
            storage.getVolumes().add(volume);
        }
    }

    /**
     * Returns true only for a RAID_GROUP pool whose RAID group is known and faulted; thin and
     * reserved pool keys and unknown groups give false. The type check comes first, so a null
     * raidGroupKey for a thin LUN is never looked up.
     */
    private boolean isRAIDGroupStoragePoolFaulted(ClariionInstance clariionInstance, StoragePool.StoragePoolKey poolKey, ClariionRaidGroup.RaidGroupKey raidGroupKey)
    {
        if (!poolKey.getType().equals(StoragePool.StoragePoolType.RAID_GROUP))
        {
            return false;
        }
        else
        {
            ClariionRaidGroup raidGroup = clariionInstance.getRaidGroups().get(raidGroupKey);
            if (raidGroup == null)
            {
                return false;
            }
            else
            {
                return raidGroup.isFaulted();
            }
        }
    }

    /**
     * Linear scan over all local synchronizations for one whose source name equals the given
     * volume name.
     */
    private boolean isSynchronizationSourceVolume(Storage storage, String sourceVolumeName)
    {
        for (StorageSynchronization sync : storage.getLocalStorageSynchronizations().values())
        {
            if (sourceVolumeName.equals(sync.getSource()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a snapshot volume per active snap host, named by the snap host, in the reserved
     * pool. The host's target key must resolve to a LUN; when that LUN already carries a reason to
     * skip (set by skipVolume or by the reserved-pool step), the host is skipped.
     */
    private void createSnapshotVolumesFromSnapHosts(Storage storage, ClariionInstance clariionInstance) throws SchemaException
    {
        for (ClariionSnapHost snapHost : clariionInstance.getSnapHosts().values())
        {
            if (snapHost.isInactive())
                continue;
            ClariionBaseLUN.LUNKey targetKey = snapHost.getTargetKey();
            ClariionBaseLUN sourceLUN = clariionInstance.getAllLuns().get(targetKey);
            if (sourceLUN.getReasonToSkip() != null)
            {
                logger.warn("skipping Snapview host '" + snapHost.getName() + "'. " +
                        "The source LUN  ('" + sourceLUN.getName() + "') is not reported"

                );
                continue;
            }
            StoragePool storagePool = storage.getStoragePools().get(getReservedStoragePoolKey(storage, clariionInstance));
            Volume snapshotVolume = storage.createVolume(snapHost.getName(), storagePool);
            // find up original volume for snaphost
            BaseVolume.VolumeKey volumeKey = new BaseVolume.VolumeKey(storage.getKey(), targetKey.getLunNumber());
            Volume sourceVolume = storage.getVolumes().get(volumeKey);
            // The snapshot is added before the synchronization is created so that the local
            // synchronization refers to a registered volume.
            storage.getVolumes().add(snapshotVolume);
            updateSnapshotAttributesAndSynchronization(storage, targetKey.getLunNumber(), sourceVolume, sourceVolume.getCapacity().getCapacity(), snapshotVolume);
        }
    }

    private void updateSnapshotAttributesAndSynchronization(Storage storage, String sourceVolumeName, Volume sourceVolume, Capacity sourceCapacity, Volume snapshotVolume) throws SchemaException
    {
        // Attributes first, then a synchronous local synchronization from the source name to the
        // snapshot name.
        updateSnapshotAttributes(sourceVolume, sourceCapacity, snapshotVolume);
        createSnapshotLocalSynchronization(storage, sourceVolumeName, snapshotVolume);
    }

    /**
     * Flags the source as replica source when present and the snapshot as replica target; the type
     * gains a ",Snapshot" suffix, so an untyped volume becomes "Volume,Snapshot". Capacity is the
     * source capacity and used starts at zero.
     */
    private void updateSnapshotAttributes(Volume sourceVolume, Capacity sourceCapacity, Volume snapshotVolume) throws SchemaException
    {
        if (sourceVolume != null)
        {
            sourceVolume.setReplicaSource(true);
        }
        snapshotVolume.setReplicaTarget(true);
        if (snapshotVolume.getType() == null)
            snapshotVolume.setType("Volume");
        snapshotVolume.setType(snapshotVolume.getType() + ",Snapshot");
        snapshotVolume.setSnapshot(true);
        snapshotVolume.getCapacity().setCapacity(sourceCapacity);
        snapshotVolume.getCapacity().setUsedCapacity(Capacity.create());
    }

    /**
     * The synchronization is keyed by source and target names; when that key is already present,
     * the new object is neither added nor given a mode, so a snapshot reached twice gets one
     * synchronization.
     */
    private void createSnapshotLocalSynchronization(Storage storage, String sourceVolumeName, Volume snapshotVolume) throws SchemaException
    {
        LocalStorageSynchronization sync = storage.createLocalStorageSynchronization(sourceVolumeName, snapshotVolume.getName());
        if (!storage.getLocalStorageSynchronizations().containsKey(sync.getKey()))
        {
            storage.getLocalStorageSynchronizations().add(sync);
            sync.setModeEnum(StorageSynchronizationMode.SYNCHRONOUS);
        }
    }

    /**
     * Must produce the same name and type as the pool created in
     * createStoragePoolFromReservedLunPool, or lookups by this key return null.
     */
    private StoragePool.StoragePoolKey getReservedStoragePoolKey(Storage storage, ClariionInstance clariionInstance)
    {
        return new StoragePool.StoragePoolKey(clariionInstance.getReservedLUNPool().getName(), StoragePool.StoragePoolType.RESERVED, storage.getKey());
    }

    /**
     * Resolves a snapshot's source in order: the LUN snapshot map, then a snap host with the same
     * name, then a reserved snapshot with the same name. Example: a LUN named "snap1" absent from
     * the map but matching a snap host targeting LUN 12 yields LUN 12's key. Returns null when the
     * name is null or nothing matches.
     */
    private static ClariionBaseLUN.LUNKey getSnapshotSourceKey(ClariionBaseLUN snapshotLUN, ClariionInstance clariionInstance)
    {
        ClariionBaseLUN sourceLUN = clariionInstance.getLunSnapshotMap().get(snapshotLUN.getKey());
        if (sourceLUN != null)
            return sourceLUN.getKey();

        // count on names matching
        String snapShotName = snapshotLUN.getName();
        if (snapShotName == null)
        {
            return null;
        }

        // if it's a SnapViewHost type
        ClariionSnapHost.SnapHostKey snapHostKey = new ClariionSnapHost.SnapHostKey(clariionInstance.getKey(), snapShotName);
        ClariionSnapHost snapHost = clariionInstance.getSnapHosts().get(snapHostKey);
        if (snapHost != null)
        {
            return snapHost.getTargetKey();
        }

        // if it's a ClariionReservedSnapShot
        ClariionReservedSnapShot.SnapShotKey reservedSnapshotKey = new ClariionReservedSnapShot.SnapShotKey(clariionInstance.getKey(), snapShotName);
        ClariionReservedSnapShot reservedSnapShot = clariionInstance.getReservedSnapshots().get(reservedSnapshotKey);
        if (reservedSnapShot != null)
        {
            return reservedSnapShot.getTargetKey();
        }

        return null;
    }

    /**
     * Disks without a type are ignored. The first typed disk sets the type; the first differing
     * one returns "mixed" at once. Example: SAS, untyped, SAS gives SAS; SAS then FC gives
     * "mixed". An empty set or all-untyped disks give null. Every key must resolve to a disk.
     */
    private String getDiskType(Set<ClariionDisk.DiskKey> diskKeys, ClariionInstance clariionInstance)
    {
        String diskType = null;
        for (ClariionDisk.DiskKey diskKey : diskKeys)
        {
            ClariionDisk disk = clariionInstance.getDisks().get(diskKey);
            if (disk.getType() == null)
            {
                continue;
            }
            if (diskType == null)
                diskType = disk.getType();
            else if (!diskType.equals(disk.getType()))
                return "mixed";
        }
        return diskType;
    }

    /**
     * The storage is keyed by the array serial number; the manage URL is the manage IP with an
     * http scheme, the display IP comes from a separate field, and active-active support is set to
     * false.
     */
    private Storage createAndAddStorage(StorageRoot storageSchemaRoot, ClariionInstance clariionInstance) throws SchemaException
    {
        Storage storage = storageSchemaRoot.createStorage(clariionInstance.getSerialNumber());
        storageSchemaRoot.getStorages().add(storage);

        storageSchemaRoot.getInfo().setCommunicationMethod("Navishpere cli", clariionInstance.getAgentRevision(), null);
        storage.setManageURL("http://" + clariionInstance.getManageIp());
        storage.setDisplayIP(clariionInstance.getIp());
        storage.setManufacturer("EMC");
        storage.setFamily("CLARiiON");
        storage.setModel(clariionInstance.getModel());
        storage.setSerialNumber(clariionInstance.getSerialNumber());
        storage.setName(clariionInstance.getName());
        storage.setMicrocodeVersion(clariionInstance.getFirmware());
        storage.setSupportActiveActive(false);
        return storage;
    }

    /**
     * Creates one controller for the whole array, lazily from the node UID of the first port
     * found, and attaches every port of every storage processor to it. Port names combine the
     * processor name and index, e.g. "SP A Port: 0". Only DISABLED is mapped to a port status;
     * other statuses leave the default.
     */
    private void createAndAddControllersAndPorts(Storage storage, ClariionInstance clariionInstance) throws DataSourceErrorException, SchemaException
    {
        Controller controllerNode = null;
        for (ClariionStorageProcessor sp : clariionInstance.getStorageProcessors().values())
        {
            for (ClariionPort portInfo : sp.getPorts().values())
            {
                if (controllerNode == null)
                {
                    controllerNode = storage.createController(portInfo.getNodeUID());
                    storage.getControllers().add(controllerNode);
                    controllerNode.setName("");
                    controllerNode.setIP("");
                    controllerNode.setManufacturer("EMC");
                }

                StoragePort portNode = controllerNode.createPort(portInfo.getPortUID());
                controllerNode.getPorts().add(portNode);
                portNode.setName("SP " + sp.getName() + " Port: " + portInfo.getIndex());
                portNode.setController("SP " + sp.getName());
                portNode.setPortNumber(portInfo.getIndex());
                portNode.setUnknownConnectivity(true);
                String status = portInfo.getStatus();
                if ("DISABLED".equals(status))
                {
                    portNode.setPortStatus(Port.Status.DISABLED);
                }
            }
        }
        // The error fires only when no storage processor reported a port.
        if (controllerNode == null)
        {
            // The cast assumes the package configuration is a ClariionConfiguration; its IP goes
            // into the error detail with the array's name, revisions, model and serial number.
            ClariionConfiguration config = (ClariionConfiguration) PackageContext.getPackage().getConfiguration();
            // Not supported - no storage ports
            final EnhancedErrorDetail enhancedErrorDetail = new EnhancedErrorDetail("unsupported.html", config.getIP(), "Unsupported Configuration - No Fibre Channel Ports"); //$NON-NLS-1$
            enhancedErrorDetail.addParam("ip", config.getIP()); //$NON-NLS-1$
            enhancedErrorDetail.addParam("name", clariionInstance.getName()); //$NON-NLS-1$
            enhancedErrorDetail.addParam("agent.rev", clariionInstance.getAgentRevision()); //$NON-NLS-1$
            enhancedErrorDetail.addParam("revision", clariionInstance.getFirmware()); //$NON-NLS-1$
            enhancedErrorDetail.addParam("model", clariionInstance.getModel()); //$NON-NLS-1$
            enhancedErrorDetail.addParam("serial.number", clariionInstance.getSerialNumber()); //$NON-NLS-1$
            String msg = "The device is not supported. It is not configured with any Fibre Channel ports.";
            throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, enhancedErrorDetail);
        }

    }

    /**
     * Creates a schema disk for each disk in good state, so disks in other states are neither
     * created nor counted. Hot spares with zero capacity are dropped. Raw capacity sums every
     * created disk including spares. Example: three 600 GB disks, one in a hot-spare RAID group,
     * give raw 1800 GB and spare 600 GB.
     */
    private StorageCapacity createAndAddDisks(Storage storage, ClariionInstance clariionInstance) throws SchemaException, DataSourceErrorException
    {
        StorageCapacity storageCapacity = new StorageCapacity();
        Set<ClariionRaidType> raidTypes = new HashSet<>();
        for (ClariionDisk clariionDisk : clariionInstance.getDisks().values())
        {
            if (!clariionDisk.isStateGood())
            {
                continue;
            }

            // Hot-spare status comes from the type of the disk's RAID group, not from the disk's
            // own state.
            boolean isHotSpare = isHotSpare(clariionDisk, clariionInstance);
            if (isHotSpare && (clariionDisk.getCapacity().value(Capacity.Unit.BYTE) == 0))
                continue;
            String idAndName = clariionDisk.getName();
            // The disk name serves as both ID and name; addDiskRefsToPool builds its references
            // the same way, so pool references resolve to these disks.
            Disk disk = storage.createDisk(idAndName, idAndName);
            storage.getDisks().add(disk);
            disk.setModel(clariionDisk.getModelNumber());
            disk.setVendor(clariionDisk.getVendor());
            disk.setSerialNumber(clariionDisk.getSerialNumber());
            disk.setLocation(clariionDisk.getLocation());
            disk.setCapacity(clariionDisk.getCapacity());
            // Role is set from the disk state first; a disk in a hot-spare RAID group then has it
            // overwritten with SPARE below.
            setRole(clariionDisk, disk);
            setStatus(clariionDisk, disk);
            setType(clariionDisk, disk);

            if (clariionDisk.getRaidGroupKey() != null)
            {
                disk.setGroup(clariionDisk.getRaidGroupKey().getId());
                if (isHotSpare)
                {
                    disk.setDiskRoleEnum(Disk.DiskRole.SPARE);
                    disk.setRole(Disk.DiskRole.SPARE.toString());
                    storageCapacity.spareRawCapacity.add(disk.getCapacity());
                }
            }

            storageCapacity.rawCapacity.add(disk.getCapacity());
        }
        return storageCapacity;
    }

    /**
     * Maps drive types into disk-type families: every flash and SSD variant becomes SSD, SAS and
     * NL_SAS both become SAS, FC, ATA and SATA2 map directly. Any other type, or a null type,
     * leaves the disk's type unset.
     */
    private void setType(ClariionDisk clariionDisk, Disk disk)
    {
        if (clariionDisk.getType() != null)
        {
            ClariionDisk.DriveType type = ClariionDisk.getDriveType(clariionDisk.getType());
            switch (type)
            {
                case FC:
                    disk.setType(Disk.DiskType.FC.toString());
                    disk.setDiskTypeEnum(Disk.DiskType.FC);
                    break;

                case FC_SSD:
                case SATA_FLASH:
                case SAS_FLASH:
                case SAS_FLASH_VP:
                case SAS_FLASH_2:
                case SAS_FLASH_3:
                case SATA2_SSD:
                    disk.setType(Disk.DiskType.SSD.toString());
                    disk.setDiskTypeEnum(Disk.DiskType.SSD);
                    break;
                case ATA:
                    disk.setType(Disk.DiskType.ATA.toString());
                    disk.setDiskTypeEnum(Disk.DiskType.ATA);
                    break;
                case SATA2:
                    disk.setType(Disk.DiskType.SATA2.toString());
                    disk.setDiskTypeEnum(Disk.DiskType.SATA2);
                    break;
                case SAS:
                case NL_SAS:
                    disk.setType(Disk.DiskType.SAS.toString());
                    disk.setDiskTypeEnum(Disk.DiskType.SAS);
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * The status text is the state's name, or empty when there is no state; the enum comes from
     * figureOutDiskStatus.
     */
    private void setStatus(ClariionDisk clariionDisk, Disk disk)
    {
        disk.setStatus(clariionDisk.getState() != null ? clariionDisk.getState().toString() : "");
        disk.setStatusEnum(figureOutDiskStatus(clariionDisk));
    }

    /**
     * When the state gives no role (null state), the disk's role stays unset.
     */
    private void setRole(ClariionDisk clariionDisk, Disk disk)
    {
        Disk.DiskRole role = figureOutDiskRole(clariionDisk);
        if (role != null)
        {
            disk.setRole(role.toString());
            disk.setDiskRoleEnum(role);
        }
    }

    private boolean isHotSpare(ClariionDisk clariionDisk, ClariionInstance clariionInstance)
    {
        if ((clariionDisk.getRaidGroupKey()) != null)
        {
            ClariionRaidType raidGroupType = getRaidGroupType(clariionInstance, clariionDisk);
            if (ClariionRaidType.HOTSPARE == raidGroupType)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the disk's RAID group key does not resolve, which isHotSpare treats as not
     * a spare.
     */
    private ClariionRaidType getRaidGroupType(ClariionInstance clariionInstance, ClariionDisk clariionDisk)
    {
        ClariionRaidGroup raidGroup = clariionInstance.getRaidGroups().get(clariionDisk.getRaidGroupKey());
        return raidGroup != null ? raidGroup.getRaidType() : null;
    }

    /**
     * FAILED maps to FAULTY, ENABLED to DATA, UNBOUND to UNALLOCATED and both hot-spare states to
     * SPARE. A disk copying to a hot spare is SPARE when its RAID group is a hot-spare group, DATA
     * when it is in another RAID group or a thin pool, and otherwise falls through to OTHER.
     */
    private Disk.DiskRole figureOutDiskRole(ClariionDisk disk)
    {
        // Divide the disks by their state, to decide whether the disk is DATA or OTHER.
        ClariionDisk.DriveState state = disk.getState();

        // Unsupported
        if (state == null)
        {
            return null;
        }

        switch (state)
        {
            case FAILED:
                return Disk.DiskRole.FAULTY;
            case ENABLED:
                return Disk.DiskRole.DATA;
            case UNBOUND:
                return Disk.DiskRole.UNALLOCATED;
            case HOT_SPARE:
            case HOT_SPARE_READY:
                return Disk.DiskRole.SPARE;

            // MAY or may NOT be allocated
            case COPYING_TO_HOT_SPARE:
                if (disk.getRaidGroupKey() != null)
                {
                    // The disk's parent is used as the instance for the RAID group lookup.
                    ClariionRaidType raidGroupType = getRaidGroupType(disk.getParent(), disk);
                    return ClariionRaidType.HOTSPARE == raidGroupType ? Disk.DiskRole.SPARE : Disk.DiskRole.DATA;
                }
                else if (disk.getThinPoolKey() != null)
                {
                    return Disk.DiskRole.DATA;
                }
                break;
                // OTHER - covers all the other states.
        }
        return Disk.DiskRole.OTHER;
    }

    /**
     * Null state and any state not listed give OTHER; the ready, power, binding and expanding
     * states all count as NORMAL.
     */
    private Disk.DiskStatus figureOutDiskStatus(ClariionDisk disk)
    {
        ClariionDisk.DriveState state = disk.getState();
        // Unsupported
        if (state == null)
        {
            return Disk.DiskStatus.OTHER;
        }

        switch (state)
        {
            case FAILED:
                return Disk.DiskStatus.FAILED;
            case ENABLED:
            case UNBOUND:
            case HOT_SPARE:
            case HOT_SPARE_READY:
            case READY:
            case BINDING:
            case POWERING_UP:
            case REDUCED_POWER:
            case LOW_POWER:
            case FULL_POWER:
            case EXPANDING:
                return Disk.DiskStatus.NORMAL;
            case COPYING_TO_HOT_SPARE:
                return Disk.DiskStatus.COPYING;
            case REBUILDING:
                return Disk.DiskStatus.RECONSTRUCTING;
        }

        return Disk.DiskStatus.OTHER;
    }

    // pools must be created BEFORE volumes, because volumes reference them
    private void createStoragePools(Storage storage, ClariionInstance clariionInstance) throws SchemaException, DataSourceErrorException
    {
        // The reserved LUN pool comes after the RAID-group and thin pools because it moves
        // capacity out of those pools; the cache pool is independent of the others.
        createStoragePoolsFromRaidGroups(storage, clariionInstance);
        createStoragePoolsFromThinProvisionStoragePools(storage, clariionInstance);
        createStoragePoolFromReservedLunPool(storage, clariionInstance);
        createStoragePoolFromFastCache(storage, clariionInstance);
    }

    /**
     * Without cache disks no pool is created; otherwise a reserved-type pool with a fixed name is
     * filled by populateStoragePool like the other pools.
     */
    private void createStoragePoolFromFastCache(Storage storage, ClariionInstance clariionInstance) throws SchemaException, DataSourceErrorException
    {
        ClariionFastCache fastCache = clariionInstance.getFastCache();
        // the Fast Cache is not always present
        if (fastCache.getDiskKeys().isEmpty())
            return;
        StoragePool fastCachePool = storage.createReservedStoragePool("FAST Cache");
        storage.getStoragePools().add(fastCachePool);
        populateStoragePool(fastCache, fastCachePool);
    }

    /**
     * For each reserved LUN that is not faulted, the LUN's capacity is moved out of its home pool
     * (RAID group or thin pool) into a new reserved pool. updateStoragePool subtracts it from the
     * home pool and accumulates total and raw capacity, and the home pools' disks are collected
     * for the new pool's disk references.
     */
    private void createStoragePoolFromReservedLunPool(Storage storage, ClariionInstance clariionInstance) throws SchemaException
    {
        ClariionReservedLUNPool reservedLunPool = clariionInstance.getReservedLUNPool();
        Set<ClariionBaseLUN.LUNKey> lunKeys = reservedLunPool.getLUNKeys();
        if (lunKeys.isEmpty())
            return;
        Map<String, Capacity> modifiedStoragePoolCapacities = new TreeMap<String, Capacity>();
        Set<ClariionDisk.DiskKey> diskKeys = new HashSet<ClariionDisk.DiskKey>();
        Set<String> raidTypes = new TreeSet<String>();
        Capacity totalLUNCapacity = Capacity.create();
        Capacity rawCapacity = Capacity.create();

        for (ClariionBaseLUN.LUNKey lunKey : lunKeys)
        {
            ClariionBaseLUN lun = clariionInstance.getAllLuns().get(lunKey);
            if (lun.isFaulted())
            {
                // The reason is recorded on the LUN, so later checks of getReasonToSkip, such as
                // the snap host and clone steps, also see it as not reported.
                lun.setReasonToSkip("The LUN is faulted.");
                if (logger.isDebugEnabled())
                    logger.debug("Ignoring faulted LUN " + lun.getName());
                continue;
            }

            switch (lun.getType())
            {
                case TRADITIONAL:
                    // A traditional LUN is checked against thin pools first; only when no thin
                    // pool contains it is its RAID group used, which must then exist.
                    ClariionThinPool pool = clariionInstance.getThinPools().getPoolWithLUN(lun.getKey());
                    if (pool != null)
                    {
                        raidTypes.add(pool.getRawRaidType());
                        diskKeys.addAll(updateStoragePool(storage, pool, totalLUNCapacity, rawCapacity, lun, modifiedStoragePoolCapacities));
                    }
                    else
                    {
                        ClariionRaidGroup raidGroup = clariionInstance.getRaidGroups().get(lun.getRaidGroupKey());
                        raidTypes.add(raidGroup.getRawRaidType());
                        diskKeys.addAll(updateStoragePool(storage, raidGroup, totalLUNCapacity, rawCapacity, (ClariionLUN) lun, modifiedStoragePoolCapacities));
                    }
                    break;
                case META:
                    ClariionMetaLUN metaLun = (ClariionMetaLUN) lun;
                    // A meta LUN is accounted per member, each member through its own RAID group.
                    for (ClariionBaseLUN.LUNKey memberKey : metaLun.getMemberLUNKeys())
                    {
                        ClariionLUN memberLUN = clariionInstance.getTraditionalLUNS().get(memberKey);
                        ClariionRaidGroup memberRaidGroup = clariionInstance.getRaidGroups().get(memberLUN.getRaidGroupKey());
                        raidTypes.add(memberRaidGroup.getRawRaidType());
                        diskKeys.addAll(updateStoragePool(storage, memberRaidGroup, totalLUNCapacity, rawCapacity, memberLUN, modifiedStoragePoolCapacities));
                    }
                    break;

                case THIN:
                    ClariionThinPool thinPool = clariionInstance.getThinPools().get((((ClariionThinLUN) lun).getThinPoolKey()));

                    raidTypes.add(thinPool.getRawRaidType());
                    diskKeys.addAll(updateStoragePool(storage, thinPool, totalLUNCapacity, rawCapacity, lun, modifiedStoragePoolCapacities));
                    break;
            }
        }
        if (logger.isDebugEnabled())
        {
            String logPrefix = clariionInstance.getParent().getLogPrefix();
            logger.debug(logPrefix + " STORAGE POOLS MODIFIED FOR RESERVED LUN POOL");
            for (Map.Entry<String, Capacity> entry : modifiedStoragePoolCapacities.entrySet())
            {
                logger.debug(logPrefix + "  " + entry.getKey() + ": " + entry.getValue());
            }
        }
        // Raw stays zero when every LUN was faulted, or when no LUN's home RAID-group pool exists,
        // since that overload skips the accounting; in both cases no reserved pool is created.
        if (rawCapacity.value(Capacity.Unit.BYTE) == 0)
        {
            if (logger.isDebugEnabled())
            {
                String logPrefix = clariionInstance.getParent().getLogPrefix();
                logger.debug(logPrefix + " Reserved LUN Pool not created because all LUNs are faulted");
            }
            return;
        }
        StoragePool sp = storage.createReservedStoragePool(reservedLunPool.getName());
        storage.getStoragePools().add(sp);
        sp.setIncludeInDwhCapacity(true);
        sp.getCapacity().setRedundancy(Util.asList(raidTypes));
        // Disk references come from the home pools' disks, so the reserved pool references disks
        // shared with those pools.
        addDiskRefsToPool(sp, clariionInstance, diskKeys);

        sp.getCapacity().setTotalAllocated(totalLUNCapacity);
        // When the LUN total exceeds the pool's reported total, snapshot allocation is capped at
        // the reported total and the excess is counted as other allocated and other used. Example:
        // LUNs of 120 GB against a reported 100 GB give 100 GB snapshot-allocated and 20 GB other,
        // with total used starting at 20 GB. A null reported total takes the else branch.
        if (reservedLunPool.getTotalCapacity() != null && totalLUNCapacity.compareTo(reservedLunPool.getTotalCapacity()) > 0)
        {
            sp.getCapacity().setSnapshotAllocated(reservedLunPool.getTotalCapacity());
            sp.getCapacity().setTotalUsed(Capacity.create());
            Capacity otherCapacity = Capacity.create(totalLUNCapacity);
            otherCapacity.substract(reservedLunPool.getTotalCapacity());
            addPoolOtherAllocatedCapacity(sp.getCapacity(), otherCapacity);
            addPoolOtherUsedCapacity(sp.getCapacity(), otherCapacity);
            sp.getCapacity().getTotalUsed().add(otherCapacity);
        }
        else
        {
            sp.getCapacity().setSnapshotAllocated(totalLUNCapacity);
            sp.getCapacity().setTotalUsed(Capacity.create());
        }
        // The reported used capacity, when known, counts as snapshot used and is added to total
        // used.
        Capacity usedCapacity = reservedLunPool.getUsedCapacity();
        if(usedCapacity!=null){
            sp.getCapacity().setSnapshotUsed(usedCapacity);
            sp.getCapacity().getTotalUsed().add(usedCapacity);
        }
        // Raw over usable, e.g. 150 GB raw estimated for 100 GB of LUNs gives 1.5; with no LUN
        // capacity the ratio stays 1.0.
        float rawToUsableRatio = 1.0f;
        float totalBytes = totalLUNCapacity.value(Capacity.Unit.BYTE);
        if (totalBytes > 0.0f)
        {
            float rawBytes = rawCapacity.value(Capacity.Unit.BYTE);
            rawToUsableRatio = rawBytes / totalBytes;
        }
        sp.getCapacity().setRawToUsableRatio(rawToUsableRatio);
    }

    /**
     * When the RAID group has no pool, for example because it is faulted, no capacity is moved or
     * counted, but its disks are still returned for the reserved pool's disk references.
     */
    private Set<ClariionDisk.DiskKey> updateStoragePool(Storage storage, ClariionRaidGroup raidGroup, Capacity totalCapacity, Capacity rawCapacity, ClariionLUN lun, Map<String, Capacity> modifiedStoragePoolCapacities)
    {
        StoragePool.StoragePoolKey spKey = new StoragePool.StoragePoolKey(raidGroup.getRaidGroupID(), StoragePool.StoragePoolType.RAID_GROUP, storage.getKey());
        StoragePool sp = storage.getStoragePools().get(spKey);
        if (sp != null)
        {
            updateStoragePool(sp, totalCapacity, rawCapacity, lun, modifiedStoragePoolCapacities);
        }
        return raidGroup.getDiskKeys();
    }

    /**
     * The thin pool's schema pool is expected to exist; it is passed straight to
     * updateStoragePool.
     */
    private Set<ClariionDisk.DiskKey> updateStoragePool(Storage storage, ClariionThinPool thinPool, Capacity totalCapacity, Capacity rawCapacity, ClariionBaseLUN lun, Map<String, Capacity> modifiedStoragePoolCapacities)
    {
        StoragePool.StoragePoolKey spKey = new StoragePool.StoragePoolKey(thinPool.getName(), StoragePool.StoragePoolType.THIN_PROVISIONING, storage.getKey());
        StoragePool sp = storage.getStoragePools().get(spKey);
        updateStoragePool(sp, totalCapacity, rawCapacity, lun, modifiedStoragePoolCapacities);
        return thinPool.getDiskKeys();
    }

    /**
     * Estimates the LUN's raw size with the home pool's raw-to-usable ratio, truncated to whole
     * bytes; e.g. a 10 GB LUN in a pool with ratio 1.25 adds 12.5 GB raw. The LUN's capacity is
     * then subtracted from the pool's allocated, used, data-allocated and data-used values, each
     * clamped to zero when smaller, and recorded per pool name for the debug log.
     */
    private void updateStoragePool(StoragePool sp, Capacity totalCapacity, Capacity rawCapacity, ClariionBaseLUN lun, Map<String, Capacity> modifiedStoragePoolCapacities)
    {
        long lunTotalBytes = lun.getCapacity().value(Capacity.Unit.BYTE);
        float rawToUsableRatio = sp.getCapacity().getRawToUsableRatio();
        long lunRawBytes = (long) (lunTotalBytes * rawToUsableRatio);
        totalCapacity.add(lun.getCapacity());
        rawCapacity.add(Capacity.create(lunRawBytes, Capacity.Unit.BYTE));
        StoragePoolCapacity spCapacity = sp.getCapacity();
        Capacity lunCapacity = lun.getCapacity();
        if (spCapacity.getTotalAllocated().value(Capacity.Unit.BYTE) < lunCapacity.value(Capacity.Unit.BYTE))
        {
            spCapacity.setTotalAllocated(Capacity.create(0, Capacity.Unit.BYTE));
        }
        else
        {
            spCapacity.getTotalAllocated().substract(lunCapacity);
        }
        if (spCapacity.getTotalUsed().value(Capacity.Unit.BYTE) < lunCapacity.value(Capacity.Unit.BYTE))
        {
            spCapacity.setTotalUsed(Capacity.create(0, Capacity.Unit.BYTE));
        }
        else
        {
            sp.getCapacity().getTotalUsed().substract(lun.getCapacity());
        }

        // Data-allocated and data-used are only adjusted when the pool has them set.
        if (spCapacity.getDataAllocated() != null)
        {
            if (spCapacity.getDataAllocated().value(Capacity.Unit.BYTE) < lunCapacity.value(Capacity.Unit.BYTE))
            {
                spCapacity.setDataAllocated(Capacity.create(0, Capacity.Unit.BYTE));
            }
            else
            {
                spCapacity.getDataAllocated().substract(lunCapacity);
            }
        }
        if (spCapacity.getDataUsed() != null)
        {
            if (spCapacity.getDataUsed().value(Capacity.Unit.BYTE) < lunCapacity.value(Capacity.Unit.BYTE))
            {
                spCapacity.setDataUsed(Capacity.create(0, Capacity.Unit.BYTE));
            }
            else
            {
                spCapacity.getDataUsed().substract(lunCapacity);
            }
        }
        // The log map is keyed by pool name only, so a RAID-group pool and a thin pool with the
        // same name share one entry.
        Capacity modifiedCapacity = modifiedStoragePoolCapacities.get(sp.getName());
        if (modifiedCapacity == null)
        {
            modifiedCapacity = Capacity.create();
            modifiedStoragePoolCapacities.put(sp.getName(), modifiedCapacity);
        }
        modifiedCapacity.add(lun.getCapacity());
    }

    /**
     * Creates a RAID pool for each eligible RAID group. Used capacity is logical minus free, zero
     * when free exceeds logical, and capped at the allocated value set by populateStoragePool.
     * Example: logical 900 GB and free 300 GB give 600 GB used; if allocated is 500 GB, used is
     * 500 GB.
     */
    private void createStoragePoolsFromRaidGroups(Storage storage, ClariionInstance clariionInstance) throws SchemaException, DataSourceErrorException
    {
        ClariionRaidGroups raidGroups = clariionInstance.getRaidGroups();
        for (ClariionRaidGroup raidGroup : raidGroups.values())
        {
            if (!isRaidGroupAStoragePool(raidGroup))
            {
                continue;
            }
            StoragePool sp = storage.createRAID(raidGroup.getRaidGroupID());
            populateStoragePool(raidGroup, sp);
            storage.getStoragePools().add(sp);
            sp.setIncludeInDwhCapacity(true);
            /*
             * Pool used capacity needs to be also calculated.
             * pool LogicalCapacity is the storage pool used capacity.
             * pool FreeCapacity is the unused storage pool usable capacity
             */
            if (raidGroup.getLogicalCapacity() != null)
            {
                long reportedLogicalBytes = raidGroup.getLogicalCapacity().value(Capacity.Unit.BYTE);
                if (reportedLogicalBytes > 0)
                {
                    // Free capacity is expected to be present whenever a positive logical capacity
                    // is reported.
                    long freeBytes = raidGroup.getFreeCapacity().value(Capacity.Unit.BYTE);
                    // if the LogicalCapacity is lower than free capacity
                    // the used capacity is reported as 0
                    long usedBytes = (freeBytes > reportedLogicalBytes) ? 0 : reportedLogicalBytes - freeBytes;
                    long allocatedBytes = sp.getCapacity().getTotalAllocated().value(Capacity.Unit.BYTE);
                    sp.getCapacity().setTotalUsed(Capacity.create(Math.min(usedBytes, allocatedBytes), Capacity.Unit.BYTE));
                }
            }
        }
    }

    /**
     * Every thin pool becomes a schema pool with no eligibility filter. Used is the pool's
     * consumed capacity, capped at the allocated value from populateStoragePool, with a warning
     * when the cap applies.
     */
    private void createStoragePoolsFromThinProvisionStoragePools(Storage storage, ClariionInstance clariionInstance) throws SchemaException, DataSourceErrorException
    {
        ClariionThinPools thinPools = clariionInstance.getThinPools();
        for (ClariionThinPool thinPool : thinPools.values())
        {
            StoragePool sp = storage.createThinProvisionedStoragePool(thinPool.getName());
            populateStoragePool(thinPool, sp);
            storage.getStoragePools().add(sp);
            // There maybe a case in which total used exceeds total allocated capacity.So need to handle it here.
            if (sp.getCapacity().getTotalAllocated().value(Capacity.Unit.BYTE) >= thinPool.getConsumedCapacity().value(Capacity.Unit.BYTE))
            {
                sp.getCapacity().setTotalUsed(thinPool.getConsumedCapacity());
            }
            else
            {
                logger.warn(PackageContext.getLogPrefix() + " Total used capacity exceeds total allocated capacity for storage pool:" + '\'' + sp.getName() + '\'' + "."
                        + "Total used capacity=" + thinPool.getConsumedCapacity().toStringKB() + "." + "Total Allocated capacity=" + sp.getCapacity().getTotalAllocated().toStringKB());
                sp.getCapacity().setTotalUsed(sp.getCapacity().getTotalAllocated());
            }
        }
    }

    /**
     * Sets status and redundancy, adds references to good disks and derives the raw-to-usable
     * ratio from their sum and the logical capacity. Raw smaller than logical throws
     * INCONSISTENT_DATA. Example: four 1 TB disks with 3 TB logical give a ratio of about 1.333
     * and about 3 TB allocated.
     */
    private void populateStoragePool(ClariionStoragePool clariionStoragePool, StoragePool sp) throws DataSourceErrorException
    {

        sp.setStatus(clariionStoragePool.getStatus());
        String raidType = ClariionRaidType.getDisplayValue(clariionStoragePool.getRaidType());
        sp.getCapacity().setRedundancy(raidType);

        Capacity totalDiskRawCapacity = addDiskRefsToPool(sp, clariionStoragePool.getClariionInstance(), clariionStoragePool.getDiskKeys());
        float rawBytes = totalDiskRawCapacity.value(Capacity.Unit.BYTE);
        // A missing logical capacity counts as zero, which selects a ratio of 1.0 below.
        float usableBytes = clariionStoragePool.getLogicalCapacity() != null ? clariionStoragePool.getLogicalCapacity().value(Capacity.Unit.BYTE) : 0.0f;
        float rawToUsableRatio = 0;
        if ((rawBytes != 0.0f) && (usableBytes != 0.0f))
        {
            if (rawBytes < usableBytes)
            {
                StringBuilder msgBuff = new StringBuilder();
                if (clariionStoragePool instanceof ClariionRaidGroup)
                    msgBuff.append("RAID group ");
                else
                    msgBuff.append("Pool ");
                msgBuff.append(clariionStoragePool.getName()).append(" has a larger logical capacity (").append(Capacity.create((long) usableBytes, Capacity.Unit.BYTE).value(Capacity.Unit.MB_1024))
                        .append(" MB) than the sum of its disks (").append(Capacity.create((long) rawBytes, Capacity.Unit.BYTE).value(Capacity.Unit.MB_1024)).append(" MB).");
                String msg = msgBuff.toString();
                throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INCONSISTENT_DATA, msg, msg);
            }
            else
            {
                rawToUsableRatio = rawBytes / usableBytes;
            }
        }
        else
            rawToUsableRatio = 1.0f;
        // When both values are non-zero this gives back the logical capacity, to float precision
        // since bytes are held in floats; when either is zero it gives the raw disk total.
        long allocatedBytes = (long) (rawBytes / rawToUsableRatio);
        sp.getCapacity().setTotalAllocated(Capacity.create(allocatedBytes, Capacity.Unit.BYTE));
        sp.getCapacity().setRawToUsableRatio(rawToUsableRatio);
    }

    /**
     * Skips disks not in good state, matching createAndAddDisks, so references only point at disks
     * that were created. Returns the summed capacity of the referenced disks, which callers use as
     * raw capacity.
     */
    private Capacity addDiskRefsToPool(StoragePool sp, ClariionInstance clariionInstance, Set<ClariionDisk.DiskKey> diskKeys)
    {
        Capacity totalDiskCapacity = Capacity.create();
        for (ClariionDisk.DiskKey clariionDiskKey : diskKeys)
        {
            String name = clariionDiskKey.getName();
            ClariionDisk clariionDisk = clariionInstance.getDisks().get(clariionDiskKey);
            if (!clariionDisk.isStateGood())
            {
                if (logger.isDebugEnabled())
                {

                    logger.debug(clariionInstance.getParent().getLogPrefix() + " - skipping disk '" + name + "' (in state: " + clariionDisk.getState() + ") for storage pool: " + sp.getName());
                }
                continue;
            }
            sp.getDiskRefs().add(new Disk.DiskKey(name, name));
            totalDiskCapacity.add(clariionDisk.getCapacity());
        }
        return totalDiskCapacity;
    }

    /**
     * Faulted, defragmenting, hot-spare and unknown-type RAID groups, and groups without disks,
     * get no pool; their LUNs are then skipped or rejected by the volume steps.
     */
    public static boolean isRaidGroupAStoragePool(ClariionRaidGroup raidGroup)
    {
        if (raidGroup == null)
            return false;
        if (raidGroup.isFaulted())
            return false;
        if (raidGroup.isDefragmenting())
            return false;
        switch (raidGroup.getRaidType())
        {
            case HOTSPARE:
            case UNKNOWN:
                return false;
        }

        Set<ClariionDisk.DiskKey> diskKeys =  raidGroup.getDiskKeys();
        if (diskKeys.isEmpty())
        {
            return false;
        }
        return true;
    }

    /**
     * Checks run in order: hot spares and reserved-pool LUNs are never volumes; a LUN with a
     * resolvable snapshot source is a volume even when private; otherwise private LUNs are
     * excluded.
     */
    public static boolean isLunAVolume(ClariionBaseLUN lun, ClariionInstance clariionInstance)
    {
        if (lun == null)
            return false;
        if (lun.isHotSpare())
            return false;

        if (clariionInstance.getReservedLUNPool().containsLUNKey(lun.getKey()))
            return false;
        if (getSnapshotSourceKey(lun, clariionInstance) != null)
            return true;
        if (lun.isPrivate())
            return false;
        return true;
    }

    public static boolean isLunAVolume(ClariionLUN lun, ClariionInstance clariionInstance)
    {
        // Members of a meta LUN are excluded because they appear as members of the meta volume.
        // Callers whose argument's static type is ClariionLUN resolve to this overload.
        return lun.getMetaLUNKey() == null && isLunAVolume((ClariionBaseLUN) lun, clariionInstance);
    }

    /**
     * Registers one host alias per HBA with the HBA's host name, WWN and IP.
     */
    private void createWWNAliases(StorageRoot storageSchemaRoot, ClariionInstance clariionInstance) throws SchemaException
    {
        for (ClariionHBA hba : clariionInstance.getHBAs().values())
        {
            WWNAlias hostAlias = storageSchemaRoot.createStorageHostAlias(hba.getHostName(), hba.getWWN());
            storageSchemaRoot.getWWNAliases().add(hostAlias);
            hostAlias.setIP(hba.getIP());
        }

    }

    private void updateVolumeMasksAndMaps(Storage storage, ClariionInstance clariionInstance) throws SchemaException, DataSourceErrorException
    {

        ClariionStorageProcessors storageProcessors = clariionInstance.getStorageProcessors();
        // Keyed by upper-cased name, so processors whose names differ only by case share one entry
        // and the last one wins.
        Map<String, ClariionStorageProcessor> spMap = new TreeMap<>();
        for (ClariionStorageProcessor clariionStorageProcessor : storageProcessors.values())
        {
            // ensure that case is ignored
            spMap.put(clariionStorageProcessor.getName().toUpperCase(), clariionStorageProcessor);
        }

        for (ClariionStorageGroup storageGroup : clariionInstance.getStorageGroups().values())
        {
            // find the properties of the volume mask
            Map<String, Set<String>> storagePortToHbaPorts = new HashMap<>();
            for (ClariionStorageGroup.SGHBAInfoAtom sghbaInfo : storageGroup.getSgInfoList())
            {
                ClariionStorageProcessor sp = spMap.get(sghbaInfo.getStorageProcessorName().toUpperCase());
                if (sp != null)
                {
                    ClariionPort.PortKey portKey = new ClariionPort.PortKey(sp.getKey(), sghbaInfo.getStorageProcessorPort());
                    ClariionPort port = sp.getPorts().get(portKey);
                    if (port != null)
                    {
                        // it is possible that some ports (e.g. ports that are down) will
                        // not be reported - so we should ignore those ports (im case
                        // the storage node id missing)
                        String portWwn = port.getPortUID();
                        Set<String> hbaPorts = storagePortToHbaPorts.get(portWwn);
                        if (hbaPorts == null)
                        {
                            hbaPorts = new HashSet<>();
                            storagePortToHbaPorts.put(portWwn, hbaPorts);
                        }
                        hbaPorts.add(sghbaInfo.getHbaPortWWN());
                    }
                }
            }

            for (Map.Entry<Long, Long> hluAluEntry : storageGroup.getHluAluMap().entrySet())
            {
                // Array LUN numbers become strings to match volume names, which are internal LUN
                // numbers; e.g. ALU 17 looks up volume "17".
                String actualLUNName = String.valueOf(hluAluEntry.getValue());
                Volume volume = storage.getVolumes().findByName(actualLUNName);
                if (volume == null)
                {

                    // A skipped LUN is passed over silently; this call also adds its name to
                    // skippedVolumeNames.
                    if (skipVolume(clariionInstance, actualLUNName))
                        continue;
                    // we always skip "special" LUNs - usually indicates that we are
                    // in a trespass state
                    if (storageGroup.isSpecial())
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug(clariionInstance.getParent().getLogPrefix() + " - storage group " + storageGroup.getName() +
                                    " unknown volume in HLU/ALU mapping: " + hluAluEntry.getKey().intValue() + ':' + actualLUNName
                            );
                        }
                        continue;
                    }
                    logger.warn(clariionInstance.getParent().getLogPrefix() + " - Storage Group " + storageGroup.getName() +
                            " references LUN " + actualLUNName + ", but it does not exist."
                    );
                    continue;
                }

                // One map per storage port carrying the host LUN number, and one mask per
                // storage-port and HBA-port pair.
                createVolumeMap(storageGroup, hluAluEntry.getKey().intValue(), volume, storagePortToHbaPorts);
                createVolumeMasks(storageGroup, volume, storagePortToHbaPorts);
            }

            for (Map.Entry<Long, String> hluSluEntry : storageGroup.getHluSluMap().entrySet())
            {
                // Snapshot entries hold names rather than numbers, so snap host volumes, which are
                // named after their snap host, are found directly.
                String snapshotLUN = hluSluEntry.getValue();
                Volume volume = storage.getVolumes().findByName(snapshotLUN);
                if (volume == null)
                {
                    ClariionSnapHost.SnapHostKey snapHostKey = new ClariionSnapHost.SnapHostKey(clariionInstance.getKey(), snapshotLUN);
                    ClariionSnapHost snapHost = clariionInstance.getSnapHosts().get(snapHostKey);
                    // Inactive snap hosts get no volume in createSnapshotVolumesFromSnapHosts, so
                    // their entries are passed over without a warning.
                    if ((snapHost != null) && snapHost.isInactive())
                        continue;
                    String msg = "Storage Group " + storageGroup.getName() + " references snapshot " + snapshotLUN + ", but it does not exist.";
                    logger.warn(msg);

                    // for now we will just keep this as a warning - we will
                    // not create the mapping.
                    continue;
                }

                createVolumeMap(storageGroup, hluSluEntry.getKey().intValue(), volume, storagePortToHbaPorts);
                createVolumeMasks(storageGroup, volume, storagePortToHbaPorts);
            }

        }
    }

    /**
     * Decides whether a LUN is left out, caching the reason on the LUN. Priority: LUN faulted, LUN
     * expanding, RAID group faulted, RAID group defragmenting. A meta with no members, or with any
     * skipped member, is skipped; a snapshot whose source is skipped is skipped. Each true result
     * adds the name to skippedVolumeNames, and a warning is logged only when a reason is first
     * set.
     */
    private boolean skipVolume(ClariionInstance clariionInstance, String lunName)
    {

        ClariionBaseLUN.LUNKey lunKey = new ClariionBaseLUN.LUNKey(clariionInstance.getKey(), lunName);
        ClariionBaseLUN lun = clariionInstance.getAllLuns().get(lunKey);
        // check if the LUN itself should be skipped
        if (lun != null)
        {
            // A reason set earlier, for example on a faulted reserved LUN, is kept and not logged
            // again.
            boolean hadReason = lun.getReasonToSkip() != null;
            if (lun.getReasonToSkip() == null)
            {
                if (lun.isFaulted())
                {
                    lun.setReasonToSkip("The LUN is faulted.");
                }
                else if (lun.getState() == ClariionBaseLUN.State.EXPANDING)
                {
                    lun.setReasonToSkip("The LUN is expanding.");
                }
                else if ((lun.getRaidGroupKey() != null))
                {
                    ClariionRaidGroup raidGroup = clariionInstance.getRaidGroups().get(lun.getRaidGroupKey());
                    if (raidGroup != null)
                    {
                        if (raidGroup.isFaulted())
                            lun.setReasonToSkip("The RAID Group is faulted.");
                        else if (raidGroup.isDefragmenting())
                            lun.setReasonToSkip("The RAID Group is defragmenting.");
                    }
                }
            }
            if (lun.getReasonToSkip() != null)
            {
                if (!hadReason)
                {
                    logger.warn("skipping LUN '" + lun.getName() + "'. " + lun.getReasonToSkip());
                }
                skippedVolumeNames.add(lunName);
                return true;
            }
        }

        // check if this is a META LUN with a faulted member
        ClariionBaseLUN.LUNKey metaLunKey = new ClariionBaseLUN.LUNKey(clariionInstance.getKey(), lunName);
        ClariionMetaLUN metaLun = clariionInstance.getMetaLUNS().get(metaLunKey);
        if (metaLun != null)
        {
            Set<String> faultedMembers = new TreeSet<>();
            if(metaLun.getMemberLUNKeys().size() == 0)
            {
                metaLun.setReasonToSkip("META LUN doesn't contain any members.");
                logger.warn("skipping META LUN '" + metaLun.getName() + "'. " + metaLun.getReasonToSkip());
                skippedVolumeNames.add(lunName);
                return true;
            }
            for (ClariionBaseLUN.LUNKey memberKey : metaLun.getMemberLUNKeys())
            {
                ClariionLUN memberLUN = clariionInstance.getTraditionalLUNS().get(memberKey);
                // Recurses per member, so skipped members are also recorded in skippedVolumeNames.
                if (skipVolume(clariionInstance, memberLUN.getInternalLUNNumber()))
                {
                    faultedMembers.add(memberLUN.getName());
                }
            }
            // Names come out sorted from the TreeSet, e.g. "Member LUNs 'a', 'b' are not
            // reported."; the trailing ", " is removed before " are".
            if (faultedMembers.size() > 0)
            {
                StringBuilder builder = new StringBuilder();
                if (faultedMembers.size() == 1)
                {
                    builder.append("Member LUN '");
                    builder.append(faultedMembers.iterator().next());
                    builder.append("' is");
                }
                else
                {
                    builder.append("Member LUNs ");
                    for (String memberName : faultedMembers)
                    {
                        builder.append("'").append(memberName).append("'");
                        builder.append(", ");
                    }
                    builder.delete(builder.length() - 2, builder.length());
                    builder.append(" are");
                }
                builder.append(" not reported.");
                // The reason is overwritten either way, but the warning is logged only if no
                // reason was set before.
                boolean logWarnings = metaLun.getReasonToSkip() == null;
                metaLun.setReasonToSkip(builder.toString());
                if (logWarnings)
                    logger.warn("skipping META LUN '" + metaLun.getName() + "'. " + metaLun.getReasonToSkip());
                skippedVolumeNames.add(lunName);
                return true;
            }

        }

        // check if the source LUN should be skipped
        ClariionBaseLUN sourceLUN = clariionInstance.getLunSnapshotMap().get(lunKey);
        if (sourceLUN != null)
        {
            boolean sourceFaulted =  skipVolume(clariionInstance, sourceLUN.getInternalLUNNumber());
            if(sourceFaulted){
                if (lun != null)
                {
                    boolean logWarnings = lun.getReasonToSkip() == null;
                    lun.setReasonToSkip("The source LUN ('" + sourceLUN.getName() + "') is not reported.");
                    if (logWarnings)
                    {
                        logger.warn("skipping snapshot LUN '" + lun.getName() + "'. " + lun.getReasonToSkip());
                    }

                    skippedVolumeNames.add(lunName);
                    return true;
                }
                // Reached only when the name is missing from the all-LUNs map but present as a
                // meta LUN.
                if(metaLun!=null){
                    boolean logWarnings = metaLun.getReasonToSkip() == null;
                    metaLun.setReasonToSkip("The source META LUN is not reported.");
                    if (logWarnings)
                    {
                        logger.warn("skipping snapshot LUN '" + metaLun.getName() + "'. " + metaLun.getReasonToSkip());
                    }
                    skippedVolumeNames.add(lunName);
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Every storage port is paired with every HBA port that reaches it; e.g. one port reached by
     * three HBAs gives three masks, all typed FC and named by the storage group.
     */
    private void createVolumeMasks(ClariionStorageGroup storageGroup, Volume volume, Map<String, Set<String>> storagePortToHbaPorts) throws SchemaException
    {
        for (Map.Entry<String, Set<String>> entry : storagePortToHbaPorts.entrySet())
        {
            String portWwn = entry.getKey();
            for (String hbaPortWwn : entry.getValue())
            {
                VolumeMask mask = volume.createVolumeMask(portWwn, hbaPortWwn, storageGroup.getName());
                volume.getMasks().add(mask);
                // TODO add iSCSI to SL
                mask.setType(Volume.MapMaskType.FC);
            }
        }
    }

    /**
     * One map per storage port, each carrying the host LUN number; a group with no reachable ports
     * gets a single map with a null port.
     */
    private void createVolumeMap(ClariionStorageGroup storageGroup, int hostLUN, Volume volume, Map<String, Set<String>> storagePortToHbaPorts) throws SchemaException
    {

        if (storagePortToHbaPorts.size() == 0)
        {
            // apparently some storage groups are stand-alone servers
            // without access to fc ports, but with access to volumes?
            // not sure if this is possible, but if it is, CS needs
            // the information
            createVolumeMapInternal(null, storageGroup, hostLUN, volume);
        }
        else
        {
            for (String portWwn : storagePortToHbaPorts.keySet())
            {
                createVolumeMapInternal(portWwn, storageGroup, hostLUN, volume);
            }
        }
    }

    private void createVolumeMapInternal(String portWwn, ClariionStorageGroup storageGroup, int hostLUN, Volume volume) throws SchemaException
    {
        // The map is keyed by port WWN and storage group name and typed FC, with the host LUN as
        // its only LUN.
        VolumeMap map = volume.createVolumeMap(portWwn, storageGroup.getName());
        volume.getMaps().add(map);
        map.getLUNs().add((long) hostLUN);
        map.setType(Volume.MapMaskType.FC);
    }

    /**
     * For every source LUN of a clone group and every clone LUN in it, marks the clone volume as
     * replica target with a ",Clone" suffix and adds its capacity to the clone total. A clone
     * volume missing for a reason other than skipVolume throws INCONSISTENT_DATA. When the source
     * is not reported, the clone stays counted but no synchronization is created.
     */
    private void createClones(Storage storage, ClariionInstance clariionInstance) throws SchemaException, DataSourceErrorException
    {
        for (ClariionCloneGroup cloneGroup : clariionInstance.getCloneGroups().values())
        {
            for (ClariionBaseLUN.LUNKey sourceKey : cloneGroup.getSourceLunKeys())
            {
                for (ClariionClone clone : cloneGroup.getClones().values())
                {
                    for (ClariionBaseLUN.LUNKey cloneKey : clone.getCloneLunKeys())
                    {
                        // find up original volume for clone
                        Volume cloneVolume = storage.getVolumes().findByName(cloneKey.getLunNumber());
                        if (cloneVolume == null)
                        {
                            if (skippedVolumeNames.contains(cloneKey.getLunNumber()))
                                continue;
                            String error = "Cannot find clone volume " + cloneKey.getLunNumber();
                            throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, error, error);
                        }
                        cloneVolume.setReplicaTarget(true);
                        cloneVolume.setType(cloneVolume.getType() + ",Clone");
                        // Added before the source check, so the clone efficiency includes clones
                        // whose source was skipped.
                        totalRawCloneCapacity.add(cloneVolume.getCapacity().getCapacity());
                        ClariionBaseLUN sourceLUN = clariionInstance.getAllLuns().get(sourceKey);
                        if (sourceLUN.getReasonToSkip() != null)
                        {
                            logger.warn("skipping local storage synchronization for clone volume '" + cloneKey.getLunNumber() + "'. " +
                                    "The source LUN ('" + sourceLUN.getName() + "') is not reported"
                            );
                            continue;
                        }
                        // The source volume must exist by name here, since its flag is set
                        // directly.
                        Volume sourceVolume = storage.getVolumes().findByName(sourceKey.getLunNumber());
                        sourceVolume.setReplicaSource(true);
                        LocalStorageSynchronization sync = storage.createLocalStorageSynchronization(sourceKey.getLunNumber(), cloneKey.getLunNumber());
                        storage.getLocalStorageSynchronizations().add(sync);
                        // The raw condition text is kept as the mode; any condition containing
                        // "fracture" in any case, e.g. "Administratively Fractured", maps to COPY,
                        // everything else including null to SYNCHRONOUS.
                        String condition = clone.getCondition();
                        sync.setMode(condition);
                        if (condition != null && condition.toLowerCase().contains("fracture"))
                        {
                            sync.setModeEnum(StorageSynchronizationMode.COPY);
                        }
                        else
                        {
                            sync.setModeEnum(StorageSynchronizationMode.SYNCHRONOUS);
                        }

                    }
                }
            }
        }
    }

    /**
     * Builds remote synchronizations for mirror pairs involving this array. Serial numbers and
     * volume names of both sides are resolved locally or through the identify session, with
     * results cached in the maps declared here; in simulation the caches are preloaded from
     * recordings. Each pair marks a local volume, creates a synchronization with its mode, and
     * adds protocol endpoints and a network pipe once each. The caches are written to the
     * recording handler at the end.
     */
    private void createMirrors(RecordingsHandler recordingsHandler, Storage storage, ClariionInstance clariionInstance, IdentifySessionEjbHttpClient identifySession) throws DataSourceErrorException, SchemaException
    {

        ClariionMirrors mirrors = clariionInstance.getMirrors();

        if (mirrors.isEmpty())
        {
            return;
        }

        boolean mirrorAsync = false;
        boolean mirrorSync = false;
        // for cases where the mirror info is unknown
        SoftwarePackage.SoftwarePackageKey asyncKey = new SoftwarePackage.SoftwarePackageKey(clariionInstance.getKey(), "-MirrorView/A");
        SoftwarePackage.SoftwarePackageKey syncKey = new SoftwarePackage.SoftwarePackageKey(clariionInstance.getKey(), "-MirrorView/S");
        // Active states of the two packages serve only as the fallback for the mode when the
        // secondary image does not say whether it is synchronous.
        SoftwarePackage asyncPackage = clariionInstance.getSoftwarePackages().get(asyncKey);
        SoftwarePackage syncPackage = clariionInstance.getSoftwarePackages().get(syncKey);

        if (asyncPackage != null)
        {
            mirrorAsync = asyncPackage.isActiveState();
        }
        if (syncPackage != null)
        {
            mirrorSync = syncPackage.isActiveState();
        }

        Set<String> uniqueNetworkPipes = new HashSet<>();
        Set<String> uniqueProtocolEndPoints = new HashSet<>();
        Map<String, String> queriedStorages = new HashMap<>();
        Map<String, Map<String, String>> storageWWNToVolumeMap = new HashMap<>();

        if (recordingsHandler.isSimulating())
        {
            // Preloads storage UID to serial entries, then one volume map per non-empty UID, so
            // the translate methods find their answers in the caches without a session.
            loadInformationFromFile(queriedStorages, recordingsHandler.getRecordingFileForFileName("queriedStorage"));

            for (String wwn : queriedStorages.keySet())
            {
                if (StringUtils.isNotEmpty(wwn))
                {
                    Map<String, String> volumeMap = new HashMap<>();
                    loadInformationFromFile(volumeMap, recordingsHandler.getRecordingFileForFileName(queriedStorages.get(wwn) + "_volumeUIDs"));
                    storageWWNToVolumeMap.put(wwn, volumeMap);
                }
            }
        }

        for (ClariionMirror primaryMirror : mirrors.values())
        {
            for (ClariionMirror.MirrorKey secondaryMirrorKey : primaryMirror.getSecondaryKeyRefs())
            {
                // The secondary key is expected to resolve within the same mirror collection.
                ClariionMirror secondaryMirror = mirrors.get(secondaryMirrorKey);

                // Pairs in which neither side is on this array are ignored.
                if (!primaryMirror.getStorageUID().equals(clariionInstance.getStorageUid()) &&
                        !secondaryMirror.getStorageUID().equals(clariionInstance.getStorageUid()))
                {
                    continue;
                }

                String primaryMirrorStorageSerialNumber = translateStorageWWNtoSerialNumber(primaryMirror, clariionInstance, identifySession, queriedStorages);
                String secondaryMirrorStorageSerialNumber = translateStorageWWNtoSerialNumber(secondaryMirror, clariionInstance, identifySession, queriedStorages);
                String primaryVolumeName = translateUIDtoVolumeName(clariionInstance, primaryMirror, identifySession, storageWWNToVolumeMap, queriedStorages);
                String secondaryVolumeName = translateUIDtoVolumeName(clariionInstance, secondaryMirror, identifySession, storageWWNToVolumeMap, queriedStorages);

                if (logger.isDebugEnabled())
                {
                    logger.debug(clariionInstance.getParent().getLogPrefix() + " - mirror " + primaryMirror.getName() + " primary sn: " + primaryMirrorStorageSerialNumber + ", secondary sn: "
                            + secondaryMirrorStorageSerialNumber + ", primary volume: " + primaryVolumeName + ", secondary volume: " + secondaryVolumeName);
                }

                // A pair is dropped when any side cannot be resolved, or when both sides resolve
                // to the same serial number.
                if (primaryMirrorStorageSerialNumber == null ||
                        secondaryMirrorStorageSerialNumber == null ||
                        primaryVolumeName == null ||
                        secondaryVolumeName == null ||
                        primaryMirrorStorageSerialNumber.equals(secondaryMirrorStorageSerialNumber))
                {
                    continue;
                }

                // The primary volume is tried first; when it exists locally the secondary is not
                // looked at, so mirror capacity only accumulates for local secondary images.
                Volume volume = storage.getVolumes().findByName(primaryVolumeName);
                if (volume != null)
                {
                    // The suffix check keeps a volume in several pairs from receiving the suffix
                    // more than once.
                    if (!volume.getType().endsWith(",Mirror Primary Image"))
                        volume.setType(volume.getType() + ",Mirror Primary Image");
                    volume.setReplicaSource(true);
                }
                else
                {
                    volume = storage.getVolumes().findByName(secondaryVolumeName);
                    if (volume != null)
                    {
                        if (!volume.getType().endsWith(",Mirror Secondary Image"))
                            volume.setType(volume.getType() + ",Mirror Secondary Image");
                        totalRawMirrorCapacity.add(volume.getCapacity().getCapacity());

                        volume.setReplicaTarget(true);
                    }
                    else
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug(clariionInstance.getParent().getLogPrefix() + " - mirror " + primaryMirror.getName() + " - neither the primary or secondary volumes exist");
                        }
                        continue; // no point in continuing
                    }
                }

                RemoteStorageSynchronization storageSynchronization = storage.createRemoteStorageSynchronization(primaryMirrorStorageSerialNumber, primaryVolumeName, secondaryMirrorStorageSerialNumber,
                        secondaryVolumeName);
                storage.getRemoteStorageSynchronizations().add(storageSynchronization);
                String imageCondition = secondaryMirror.getImageCondition();
                storageSynchronization.setMode(imageCondition);
                // Mode priority: a fractured image condition gives COPY, then the image's own
                // synchronous flag, then the package fallback when exactly one package is active.
                // With both or neither active and no flag, the mode enum is left unset.
                if (imageCondition != null && imageCondition.toLowerCase().contains("fracture"))
                {
                    storageSynchronization.setModeEnum(StorageSynchronizationMode.COPY);
                }
                else if (Boolean.TRUE.equals(secondaryMirror.isSynchronous()))
                {
                    storageSynchronization.setModeEnum(StorageSynchronizationMode.SYNCHRONOUS);
                }
                else if (Boolean.FALSE.equals(secondaryMirror.isSynchronous()))
                {
                    storageSynchronization.setModeEnum(StorageSynchronizationMode.ASYNCHRONOUS);
                }
                else if (mirrorAsync && !mirrorSync)
                {
                    storageSynchronization.setModeEnum(StorageSynchronizationMode.ASYNCHRONOUS);
                }
                else if (!mirrorAsync && mirrorSync)
                {
                    storageSynchronization.setModeEnum(StorageSynchronizationMode.SYNCHRONOUS);
                }

                // protocol end points on local storage
                String localProtocolEndPointID = clariionInstance.getSerialNumber();
                ProtocolEndPointRef protocolEndPointRef = storageSynchronization.createProtocolEndPointRef(localProtocolEndPointID);
                storageSynchronization.getProtocolEndPointRefs().add(protocolEndPointRef);

                if (!uniqueProtocolEndPoints.contains(localProtocolEndPointID))
                {
                    // Created once per run; the name is taken from the first pair that creates it,
                    // and its WWNs are those of every port on every controller.
                    ProtocolEndPoint protocolEndpoint = storage.createProtocolEndPoint(localProtocolEndPointID, primaryMirror.getName(), clariionInstance.getSerialNumber());
                    storage.getProtocolEndPoints().add(protocolEndpoint);
                    for (Controller controller : storage.getControllers().values())
                    {
                        for (StoragePort controllerPort : controller.getPorts().values())
                        {
                            NetworkPipePortWwn networkPipePortWWN = protocolEndpoint.createNetworkPipePortWwn(controllerPort.getWWN());
                            protocolEndpoint.getNetworkPipePortWWNs().add(networkPipePortWWN);
                        }
                    }
                    uniqueProtocolEndPoints.add(localProtocolEndPointID);
                }

                // True when the primary side is another array, i.e. this array holds the
                // secondary. Example: primary serial X remote and local serial Y give remote X and
                // a pipe from X to Y; otherwise the pipe runs from Y to the secondary.
                boolean localTarget = !primaryMirrorStorageSerialNumber.equals(clariionInstance.getSerialNumber());

                String remoteSerialNumber;
                // protocol end points on remote storage
                // The remote storage WWN is unknown
                if (localTarget)
                {
                    remoteSerialNumber = primaryMirrorStorageSerialNumber;
                }
                else
                {
                    remoteSerialNumber = secondaryMirrorStorageSerialNumber;
                }

                if (!uniqueProtocolEndPoints.contains(remoteSerialNumber))
                {
                    // The remote endpoint gets one empty WWN entry.
                    ProtocolEndPoint protocolEndpoint = storage.createProtocolEndPoint(remoteSerialNumber, primaryMirror.getName(), remoteSerialNumber);
                    NetworkPipePortWwn networkPipePortWWN = protocolEndpoint.createEmptyNetworkPipePortWwn();
                    protocolEndpoint.getNetworkPipePortWWNs().add(networkPipePortWWN);
                    storage.getProtocolEndPoints().add(protocolEndpoint);
                    uniqueProtocolEndPoints.add(remoteSerialNumber);
                }

                // The pipe ID joins local and remote serials, so two pairs with the same arrays
                // share one pipe, created in the direction of the first pair seen.
                String networkPipeId = (localProtocolEndPointID + '-' + remoteSerialNumber);
                if (!uniqueNetworkPipes.contains(networkPipeId))
                {
                    // network pipes
                    NetworkPipe networkPipe = storage.createNetworkPipe(
                            localTarget ? remoteSerialNumber : localProtocolEndPointID,
                            localTarget ? localProtocolEndPointID : remoteSerialNumber);
                    networkPipe.setBiDirectional(false);
                    storage.getNetworkPipes().add(networkPipe);
                    uniqueNetworkPipes.add(networkPipeId);
                }
            }
        }

        // TODO we need to write UNKNOWN WWN and UUID by storage to a file for later execution
        int i = 0;
        // then add remote volume maps to the recording file
        for (Map.Entry<String, Map<String, String>> entry : storageWWNToVolumeMap.entrySet())
        {
            // Storages without a queried value get generated names "remoteServer0",
            // "remoteServer1" and so on, numbered in the map's iteration order.
            String wwn = entry.getKey();
            String name = queriedStorages.get(wwn);
            if (name == null)
                name = "remoteServer" + i++;

            recordingsHandler.addRemoteVolumeUidMapToRecording(name, wwn, entry.getValue());
        }

        // add the queried storage information to the recording as well
        recordingsHandler.addMapToRecording("queriedStorage", queriedStorages);
    }

    /**
     * For this array's own UID, returns its own serial number. Otherwise, with a session and an
     * unseen UID, asks the server once and caches the answer, null included, so each UID is
     * queried at most once. Without a session, or for a UID seen before, the cached value is
     * returned, which in simulation comes from the recording.
     */
    private String translateStorageWWNtoSerialNumber(ClariionMirror mirrorInfo, ClariionInstance storageInfo, IdentifySessionEjbHttpClient identifySession,
                                                     Map<String, String> queriedStorages) throws DataSourceErrorException
    {
        if (mirrorInfo.getStorageUID().equals(storageInfo.getStorageUid()))
        {
            return storageInfo.getSerialNumber();
        }
        else if (identifySession != null && !queriedStorages.containsKey(mirrorInfo.getStorageUID()))
        {
            String storageIP;
            try
            {
                storageIP = identifySession.getStorageIp(mirrorInfo.getStorageUID());
            }
            catch (AcqIdentifyException e)
            {
                // A communication failure with the server aborts the transform as INTERNAL_ERROR.
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Could not communicate with server to find remote storage IP", null);
            }
            queriedStorages.put(mirrorInfo.getStorageUID(), storageIP);
            if (storageIP == null)
            {
                // TODO we need to write UNKNOWN WWN and UUID by storage to a file for later execution
                logger.warn(storageInfo.getParent().getLogPrefix() + " - Could not find remote storage IP for storage " + mirrorInfo.getStorageUID());
            }
            return storageIP;
        }
        else
        {
            return queriedStorages.get(mirrorInfo.getStorageUID());
        }
    }

    /**
     * Returns the volume name for a mirror image. Local images resolve through a UID map rebuilt
     * from all LUNs on every call, giving the internal LUN number or null with a warning. Remote
     * images need a non-null cached serial; their volume identifier to name map is fetched once
     * per storage and cached. A missing server answer or a null cached map throws.
     */
    private String translateUIDtoVolumeName(ClariionInstance clariionInstance, ClariionMirror clariionMirror, IdentifySessionEjbHttpClient identifySession,
                                            Map<String, Map<String, String>> storageWWNToVolumeMap, Map<String, String> queriedStorages) throws DataSourceErrorException
    {
        // TODO: does this need to be cached?
        String storageUID = clariionMirror.getStorageUID();
        String devUID = clariionMirror.getVolumeUID();
        String localStorageUID = clariionInstance.getStorageUid();

        Map<String, ClariionBaseLUN> uidToLunMap = new HashMap<>();
        for (ClariionBaseLUN lun : clariionInstance.getAllLuns().values())
        {
            String uid = lun.getUid();
            // LUNs without a UID are left out; when two LUNs share a UID, the later one in
            // iteration replaces the earlier.
            if (uid != null)
                uidToLunMap.put(uid, lun);
        }

        if (localStorageUID.equals(storageUID))
        {
            ClariionBaseLUN localDev = uidToLunMap.get(devUID);
            if (localDev == null)
            {
                logger.warn("Could not find Volume Name from UID on local machine");
                return null;
            }
            return localDev.getInternalLUNNumber();
        }
        else if (queriedStorages.get(storageUID) == null)
        {
            // A remote storage whose serial lookup produced nothing has no name lookup either,
            // which makes createMirrors drop the pair.
            return null;
        }
        else
        {
            Map<String, String> storageVolumeMap;
            if (!storageWWNToVolumeMap.containsKey(storageUID))
            {
                try
                {
                    storageVolumeMap = identifySession.getVolumeIdentifierToName(storageUID);
                }
                catch (AcqIdentifyException e)
                {
                    throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Could not communicate with server to find local volume names", null);
                }
                if (storageVolumeMap == null)
                {
                    throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Could not find dev information about storage, even though the storage has been queried", null);
                }
                storageWWNToVolumeMap.put(storageUID, storageVolumeMap);
            }
            else
            {
                storageVolumeMap = storageWWNToVolumeMap.get(storageUID);
                if (storageVolumeMap == null)
                {
                    throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Internal data inconsistency", null);
                }
            }

            // May return null when the remote map has no entry for the UID, which also drops the
            // pair in createMirrors.
            return storageVolumeMap.get(devUID);
        }
    }

    /**
     * Adds one efficiency object of each kind in a fixed order. The clone and mirror totals are
     * only complete after createClones and createMirrors, and the reserved-pool efficiency uses
     * the same key as the pool created in createStoragePoolFromReservedLunPool.
     */
    private void createEfficiency(Storage storage, ClariionInstance instance) throws SchemaException, DataSourceErrorException
    {
        storage.getStorageEfficiencies().add(new SpareEfficiency(storage).calculate());
        storage.getStorageEfficiencies().add(new CloneEfficiency(storage, totalRawCloneCapacity).calculate());
        storage.getStorageEfficiencies().add(new MirrorEfficiency(storage, totalRawMirrorCapacity).calculate());
        storage.getStorageEfficiencies().add(new RAID0Efficiency(storage, instance).calculate());
        storage.getStorageEfficiencies().add(new RAID1Efficiency(storage, instance).calculate());
        storage.getStorageEfficiencies().add(new RAID10Efficiency(storage, instance).calculate());
        storage.getStorageEfficiencies().add(new RAID3Efficiency(storage, instance).calculate());
        storage.getStorageEfficiencies().add(new RAID5Efficiency(storage, instance).calculate());
        storage.getStorageEfficiencies().add(new RAID6Efficiency(storage, instance).calculate());
        storage.getStorageEfficiencies().add(new ThinProvisioningEfficiency(storage, instance.getThinPools()).calculate());
        StoragePool.StoragePoolKey reservedPoolKey = getReservedStoragePoolKey(storage, instance);
        storage.getStorageEfficiencies().add(new ReservedLUNsEfficiency(storage, reservedPoolKey).calculate());
        storage.getStorageEfficiencies().add(new FASTCacheEfficiency(storage, instance).calculate());
    }

    private String translateLUNuidToVolumeUUID(String lunUID)
    {
        // Only colons are removed, e.g. "AB:CD:EF" becomes "ABCDEF"; an empty UID gives null, and
        // the UID must be non-null since its length is read.
        String result = null;
        // tr the uid (component1:component2)
        // 60:06:01:60:2D:40:24:00:F6:8A:61:71:F1:A5:E3:11
        if (lunUID.length() > 0)
        {
            result = lunUID.replaceAll(":", "");
        }
        return result;
    }

    /**
     * Reads key=value lines into the map; nothing happens when either argument is null. Blank
     * lines are ignored. StringUtils.split drops empty tokens, so "a==b" stores a to b and "a=b=c"
     * stores a to b. A non-empty line without a second token throws on parts[1]. An IOException
     * ends reading and keeps the entries read so far; the reader and stream are closed on exit.
     */
    private void loadInformationFromFile(Map<String, String> dataMapping, DSInputStream inputStream)
    {
        if ((inputStream != null) && (dataMapping != null))
        {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)))
            {
                String line;

                while ((line = reader.readLine()) != null)
                {
                    if (StringUtils.isNotEmpty(line))
                    {
                        String[] parts = StringUtils.split(line, "=");
                        dataMapping.put(parts[0], parts[1]);
                    }
                }
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Running totals returned by createAndAddDisks and copied onto the storage's capacity in
     * doTransform.
     */
    private static final class StorageCapacity
    {
        /**
         * Includes spare disks, since every created disk is added here.
         */
        public Capacity rawCapacity = Capacity.create();
        public Capacity spareRawCapacity = Capacity.create();
        // failed raw is always left at 0
        public Capacity failedRawCapacity = Capacity.create();
    }

    /*
     * Following section of code creates Storage Processors
     */
    private void createStorageNode(Storage storage, ClariionInstance instance) throws SchemaException, DataSourceErrorException
    {

        // One node per storage processor, keyed by the processor key's string form and listing the
        // WWNs of its ports. Volumes are attached afterwards using the same key form built from
        // each LUN's current owner.
        for (ClariionStorageProcessor sp : instance.getStorageProcessors().values())
        {
            StorageNode storageNode = storage.createNode(sp.getKey().toString(), sp.getName());
            storageNode.setSerialNumber(sp.getSerialNumber());
            storageNode.setManagementIpAddresses(sp.getIP());
            storage.getNodes().add(storageNode);
            for (ClariionPort port : sp.getPorts().values())
            {
                storageNode.getPortKeys().add(new Port.Key(port.getPortUID()));
            }
        }

        for (Volume volume : storage.getVolumes().values())
        {
            String name = volume.getName();
            ClariionBaseLUN.LUNKey lunKey = new ClariionBaseLUN.LUNKey(instance.getKey(), name);
            ClariionBaseLUN lun = instance.getAllLuns().get(lunKey);
            // Volumes without a LUN of the same name, such as snap host volumes named after their
            // host, get no node.
            if (lun == null)
            {
                continue;
            }
            String spName = lun.getCurrentOwner();
            if (spName != null)
            {
                // The owner name is turned into a processor key the same way as the node keys
                // above; an owner that matches no node leaves the volume unattached.
                ClariionStorageProcessor.StorageProcessorKey spKey = new ClariionStorageProcessor.StorageProcessorKey(instance.getKey(), spName);
                StorageNode.StorageNodeKey storegeNodeKey = new StorageNode.StorageNodeKey(spKey.toString(), storage.getKey());
                StorageNode storageNode = storage.getNodes().get(storegeNodeKey);
                if (storageNode == null)
                {
                    continue;
                }
                storageNode.getVolumeKeys().add(volume.getKey());
            }
        }

    }

}
