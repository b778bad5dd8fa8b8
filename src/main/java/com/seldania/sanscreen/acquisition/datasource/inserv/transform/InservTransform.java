package com.seldania.sanscreen.acquisition.datasource.inserv.transform;

import com.seldania.acqutil.Pair;
import com.seldania.sanscreen.acquisition.common.VersionComparator;
import com.seldania.sanscreen.acquisition.datasource.inserv.Inserv3parCliFoundationPackage;
import com.seldania.sanscreen.acquisition.datasource.inserv.builders.InservModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.inserv.builders.Utils;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.AdaptiveOptimizationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.AdaptiveOptimizationTier;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.CPG;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.CPGs;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.FreeCapacity;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.InServ3PARInstance;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.InServ3PARModelRoot;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.InservPort;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.LogicalDisk;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.LogicalDisks;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.Node;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.PhysicalDisk;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.RemoteCopy;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.SpareLogicalDiskChunklet;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.VLUN;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.VirtualVolume;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.VirtualVolumes;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.AutoTierPolicy;
import com.seldania.sanscreen.acquisition.schema.odata2.AutoTierPolicyConstraint;
import com.seldania.sanscreen.acquisition.schema.odata2.BaseVolume;
import com.seldania.sanscreen.acquisition.schema.odata2.Controller;
import com.seldania.sanscreen.acquisition.schema.odata2.DeviceGroup;
import com.seldania.sanscreen.acquisition.schema.odata2.Disk;
import com.seldania.sanscreen.acquisition.schema.odata2.Disks;
import com.seldania.sanscreen.acquisition.schema.odata2.LocalStorageSynchronization;
import com.seldania.sanscreen.acquisition.schema.odata2.Port;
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
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeMap;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeMask;
import com.seldania.sanscreen.acquisition.schema.odata2.WWNAlias;
import com.seldania.sanscreen.acquisition.util.servercache.ServerCache;
import com.seldania.sanscreen.acquisition.util.servercache.ServerStorage;
import com.seldania.util.Capacity;

import static com.seldania.util.Capacity.Unit.BYTE;
import static com.seldania.util.Capacity.Unit.GB_1024;
import static com.seldania.util.Capacity.Unit.MB_1024;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;

/**
 * This class transforms a 3PAR model into a storage model.
 */
public class InservTransform {
    private static final Logger logger = Logger.getLogger(InservModelBuilder.class);

    /**
     * This is both a prefix for matching logical disk names and the name of the admin pool.
     */
    private static final String ADMIN_POOL_NAME = "admin.usr";
    private static final String LOGGING_POOL_NAME = "logging";
    private static final String PRESERVED_POOL_NAME = "preserved.data";

    private final Inserv3parCliFoundationPackage dataSource;

    private String logPrefix;
    private Map<String, ServerStorage> cachedStoragesMap = null;

    /**
     * This holds the admin, logging and preserved logical disk pools by name. It is filled during
     * the logical disk pool step and read when admin volumes are placed.
     */
    final Map<String, LogicalDiskStoragePoolData> logicalDiskStoragePoolMap = new HashMap<>();

    /**
     * Constructor.
     *
     * @param dataSource the 3PAR data source.
     */
    public InservTransform(Inserv3parCliFoundationPackage dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Transforms a 3PAR model into a storage model.
     *
     * @param modelRoot   The 3PAR model.
     * @param storageRoot The storage model.
     * @throws SchemaException never
     */
    public void doTransform(InServ3PARModelRoot modelRoot, StorageRoot storageRoot)
            throws SchemaException, DataSourceErrorException {

        // Set first because later debug messages use it.
        logPrefix = modelRoot.getLogPrefix();

        InServ3PARInstance threeParInstance = modelRoot.get3ParInstance();

        // The order of these steps matters. Disks come first because addDisks only links disk keys
        // that already exist in the storage. Pools come before volumes, which look pools up by
        // key. createStoragePoolsFromLogicalDisks fills logicalDiskStoragePoolMap before
        // createVolumesAndDeviceGroups reads the admin entry. Volume maps must exist before
        // createStorageNodes reads them.
        Storage storage = createAndAddStorage(storageRoot, threeParInstance);

        createAndAddControllersAndPorts(storage, threeParInstance);

        StorageCapacityMB storageCapacity = createAndAddDisks(storage, threeParInstance);
        storage.getCapacity().setRawCapacity(Capacity.create(storageCapacity.rawCapacityMB, MB_1024));
        storage.getCapacity().setSpareRaw(Capacity.create(storageCapacity.spareRawMB, MB_1024));
        storage.getCapacity().setFailedRaw(threeParInstance.getFailedCapacity());

        createStoragePoolsFromCPGs(storage, threeParInstance);
        createStoragePoolsFromLogicalDisks(storage, threeParInstance);
        createStoragePoolsFromFreeChunklets(storage, threeParInstance);

        createVolumesAndDeviceGroups(storage, threeParInstance);

        createVolumeMasksAndMapsAndHostAliases(storageRoot, storage, threeParInstance);

        createTiering(storage, threeParInstance);

        createStorageNodes(storage, threeParInstance);

        createRemoteStorageSynchronizations(storage, threeParInstance);

        // Each pool's raw figure is its allocated capacity times its ratio. For example 2000 MB at
        // 1.5 gives 3000 MB raw. These sums are logged only and never stored.
        if (logger.isDebugEnabled()) {
            Capacity spRawCapacity = Capacity.create();
            Capacity spLogicalCapacity = Capacity.create();
            for (StoragePool sp : storage.getStoragePools()) {
                final long capacityMB = sp.getCapacity().getTotalAllocated().value(MB_1024);
                final float rawMB = capacityMB * sp.getCapacity().getRawToUsableRatio();
                logger.debug(
                        modelRoot.getLogPrefix() + " - " + sp.getName() + ":\t" + capacityMB + "\t" + (long) rawMB);
                spLogicalCapacity.add(Capacity.create(capacityMB, MB_1024));
                spRawCapacity.add(Capacity.create((long) rawMB, MB_1024));
            }
            final long spRawMB = spRawCapacity.value(MB_1024);
            final long spareMB = storage.getCapacity().getSpareRaw().value(MB_1024);
            final long totalMB = spRawMB + spareMB;
            logger.debug(modelRoot.getLogPrefix() + " - serial number: " + threeParInstance.getSerialNumber());
            logger.debug(modelRoot.getLogPrefix() + " - logical sp MB: " + spLogicalCapacity.value(MB_1024));
            logger.debug(modelRoot.getLogPrefix() + " - raw sp MB:     " + spRawMB);
            logger.debug(modelRoot.getLogPrefix() + " - raw spare MB:  " + spareMB);
            logger.debug(modelRoot.getLogPrefix() + " - raw total MB:  " + totalMB);
            logger.debug(modelRoot.getLogPrefix() + " - raw total KB:  " + totalMB * 1024);
            logger.debug(modelRoot.getLogPrefix() + " - device alloc:  " + threeParInstance.getAllocatedCapacity());
        }
    }

    private void createRemoteStorageSynchronizations(Storage storage, InServ3PARInstance threeParInstance)
            throws SchemaException, DataSourceErrorException {

        // If the server storages cannot be loaded, no remote synchronizations are created, and the
        // rest of the transform still completes.
        try {
            filterStorages();
        } catch (FrameworkException e) {
            logger.warn("Failed to load storages from CloudInsights server");
            return;
        }

        for (RemoteCopy remoteCopy : threeParInstance.getRemoteCopies()) {
            String localVVID = remoteCopy.getLocalVirtualVolumeID();
            String targetStorageName = remoteCopy.getTargetStorageName();    //get Target Storage model name
            String localVVName = remoteCopy.getLocalVirtualVolumeName();
            String remoteVVName = remoteCopy.getRemoteVirtualVolumeName();
            ServerStorage remoteStorage = findCache(targetStorageName);
            String groupRole = remoteCopy.getGroupRole().toUpperCase();

            // Remote copies whose target storage is not in the filtered server list are skipped.
            if (remoteStorage == null) {
                continue;
            }

            String remoteVVID = remoteStorage.getIp();

            StorageSynchronization synchronization;
            // The local volume ID is compared with the IP of the remote server storage. A match
            // produces a local synchronization entry, and anything else produces a remote one.
            if (localVVID.equals(remoteVVID)) {
                // For a SECONDARY group the remote volume is the source and the local one the
                // target. Any other role, including an unknown one, makes the local volume the
                // source.
                switch (groupRole) {
                    case "SECONDARY": {
                        synchronization = storage
                                .createLocalStorageSynchronization(remoteVVName, localVVName);
                        break;
                    }
                    default: {
                        synchronization = storage
                                .createLocalStorageSynchronization(localVVName, remoteVVName);
                        break;
                    }
                }
                storage.getLocalStorageSynchronizations().add((LocalStorageSynchronization) synchronization);
            } else {
                switch (groupRole) {
                    case "SECONDARY": {
                        synchronization = storage
                                .createRemoteStorageSynchronization(remoteVVID, remoteVVName, localVVID, localVVName);
                        break;
                    }
                    default: {
                        synchronization = storage
                                .createRemoteStorageSynchronization(localVVID, localVVName, remoteVVID, remoteVVName);
                        break;
                    }
                }
                storage.getRemoteStorageSynchronizations().add((RemoteStorageSynchronization) synchronization);
            }

            synchronization.setMode(remoteCopy.getMode());
            synchronization.setState(remoteCopy.getSyncStatus());
            synchronization.setModeEnum(remoteCopy.getModeEnum());
            synchronization.setStateEnum(remoteCopy.getSyncStatusEnum());
            synchronization.setTechnology("3PAR Remote Copy");
        }
    }

    private void filterStorages() throws FrameworkException {
        final List<ServerStorage> cachedStorages =
                ServerCache.getInstance().getStorages(this.dataSource);

        // A null list becomes an empty map, so findCache returns null and every remote copy is
        // skipped.
        if (Objects.isNull(cachedStorages)) {
            cachedStoragesMap = new HashMap<>();
            return;
        }

        List<ServerStorage> cleanedList = new ArrayList<>(cachedStorages);
        // Only server storages whose family starts with "3par", case-insensitive, can be remote
        // copy targets. A null family is dropped.
        cleanedList.removeIf(storage -> Objects.isNull(storage.getFamily()) ||
                !(storage.getFamily().toLowerCase()).startsWith("3par"));

        // Storages are keyed by name. When two entries share a name, the first one is kept.
        cachedStoragesMap = cleanedList.stream()
                .collect(Collectors.toMap(ServerStorage::getName, storage -> storage, (first, second) -> first));
    }

    /**
     * This depends on filterStorages having run first. Before that the map is null.
     */
    private ServerStorage findCache(String remoteName) {
        return cachedStoragesMap.getOrDefault(remoteName, null);
    }

    /**
     * Create storage pools from the remaining free chunklets, one for each disk type.
     * These never have volumes and have a total allocated capacity equal to the free chunklet capacity.
     *
     * @param storage         the storage model.
     * @param threeParInstance the 3PAR model instance.
     * @throws SchemaException             never.
     * @throws DataSourceErrorException    when the disk type is unknown or the free chunklet space is missing.
     */
    private void createStoragePoolsFromFreeChunklets(Storage storage, InServ3PARInstance threeParInstance)
            throws SchemaException, DataSourceErrorException {
        // Free chunklet data may be missing in simulation, so just return in that case.
        if (PackageContext.isSimulating() && threeParInstance.getFreeCapacities().isEmpty()) {
            return;
        }

        // Create a map of all of the disk types to their disk keys
        Map<PhysicalDisk.DeviceType, Set<Disk.DiskKey>> diskTypeToDiskKeysMap = new HashMap<>();
        for (PhysicalDisk physicalDisk : threeParInstance.getPhysicalDisks()) {
            final PhysicalDisk.DeviceType diskType = physicalDisk.getType();
            Set<Disk.DiskKey> diskKeys = diskTypeToDiskKeysMap.get(diskType);
            if (diskKeys == null) {
                diskKeys = new HashSet<>();
                diskTypeToDiskKeysMap.put(diskType, diskKeys);
            }
            final String diskId = Integer.toString(physicalDisk.getId());
            diskKeys.add(new Disk.DiskKey(diskId, diskId));
        }

        // Map out the used raid types by disk type.
        // We will need this for selecting the correct raid types.
        Map<PhysicalDisk.DeviceType, Map<LogicalDisk.RaidType, Integer>> diskTypeRaidDataUseMap = new TreeMap<>();

        for (LogicalDisk logicalDisk : threeParInstance.getLogicalDisks()) {
            // Logging, snapshot admin, virtual volume and preserved logical disks are left out.
            // The raid choice for free chunklets then reflects only the other data uses.
            switch (logicalDisk.getUse()) {

                case LOGGING:
                case CPG_SNAPSHOT_ADMIN:
                case VIRTUAL_VOLUME:
                case PRESERVED_DATA:
                case FIRST_LOGICAL_DISK_PRESERVED_DATA:
                    // These will be skipped.
                    break;

                default:
                    // A logical disk is counted once per physical disk it spans. Only the key set
                    // of the count map is read below, so the counts themselves do not affect the
                    // result.
                    for (PhysicalDisk.PhysicalDiskKey physicalDiskKey : logicalDisk
                            .getPhysicalDiskKeys()) {
                        final PhysicalDisk pd =
                                threeParInstance.getPhysicalDisks().get(physicalDiskKey);
                        final PhysicalDisk.DeviceType type = pd.getType();
                        Map<LogicalDisk.RaidType, Integer> raidTypeToLogicalDiskCountMap =
                                diskTypeRaidDataUseMap.get(type);
                        if (raidTypeToLogicalDiskCountMap == null) {
                            raidTypeToLogicalDiskCountMap = new TreeMap<>();
                            diskTypeRaidDataUseMap.put(type, raidTypeToLogicalDiskCountMap);
                            raidTypeToLogicalDiskCountMap.put(logicalDisk.getRaidType(), 1);
                        } else {
                            Integer count = raidTypeToLogicalDiskCountMap.get(logicalDisk.getRaidType());
                            if (count == null) {
                                count = 0;
                            }
                            raidTypeToLogicalDiskCountMap.put(logicalDisk.getRaidType(), count + 1);
                        }
                    }
                    break;
            }
        }

        // Make sure there is an entry for each used disk type, if none are used, then this should be an empty map.
        for (final PhysicalDisk.DeviceType deviceType : diskTypeToDiskKeysMap.keySet()) {
            if (!diskTypeRaidDataUseMap.containsKey(deviceType)) {
                diskTypeRaidDataUseMap.put(deviceType, new TreeMap<>());
            }
        }

        // Iterate over the disk types
        for (Map.Entry<PhysicalDisk.DeviceType, Map<LogicalDisk.RaidType, Integer>> entry :
                diskTypeRaidDataUseMap.entrySet()) {
            final PhysicalDisk.DeviceType diskType = entry.getKey();
            final Map<LogicalDisk.RaidType, Integer> raidTypeLogicalDiskCountMap = entry.getValue();
            final Set<LogicalDisk.RaidType> dataRaidTypeUse = raidTypeLogicalDiskCountMap.keySet();

            // Create Storage Pool
            final StoragePool storagePool =
                    storage.createRAID(diskType.toString() + "_FREE_CHUNKLETS_POOL");
            storage.getStoragePools().add(storagePool);
            // Free chunklet pools count toward warehouse capacity, unlike the logical disk pools
            // built in LogicalDiskStoragePoolData.
            storagePool.setIncludeInDwhCapacity(true);

            // Choose a raid type for the pool
            final LogicalDisk.RaidType poolRaidType;
            // A single raid type in use on this disk type is reused as is. Zero or several types
            // use the default for the disk type, and any type other than nearline, fibre channel
            // or SSD raises an error.
            if (dataRaidTypeUse.size() == 1) {
                poolRaidType = dataRaidTypeUse.iterator().next();
            } else {
                switch (diskType) {

                    case NEARLINE:
                        poolRaidType = LogicalDisk.RaidType.RAID_6;
                        break;

                    case FIBRE_CHANNEL:
                    case SSD:
                        poolRaidType = LogicalDisk.RaidType.RAID_10;
                        break;

                    default:
                        throw DataSourceErrorException.createWithoutEnhanced(
                                DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                                "unknown disk type for free chunklet pool:" +
                                        diskType,
                                null
                        );
                }
            }

            // Get the free capacity key
            final FreeCapacity.FreeCapacityKey freeCapacityKey =
                    new FreeCapacity.FreeCapacityKey(threeParInstance.getKey(), diskType, poolRaidType);
            final FreeCapacity freeCapacity = threeParInstance.getFreeCapacities().get(freeCapacityKey);


            if (freeCapacity == null) {
                final String msg = "failed to find free chunklet space for " +
                        diskType + "raid type '" +
                        poolRaidType + "'";

                throw DataSourceErrorException.createWithoutEnhanced(
                        DataSourceErrorType.INTERNAL_ERROR,
                        msg,
                        null
                );
            }

            // Populate the storage pool capacities
            final long rawMb = freeCapacity.getRawFreeMb();
            final long usableMb = freeCapacity.getUsableFreeMb();

            // A usable value of 0 gives a ratio of 1 instead of dividing by zero. For example raw
            // 1200 MB and usable 800 MB give 1.5.
            final float rawToUsableRatio;
            if (usableMb > 0) {
                rawToUsableRatio = (float) rawMb / (float) usableMb;
            } else {
                rawToUsableRatio = 1.0f;
            }

            final Capacity rawCapacity = Capacity.create(rawMb, MB_1024);
            final Capacity allocatedCapacity = Capacity.create(usableMb, MB_1024);

            storagePool.getCapacity().setPhysicalDiskCapacity(rawCapacity);
            storagePool.getCapacity().setTotalAllocated(allocatedCapacity);
            storagePool.getCapacity().setRawToUsableRatio(rawToUsableRatio);
            // These pools carry no volumes, so used capacity is an explicit zero.
            storagePool.getCapacity().setTotalUsed(Capacity.create());
            storagePool.getCapacity().setRedundancy(poolRaidType.toString());

            // Add all of the disks
            storagePool.getDiskRefs().addAll(diskTypeToDiskKeysMap.get(diskType));
        }
    }

    /**
     * Creates the storage component in the storage model.
     *
     * @param storageRoot      the storage model.
     * @param threeParInstance the 3PAR model.
     * @return the storage component.
     * @throws SchemaException never
     */
    private Storage createAndAddStorage(StorageRoot storageRoot, InServ3PARInstance threeParInstance)
            throws SchemaException {
        final Storage storage = storageRoot.createStorage(threeParInstance.getSerialNumber());
        storageRoot.getStorages().add(storage);

        // Without a patch level the version is just the release. Otherwise it is the release, a
        // space and the patch, then trimmed. The same string is used as the communication method
        // version and the microcode version.
        final String threeParFirmwareFullVersion =
                threeParInstance.getPatchLevel() == null ?
                        threeParInstance.getReleaseVersion() :
                        (threeParInstance.getReleaseVersion() + " " + threeParInstance.getPatchLevel());
        final String version = StringUtils.trim(threeParFirmwareFullVersion);
        storageRoot.getInfo().setCommunicationMethod("InForm cli", version, null);
        storage.setDisplayIP(threeParInstance.getIp());
        storage.setManufacturer("HP");
        storage.setFamily("3PAR StoreServ");
        storage.setModel(threeParInstance.getModel());
        storage.setSerialNumber(threeParInstance.getSerialNumber());
        storage.setName(threeParInstance.getName());
        storage.setMicrocodeVersion(version);

        return storage;
    }

    /**
     * Add controllers and ports to storage model.
     *
     * @param storage          the storage model.
     * @param threeParInstance the 3PAR model.
     */
    private void createAndAddControllersAndPorts(Storage storage, InServ3PARInstance threeParInstance)
            throws SchemaException {

        Map<String, List<InservPort>> portByNodeWwn = new HashMap<>();
        for (InservPort port : threeParInstance.getPorts()) {
            String nodeWWN = port.getNodeWWN();
            String portWWN = port.getPortWWN();
            InservPort.PortMode mode = port.getPortMode();

            // Only ports whose node and port WWNs are exactly 16 characters, that are not
            // suspended and that are not disk ports, become controller ports. Ports are grouped by
            // node WWN, with one controller per node.
            if (nodeWWN != null &&
                    nodeWWN.length() == 16 &&
                    portWWN != null &&
                    portWWN.length() == 16 &&
                    !InservPort.PortMode.SUSPENDED.equals(mode) &&
                    !port.getPortType().equals(InservPort.PortType.DISK)) {

                List<InservPort> portInfoByNodeWwn = portByNodeWwn.get(nodeWWN);
                if (portInfoByNodeWwn == null) {
                    portInfoByNodeWwn = new ArrayList<>();
                    portByNodeWwn.put(nodeWWN, portInfoByNodeWwn);
                }
                portInfoByNodeWwn.add(port);
            }
        }

        for (Map.Entry<String, List<InservPort>> entry : portByNodeWwn.entrySet()) {

            Controller controller = storage.createController(Utils.formatWWN(entry.getKey()));
            storage.getControllers().add(controller);

            for (InservPort portInfo : entry.getValue()) {
                StoragePort port = controller.createPort(Utils.formatWWN(portInfo.getPortWWN()));
                controller.getPorts().add(port);

                port.setName(portInfo.getKey().getNodeSlotPort());

                // Maximum rate wins over configured rate. If neither is reported, no speed is set.
                final Integer maxRate = portInfo.getMaxRate();
                if (maxRate != null) {
                    port.setPortSpeedGbps(portInfo.getMaxRate());
                    port.setRawSpeedGigaBits(maxRate);
                } else {
                    if (portInfo.getConfiguredRate() != null) {
                        port.setPortSpeedGbps(portInfo.getConfiguredRate());
                        port.setRawSpeedGigaBits(portInfo.getConfiguredRate());
                    }
                }
            }
        }
    }

    /**
     * @param storage          the storage model.
     * @param threeParInstance the 3PAR model.
     * @throws SchemaException          various errors creating model components.
     */
    private StorageCapacityMB createAndAddDisks(Storage storage, InServ3PARInstance threeParInstance)
            throws SchemaException, DataSourceErrorException {

        final StorageCapacityMB storageCapacity = new StorageCapacityMB();

        for (PhysicalDisk pd : threeParInstance.getPhysicalDisks()) {
            final String idAndName = Integer.toString(pd.getId());
            final String model = pd.getModel();

            final Disk disk = storage.createDisk(idAndName, idAndName);

            storage.getDisks().add(disk);

            disk.setVendor(pd.getVendor());
            disk.setVendorID(pd.getVendor());
            disk.setModel(model);
            disk.setLocation(pd.getCagePosition());
            disk.setSerialNumber(pd.getSerialNumber());
            disk.setType(pd.getType().toString());
            // Disk types other than fibre channel, SSD and nearline get no disk type enum.
            switch (pd.getType()) {
                case FIBRE_CHANNEL: {
                    disk.setDiskTypeEnum(Disk.DiskType.FC);
                    break;
                }
                case SSD: {
                    disk.setDiskTypeEnum(Disk.DiskType.SSD);
                    break;
                }

                case NEARLINE: {
                    disk.setDiskTypeEnum(Disk.DiskType.SATA);
                    break;
                }
            }
            disk.setStatus(pd.getState().toString());
            disk.setRole(pd.getState().toString());
            switch (pd.getState()) {

                case MISSING:
                case FAILED:
                    disk.setDiskRoleEnum(Disk.DiskRole.FAULTY);
                    // Failed and missing disks are tallied separately, but the storage failed raw
                    // value comes from the instance, not from this tally.
                    storageCapacity.failedRawMB += (int) pd.getTotalSize().value(MB_1024);
                    disk.setStatusEnum(Disk.DiskStatus.FAILED);
                    break;

                case NEW:
                case NOT_READY:
                    disk.setDiskRoleEnum(Disk.DiskRole.UNALLOCATED);
                    disk.setStatusEnum(Disk.DiskStatus.PENDING);
                    // New and not-ready disks count as spare.
                    storageCapacity.spareRawMB += (int) pd.getTotalSize().value(MB_1024);
                    break;

                case DEGRADED:
                case INVALID_LABEL:
                case INVALID_CAGE:
                case INVALID_DISK_TYPE:
                case INVALID_DISK_FIRMWARE:
                case INVALID_DRIVE_BLOCK_SIZE:
                case INVALID_DRIVE_CAPACITY_SIZE:
                    disk.setDiskRoleEnum(Disk.DiskRole.OTHER);
                    disk.setStatusEnum(Disk.DiskStatus.QUESTIONABLE);
                    break;

                default:
                    disk.setDiskRoleEnum(Disk.DiskRole.DATA);
                    disk.setStatusEnum(Disk.DiskStatus.NORMAL);
                    break;
            }
            disk.setCapacity(pd.getTotalSize());
            // Every disk counts toward raw capacity, whatever its state. Spare chunklets on the
            // disk are added to spare as well.
            storageCapacity.rawCapacityMB += (int) pd.getTotalSize().value(MB_1024);
            storageCapacity.spareRawMB += getSpareCapacityMB(pd);
        }
        return storageCapacity;
    }

    /**
     * Returns the capacity of spare chunklets for a given physical disk.
     *
     * @param pd the physical disk.
     * @return the spare capacity
     */
    private long getSpareCapacityMB(PhysicalDisk pd) {
        long spareChunkletCount = 0;
        for (SpareLogicalDiskChunklet spareLogicalDiskChunklet : pd.getSpareChunklets()) {
            spareChunkletCount += spareLogicalDiskChunklet.getTotalChunklets();
        }
        // For example 10 spare chunklets at a chunklet size of 1024 MB give 10240 MB.
        return spareChunkletCount * pd.getParent().getChunkletSizeMB();
    }

    /**
     * Adds storage pools to the storage model based on the 3PAR model CPGs.
     *
     * @param storage          the storage model.
     * @param threeParInstance the 3PAR model.
     * @throws SchemaException          various errors creating model components.
     */
    private void createStoragePoolsFromCPGs(Storage storage, InServ3PARInstance threeParInstance)
            throws SchemaException {

        final CPGs cpgs = threeParInstance.getCPGs();

        for (CPG cpg : cpgs) {

            final String name = cpg.getName();

            // Add a storage pool for the cpg and link it to the disks in the cpg.
            final StoragePool sp = createAndAddStoragePool(storage, name);

            // Create a collection to store the final redundancy string
            final Map<LogicalDisk.Use, Set<LogicalDisk.RaidType>> raidTypeByUseMap = new TreeMap<>();

            final Capacity rawCapacity;
            final Capacity failedCapacity = Capacity.create();
            final StoragePoolCapacity spCapacity = sp.getCapacity();

            final String releaseVersion = threeParInstance.getReleaseVersion();
            // Complete data has two sources. Releases from 3.3.1 take capacities straight from the
            // CPG. Earlier releases sum the user, snap admin and snap data figures.
            if (cpg.hasCompleteData(releaseVersion)) {
                // Version 3.3.1 has all of the cpg capacity information that we want.
                // Older versions require data from the logical disks which is retrieved below.
                if (VersionComparator.compareVersions(releaseVersion, "3.3.1") >= 0) {

                    // Retrieve the capacity data from the 3.3.1 cli capacity map.
                    // We shrug at possible null pointer exceptions
                    // because these should never get thrown.
                    final CPG.Capacities331 capacities = cpg.getCapacities331();

                    spCapacity.setDataUsed(Capacity.create(capacities.baseMiB, MB_1024));
                    spCapacity.setSnapshotUsed(Capacity.create(capacities.snapshotMiB, MB_1024));
                    // On the 3.3.1 path total used is base plus snapshot only, with no admin term.
                    // For example base 500 MiB and snapshot 50 MiB give 550 MiB.
                    spCapacity.setTotalUsed(Capacity.create(capacities.baseMiB + capacities.snapshotMiB, MB_1024));
                    spCapacity.setTotalAllocated(Capacity.create(capacities.totalMiB, MB_1024));
                    rawCapacity = Capacity.create(capacities.rawTotalMiB, MB_1024);

                    // Versions prior to 3.3.1 require data from the logical disks.
                } else {

                    // Some 3PAR CPGs have fewer than 3 logical disks
                    // and some (likely) may have more so we will track them all
                    // to map the use of each to the raid type.

                    // User capacity is required for all CPG cpgs.
                    final long usedUserMB = cpg.getUserDataCapacities().getUsedMB();

                    final long usedSnapDataMB = cpg.getSnapDataCapacities().getUsedMB();

                    final long usedSnapAdminMB = cpg.getSnapAdminCapacities().getUsedMB();

                    // The USED data and snapshot data capacity is total of the used capacities
                    final long usedBytesMB = usedUserMB + usedSnapAdminMB + usedSnapDataMB;

                    // The RAW data and snapshot data capacity is total of the available capacities
                    final long rawUserMiB = cpg.getUserDataCapacities().getRawTotalMB();
                    final long rawSnapAdminMiB = cpg.getSnapAdminCapacities().getRawTotalMB();
                    final long rawSnapDataMiB = cpg.getSnapDataCapacities().getRawTotalMB();
                    final long rawCapacityMiB = rawUserMiB + rawSnapAdminMiB + rawSnapDataMiB;
                    rawCapacity = Capacity.create(rawCapacityMiB, MB_1024);

                    // The TOTAL data and snapshot data capacity is total of the available capacities
                    final long totalSnapAdminMB = cpg.getSnapAdminCapacities().getTotalMB();
                    final long totalUserMB = cpg.getUserDataCapacities().getTotalMB();
                    final long totalSnapDataMB = cpg.getSnapDataCapacities().getTotalMB();
                    final long totalBytesMB = totalUserMB + totalSnapAdminMB + totalSnapDataMB;

                    spCapacity.setTotalAllocated(Capacity.create(totalBytesMB, MB_1024));
                    spCapacity.setDataAllocated(Capacity.create(totalUserMB, MB_1024));
                    spCapacity.setSnapshotAllocated(Capacity.create(totalSnapDataMB, MB_1024));
                    spCapacity.setOtherAllocatedCapacity(Capacity.create(totalSnapAdminMB, MB_1024));
                    spCapacity.setOtherUsedCapacity(Capacity.create(usedSnapAdminMB, MB_1024));
                    spCapacity.setTotalUsed(Capacity.create(usedBytesMB, MB_1024));
                    spCapacity.setDataUsed(Capacity.create(usedUserMB, MB_1024));
                    spCapacity.setSnapshotUsed(Capacity.create(usedSnapDataMB, MB_1024));
                }
                // Iterate over the logical disks and gather the failed chunklets and the used Raid types.
                for (LogicalDisk.LogicalDiskKey ldKey : cpg.getLogicalDiskKeys()) {
                    final LogicalDisk ld = threeParInstance.getLogicalDisks().get(ldKey);
                    if (ld.getNumFailedChunklets() > 0) {
                        // Failed capacity is the failed chunklet count times the array chunklet
                        // size. For example 3 chunklets of 1024 MB add 3072 MB.
                        failedCapacity.add(Capacity.create(ld.getNumFailedChunklets() * threeParInstance
                                .getChunkletSizeMB(), MB_1024));
                    }

                    // Add the raid type to the raid type set
                    Set<LogicalDisk.RaidType> raidTypeSet = raidTypeByUseMap.get(ld.getUse());
                    if (raidTypeSet == null) {
                        raidTypeSet = new TreeSet<>();
                        raidTypeByUseMap.put(ld.getUse(), raidTypeSet);
                    }
                    raidTypeSet.add(ld.getRaidType());
                }
            } else {

                // Without complete CPG data, raw and total capacity come from summing the CPG's
                // logical disks. Each sub capacity is set only when the device reported it.
                rawCapacity = Capacity.create();
                final Capacity totalCapacity = Capacity.create();
                final Capacity aggregateCapacity = Capacity.create();
                final Capacity usedCapacity = Capacity.create();
                boolean haveUsedCapacity = false;

                // Iterate over the logical disks and gather the failed chunklets and the used Raid types.
                for (LogicalDisk.LogicalDiskKey ldKey : cpg.getLogicalDiskKeys()) {
                    final LogicalDisk ld = threeParInstance.getLogicalDisks().get(ldKey);
                    rawCapacity.add(ld.getRawCapacity());
                    if (ld.getNumFailedChunklets() > 0) {
                        failedCapacity.add(Capacity.create(ld.getNumFailedChunklets() * threeParInstance
                                .getChunkletSizeMB(), MB_1024));
                    }
                    totalCapacity.add(ld.getTotalCapacity());

                    // Add the raid type to the raid type set
                    Set<LogicalDisk.RaidType> raidTypeSet = raidTypeByUseMap.get(ld.getUse());
                    if (raidTypeSet == null) {
                        raidTypeSet = new TreeSet<>();
                        raidTypeByUseMap.put(ld.getUse(), raidTypeSet);
                    }
                    raidTypeSet.add(ld.getRaidType());
                }

                // Add the sub capacities and usage if there is any
                if (cpg.getSnapAdminCapacities().getTotalMB() != null) {

                    final Capacity otherAllocatedCapacity =
                            Capacity.create(cpg.getSnapAdminCapacities().getTotalMB(), MB_1024);
                    spCapacity.setOtherAllocatedCapacity(otherAllocatedCapacity);

                    aggregateCapacity.add(otherAllocatedCapacity);

                    if (cpg.getSnapAdminCapacities().getUsedMB() != null) {

                        final Capacity otherUsedCapacity =
                                Capacity.create(cpg.getSnapAdminCapacities().getUsedMB(), MB_1024);
                        spCapacity.setOtherUsedCapacity(otherUsedCapacity);

                        usedCapacity.add(otherUsedCapacity);

                        haveUsedCapacity = true;
                    }
                }

                if (cpg.getSnapDataCapacities().getTotalMB() != null) {

                    final Capacity snapshotAllocatedCapacity =
                            Capacity.create(cpg.getSnapDataCapacities().getTotalMB(), MB_1024);
                    spCapacity.setSnapshotAllocated(snapshotAllocatedCapacity);

                    aggregateCapacity.add(snapshotAllocatedCapacity);

                    if (cpg.getSnapDataCapacities().getUsedMB() != null) {

                        final Capacity snapshotUsedCapacity =
                                Capacity.create(cpg.getSnapDataCapacities().getUsedMB(), MB_1024);
                        spCapacity.setSnapshotUsed(snapshotUsedCapacity);

                        usedCapacity.add(snapshotUsedCapacity);

                        haveUsedCapacity = true;
                    }
                }

                if (cpg.getUserDataCapacities().getTotalMB() != null) {

                    final Capacity userAllocatedCapacity =
                            Capacity.create(cpg.getUserDataCapacities().getTotalMB(), MB_1024);
                    spCapacity.setDataAllocated(userAllocatedCapacity);

                    aggregateCapacity.add(userAllocatedCapacity);

                    if (cpg.getUserDataCapacities().getUsedMB() != null) {

                        final Capacity userUsedCapacity =
                                Capacity.create(cpg.getUserDataCapacities().getUsedMB(), MB_1024);
                        spCapacity.setDataUsed(userUsedCapacity);

                        usedCapacity.add(userUsedCapacity);

                        haveUsedCapacity = true;
                    }
                }

                // Add the overall capacity as an "other" allocated capacity.
                final Capacity additionalOtherCapacity = Capacity.create(totalCapacity);
                additionalOtherCapacity.substract(aggregateCapacity);

                // Adding the total capacity to the "other" field because when
                // computing the allocated capacity in dwh, it is overwritten
                // when an "other" capacity is written to the database.
                if (spCapacity.getOtherAllocatedCapacity() != null) {
                    // This addition should never be done here because
                    // this value should have already been set using the sum method above.
                    // I am leaving it here in the case we want to track the difference.
                    spCapacity.getOtherAllocatedCapacity().add(additionalOtherCapacity);
                } else {
                    spCapacity.setOtherAllocatedCapacity(additionalOtherCapacity);
                }

                // Set the total allocated bytes to the summed logical disk total capacities.
                spCapacity.setTotalAllocated(totalCapacity);

                // Set the total used capacity to the summed value when any used capacity was found.
                if (haveUsedCapacity) {
                    spCapacity.setTotalUsed(usedCapacity);
                }
            }

            // The raw-to-usable ratio subtracts failed chunklet space from raw before dividing by
            // allocated. For example raw 3072 MB, failed 0 and allocated 2048 MB give 1.5. A raw
            // value of 0 yields 1.
            final long raw = rawCapacity.value(MB_1024) - failedCapacity.value(MB_1024);
            final long usable = spCapacity.getTotalAllocated().value(MB_1024);
            final float ratio = (raw == 0) ? 1f : (float) ((double) raw / usable);
            spCapacity.setRawToUsableRatio(ratio);

            addDisks(sp, threeParInstance.getLogicalDisks(), cpg.getLogicalDiskKeys());

            // Remove CPG_SNAPSHOT_ADMIN from the list since it is decided to not report snapshot admin raid type.
            // That have mostly raid 1 and will drag down redundancy rating
            raidTypeByUseMap.remove(LogicalDisk.Use.CPG_SNAPSHOT_ADMIN);

            final Set<LogicalDisk.RaidType> remainingRaidTypes = new TreeSet<>();
            for (Set<LogicalDisk.RaidType> raidTypes : raidTypeByUseMap.values()) {
                remainingRaidTypes.addAll(raidTypes);
            }
            // Redundancy stays unset when no raid type remains, for example for a CPG whose only
            // logical disks are snapshot admin.
            if (!remainingRaidTypes.isEmpty()) {
                spCapacity.setRedundancy(Utils.collectionToStringList(remainingRaidTypes));
            }
            final Float compression = parseFloatData(cpg.getCompress());
            if (compression != null) {
                sp.setCompressionEnabled(true);
                sp.setCompressionSavings(compression);
            }
            final Float dedupe = parseFloatData(cpg.getDedup());
            if (dedupe != null) {
                sp.setDedupeEnabled(true);
                sp.setDedupeSavings(dedupe);
            }
        }
    }

    private Float parseFloatData(String data) {
        // Parse the compression/dedupe data
        if (StringUtils.isNotEmpty(data) && (!"-".equals(data))) {
            // A leading ">" is dropped, so ">10.5" gives 10.5. An empty value or "-" gives null,
            // which leaves compression or dedupe disabled. Other non-numeric text throws
            // NumberFormatException.
            if (data.startsWith(">")) {
                return Float.parseFloat(data.substring(1));
            } else {
                return Float.parseFloat(data);
            }
        }
        return null;
    }

    /**
     * Adds storage pools to the storage model based on the 3PAR factoring of the logical disks.
     *
     * @param storage          the storage model.
     * @param threeParInstance the 3PAR model.
     * @throws SchemaException             various errors creating model components.
     * @throws DataSourceErrorException    various errors handling the model data.
     */
    private void createStoragePoolsFromLogicalDisks(Storage storage, InServ3PARInstance threeParInstance)
            throws SchemaException, DataSourceErrorException {
        // Package logger
        final Logger logger = Logger.getLogger(InservModelBuilder.class);

        LogicalDiskStoragePoolData adminData = new LogicalDiskStoragePoolData();
        LogicalDiskStoragePoolData loggingData = new LogicalDiskStoragePoolData();
        LogicalDiskStoragePoolData preservedData = new LogicalDiskStoragePoolData();
        LogicalDiskStoragePoolData unknownData = new LogicalDiskStoragePoolData();

        for (LogicalDisk ld : threeParInstance.getLogicalDisks()) {
            switch (ld.getUse()) {
                // Logging and preserved logical disks go to their own pools even when they have a
                // CPG key.
                case LOGGING:
                    loggingData.addLogicalDisk(ld);
                    break;

                case FIRST_LOGICAL_DISK_PRESERVED_DATA:
                case PRESERVED_DATA:
                    preservedData.addLogicalDisk(ld);
                    break;

                default:
                    // Default-use logical disks that belong to a CPG are left to the CPG pools. Of
                    // the rest, names starting with the admin pool name go to the admin pool and
                    // all others go to name-grouped pools.
                    if (ld.getCpgKey() == null) {
                        if (ld.getName().startsWith(ADMIN_POOL_NAME)) {
                            adminData.addLogicalDisk(ld);
                        } else {
                            unknownData.addLogicalDisk(ld);
                        }
                    }
                    break;
            }
        }

        // Each pool is registered in logicalDiskStoragePoolMap before it is built. Only the admin
        // entry is read later, by createVolumesAndDeviceGroups.
        if (adminData.hasLogicalDisks()) {
            logicalDiskStoragePoolMap.put(ADMIN_POOL_NAME, adminData);
            adminData.createAndAddStoragePool(storage, ADMIN_POOL_NAME, threeParInstance.getLogicalDisks());
        }

        if (loggingData.hasLogicalDisks()) {
            logicalDiskStoragePoolMap.put(LOGGING_POOL_NAME, loggingData);
            loggingData.createAndAddStoragePool(storage, LOGGING_POOL_NAME, threeParInstance.getLogicalDisks());
        }

        if (preservedData.hasLogicalDisks()) {
            logicalDiskStoragePoolMap.put(PRESERVED_POOL_NAME, preservedData);
            preservedData.createAndAddStoragePool(storage, PRESERVED_POOL_NAME, threeParInstance.getLogicalDisks());
        }

        // Name-grouped pools are built but are not registered in logicalDiskStoragePoolMap.
        if (unknownData.hasLogicalDisks()) {
            createStoragePoolsFromUnaccountedForLogicalDisks(storage, threeParInstance, unknownData);
        }

        // Verbose log of everything
        if (logger.isDebugEnabled()) {
            final String logPrefix = threeParInstance.getParent().getLogPrefix();
            logger.debug(logPrefix + " admin logical disks:     " + adminData.getNamesAndCapacityList());
            logger.debug(logPrefix + " logging logical disks:   " + loggingData.getNamesAndCapacityList());
            logger.debug(logPrefix + " preserved logical disks: " + preservedData.getNamesAndCapacityList());
            logger.debug(logPrefix + " unknown logical disks:   " + unknownData.getNamesAndCapacityList());
        }
    }

    /**
     * Creates storage pool data for any unaccounted for 3PAR logical disks.
     *
     * @param storage          the storage model.
     * @param threeParInstance the 3PAR model.
     * @param unknownData      the unknown logical disk data
     * @throws DataSourceErrorException    when a bad model object is encountered.
     * @throws SchemaException when the model cannot be created.
     */
    private void createStoragePoolsFromUnaccountedForLogicalDisks(
            Storage storage,
            InServ3PARInstance threeParInstance,
            LogicalDiskStoragePoolData unknownData
    )
            throws DataSourceErrorException, SchemaException {

        final Map<String, LogicalDiskStoragePoolData> ldPools = buildPoolDataCache(unknownData);

        for (Map.Entry<String, LogicalDiskStoragePoolData> entry : ldPools.entrySet()) {
            String poolName = entry.getKey();
            LogicalDiskStoragePoolData poolData = entry.getValue();
            poolData.createAndAddStoragePool(storage, poolName, threeParInstance.getLogicalDisks());
        }
    }

    /**
     * Builds the storage pool data cache from the unknown logical disks.
     *
     * @param unknownData the data for all of the unknown logical disks.
     * @return the cached storage pool data
     * @throws DataSourceErrorException never.
     */
    private final Map<String, LogicalDiskStoragePoolData> buildPoolDataCache(LogicalDiskStoragePoolData unknownData)
            throws DataSourceErrorException {

        // Since these are not CPGs we do not have that information above.
        // So we have to use a common naming format to figure out which ones belong to a storage pool
        final Map<String, LogicalDiskStoragePoolData> ldPools = new HashMap<>();

        // Disks whose names reduce to the same common format share one pool. For example "x.usr.0"
        // and "x.usr.1" both go to "x.usr".
        for (LogicalDisk ld : unknownData.ldMap.values()) {
            final String poolName = getCommonFormat(ld.getName());
            final LogicalDiskStoragePoolData poolData;
            if (ldPools.containsKey(poolName)) {
                poolData = ldPools.get(poolName);
            } else {
                poolData = new LogicalDiskStoragePoolData();
                ldPools.put(poolName, poolData);
            }
            poolData.addLogicalDisk(ld);
        }
        return ldPools;
    }

    /**
     * Converts a logical disk name to a common pool name form. Of the form:
     * ${poolname}.${user}
     * ${poolname}.${snapdata}
     * etc.
     *
     * @param name the input logical disk name
     * @return the pool name
     */
    private String getCommonFormat(String name) {
        final int lastIndex = name.lastIndexOf(".");
        // A name with no dot, a dot only at index 0, or a trailing dot is returned unchanged. This
        // also keeps the empty part from reaching the digit pattern, which would match an empty
        // string.
        if (lastIndex <= 0 || (lastIndex == (name.length() - 1))) {
            return name;
        }
        final String part = name.substring(lastIndex + 1);
        if ("usr".equalsIgnoreCase(part)) {
            return name;
        }
        // Numeric suffixes are stripped one at a time, recursively. For example "pool.usr.0" loses
        // ".0" and stops at "pool.usr" because of the "usr" check, while "data.3.1" becomes
        // "data.3" and then "data".
        boolean isInteger = Pattern.matches("^\\d*$", part);
        return isInteger ? getCommonFormat(name.substring(0, lastIndex)) : name;
    }

    /**
     * Create a storage pool and add it to the model.
     *
     * @param storage the storage model.
     * @param name    the storage pool name.
     * @return the storage pool object.
     * @throws SchemaException             never.
     */
    private StoragePool createAndAddStoragePool(Storage storage, String name) throws SchemaException {
        final StoragePool sp = storage.createThinProvisionedStoragePool(name);
        storage.getStoragePools().add(sp);
        return sp;
    }

    /**
     * Add the disk references to the storage pool
     *
     * @param sp            the storage pool to add the disks to
     * @param logicalDisks  the map of possible logical disks
     * @param ldKeys        the keys of the logical disks to add to the storage pool
     */
    private void addDisks(StoragePool sp, LogicalDisks logicalDisks, Set<LogicalDisk.LogicalDiskKey> ldKeys) {
        final Disks disks = sp.getParent().getDisks();
        for (LogicalDisk.LogicalDiskKey ldKey : ldKeys) {
            final LogicalDisk ld = logicalDisks.get(ldKey);
            // A disk shared by several logical disks is added once per logical disk. Whether that
            // makes duplicate entries depends on the disk reference collection.
            for (PhysicalDisk.PhysicalDiskKey pdKey : ld.getPhysicalDiskKeys()) {
                final String idAndName = Integer.toString(pdKey.getId());
                Disk.DiskKey diskKey = new Disk.DiskKey(idAndName, idAndName);
                // Disk keys that are not already in the storage are skipped, which is why disks
                // are created before any pool.
                if (!disks.containsKey(diskKey)) {
                    continue;
                }
                sp.getDiskRefs().add(diskKey);
            }
        }
    }

    /**
     * Add volumes to the model based on 3PAR virtual volumes, device groups based on the 3PAR cpgs.
     * These are being combined because the device group needs references to the volumes.
     *
     * @param storage          the storage model.
     * @param threeParInstance the 3PAR model.
     * @throws SchemaException          various errors creating model components.
     * @throws DataSourceErrorException various errors handling model data.
     */
    private void createVolumesAndDeviceGroups(Storage storage, InServ3PARInstance threeParInstance)
            throws SchemaException, DataSourceErrorException {

        final VirtualVolumes virtualVolumes = threeParInstance.getVirtualVolumes();

        for (VirtualVolume vv : virtualVolumes) {

            // Peer volumes are never transformed.
            if (VirtualVolume.VolumeType.PEER == vv.getType()) {
                continue;
            }
            final Set<String> cpgNames = Utils.getCPGNames(vv);
            if (cpgNames.size() == 0) {

                // Admin volumes with no CPG must have an admin logical disk pool. That pool must
                // hold every one of the volume's logical disks, otherwise the transform fails.
                if (vv.isAdminVolume()) {

                    // Finding the admin storage pool is hard.
                    // Let's at least validate information.

                    // First check to see if we have an admin storage pool to begin with.
                    // If we do not, then this is not likely to work out
                    final LogicalDiskStoragePoolData adminPoolData = logicalDiskStoragePoolMap.get(ADMIN_POOL_NAME);
                    if (adminPoolData == null) {

                        final String msg = "no admin storage pool available for admin volume: " + vv.getName();

                        throw DataSourceErrorException.createWithoutEnhanced(
                                DataSourceErrorType.INCONSISTENT_DATA,
                                msg,
                                msg
                        );
                    }
                    // Then check that the admin storage pool holds all of the volume's logical disks.
                    if (!adminPoolData.getLogicalDiskKeys().containsAll(vv.getLogicalDiskMap().getLogicalDiskKeys())) {

                        final String msg = "the admin storage pool does not have the same logical disks as admin volume: " + vv.getName();

                        throw DataSourceErrorException.createWithoutEnhanced(
                                DataSourceErrorType.INCONSISTENT_DATA,
                                msg,
                                msg
                        );
                    }

                    // The admin pool is looked up as a RAID group because
                    // LogicalDiskStoragePoolData creates its pools with createRAID.
                    final StoragePool.StoragePoolKey adminPoolKey = new StoragePool.StoragePoolKey(
                            ADMIN_POOL_NAME,
                            StoragePool.StoragePoolType.RAID_GROUP,
                            storage.getKey()
                    );
                    final StoragePool sp = storage.getStoragePools().get(adminPoolKey);
                    createAndAddVolume(storage, vv, sp, threeParInstance);

                } else if (!vv.getLogicalDiskMap().getLogicalDiskKeys().isEmpty()) {
                    // Find the appropriate storage pool key
                    final String storagePoolName = getStoragePoolNameForVolume(vv, virtualVolumes, threeParInstance.getLogicalDisks());
                    // A null name means the volume, or its base, has no logical disks, so the
                    // volume is skipped.
                    if (storagePoolName == null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(threeParInstance.getParent().getLogPrefix() +
                                    " - skipping volume because it has no storage pool: " + vv.getName());
                        }
                        continue;
                    }
                    final StoragePool.StoragePoolKey thinKey = new StoragePool.StoragePoolKey(
                            storagePoolName,
                            StoragePool.StoragePoolType.THIN_PROVISIONING,
                            storage.getKey()
                    );
                    // Pools named from logical disk names are looked up first as thin, meaning CPG
                    // pools, then as RAID groups, meaning logical disk pools. A volume with
                    // neither fails the transform.
                    StoragePool sp = storage.getStoragePools().get(thinKey);
                    if (sp == null) {
                        final StoragePool.StoragePoolKey raidKey = new StoragePool.StoragePoolKey(
                                storagePoolName,
                                StoragePool.StoragePoolType.RAID_GROUP,
                                storage.getKey()
                        );
                        sp = storage.getStoragePools().get(raidKey);
                    }
                    if (sp == null) {
                        final String msg = "A storage pool can not be found for volume: " + vv.getName();
                        throw DataSourceErrorException.createWithoutEnhanced(
                                DataSourceErrorType.INCONSISTENT_DATA,
                                msg,
                                msg
                        );
                    }
                    createAndAddVolume(storage, vv, sp, threeParInstance);

                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug(threeParInstance.getParent().getLogPrefix() +
                                " - skipping volume because it has no logical disks: " + vv.getName());
                    }
                    continue;
                }
            } else {

                // Use the single CPG, or the user CPG when there are several.
                final String poolName;
                // With several CPGs the user CPG names the pool. Only thin pools are searched,
                // since CPG pools are created thin.
                if (cpgNames.size() == 1) {
                    poolName = cpgNames.iterator().next();
                } else {
                    poolName = vv.getUserCpgName();
                }
                final StoragePool.StoragePoolKey spKey = new StoragePool.StoragePoolKey(
                        poolName,
                        StoragePool.StoragePoolType.THIN_PROVISIONING,
                        storage.getKey()
                );
                StoragePool sp = storage.getStoragePools().get(spKey);

                if (sp == null) {
                    // Skip empty snapshot volumes that have no matching snap storage pool
                    if (vv.getType() == VirtualVolume.VolumeType.VV_SNP &&
                            (vv.getSnapDataCapacities().getTotalCapacity().value(BYTE) == 0) &&
                            (vv.getUserDataCapacities().getTotalCapacity().value(BYTE) == 0)) {
                        logger.warn("Snap virtual volume " + vv.getName() + " with snap and user data zero " +
                                "capacities cannot find corresponding snap storage pool " + vv.getSnapCpgName());
                        continue;
                    }
                    // otherwise, drop through to createAndAddVolume
                }

                createAndAddVolume(storage, vv, sp, threeParInstance);
            }
            // The continue statements above also skip the device group, so groups only reference
            // volumes that were reached here.
            createAndAddDeviceGroup(storage, vv);
        }
    }

    /**
     * Create a volume in the storage model from a virtual volume from the 3PAR model.
     *
     * @param storage         the storage model.
     * @param vv              the 3PAR virtual volume.
     * @param storagePool     the storage pool that will provide the capacity for this virtual volume.
     * @param threeParInstance the 3PAR model.
     * @return the storage model volume object.
     * @throws SchemaException          various errors creating model components.
     * @throws DataSourceErrorException various errors handling model data.
     */
    private Volume createAndAddVolume(Storage storage, VirtualVolume vv,
                                      StoragePool storagePool, InServ3PARInstance threeParInstance)
            throws SchemaException, DataSourceErrorException {

        final VirtualVolume.VolumeType vvType = vv.getType();
        if (VirtualVolume.VolumeType.PEER == vvType) {
            return null;
        }

        final Volume volume = storage.createVolume(vv.getName(), storagePool);

        storage.getVolumes().add(volume);
        // The volume copies the redundancy string of its pool, so the pool must be fully built
        // before volumes are created.
        volume.getCapacity().setRedundancy(storagePool.getCapacity().getRedundancy());
        volume.setType(createVolumeType(vv));
        volume.setVirtual(false);

        // Replication runs before the capacity setup and looks targets up by name among volumes
        // already added. A target processed later in the loop is not found yet, so its
        // synchronization is skipped rather than created.
        setThinProvisioning(volume, vv);
        setSnapshot(volume, vv);
        setReplicationAndCreateStorageSyncrhonization(storage, volume, vv);

        final String relaseVersion = threeParInstance.getReleaseVersion();

        // 3PAR Total capacity:
        // Prior to 3.3.1, capacity = userDataTotalCapacity + snapDataTotalCapacity + adminDataTotalCapacity
        // For 3.3.1 and up, capacity = userDataTotalCapacity + snapDataTotalCapacity

        final Capacity userMB = vv.getUserDataCapacities().getTotalCapacity(); 	// 3PAR User Data allocated
        final Capacity snapMB = vv.getSnapDataCapacities().getTotalCapacity();	// 3PAR Snap Data allocated

        final Capacity totalMB = Capacity.create();
        totalMB.add(userMB);
        totalMB.add(snapMB);

        // Snap admin capacity is added to the total only for releases before 3.3.1. For example
        // user 100 GB, snap 20 GB and admin 5 GB give 125 GB before 3.3.1 and 120 GB from it.
        if (VersionComparator.compareVersions(relaseVersion, "3.3.1") < 0) {
            totalMB.add(vv.getSnapAdminCapacities().getTotalCapacity());
        }

        // Use the virtual space when it is reported, otherwise the summed total capacity
        if (vv.getVirtualSpace() != null) {
            volume.getCapacity().setCapacity(vv.getVirtualSpace());
        } else {
            volume.getCapacity().setCapacity(totalMB);
        }

        switch (vvType) {
            case BASE:
            case FULL:
            case CPG_VV:
            case COPY_AUTOGROW:
            case THIN_FROM_USER_DATA:
                volume.getCapacity().setUsedCapacity(userMB);
                break;
            // Snapshot volumes report the summed total capacity and no used capacity.
            case VV_SNP:
            // Snapshot volumes report the summed total capacity with zero used.
            case SHAPSHOT_COPY:
                volume.getCapacity().setCapacity(totalMB);
                volume.getCapacity().setUsedCapacity(Capacity.create());
                break;
            case THIN_FROM_SNAP_DATA:
                volume.getCapacity().setUsedCapacity(Capacity.create());
                break;
            case PHYSICAL_COPY:
            case THIN_PHYSICAL_COPY:
            case THIN_DEDUPED_FROM_USER_DATA:
                volume.getCapacity().setUsedCapacity(userMB);
                break;
            default:
                // Any type not listed reports the whole summed total as used.
                volume.getCapacity().setUsedCapacity(totalMB);
        }

        // This adds thin provisioning for the deduped user data type on top of
        // setThinProvisioning. Neither step ever clears the flag.
        switch (vvType) {
        case THIN_FROM_SNAP_DATA:
        case THIN_FROM_USER_DATA:
        case THIN_PHYSICAL_COPY:
        case THIN_DEDUPED_FROM_USER_DATA:
            volume.setThinProvisioned(true);
            break;
        default:
            break;
        }

        setVolumeDiskSizesAndSpeeds(volume, vv, storage);

        // set volume WWN
        volume.setUuid(vv.getWwn());
        return volume;
    }

    /**
     * Determines the storage pool name for a given virtual volume. Will return the storage pool for its cpg
     * or its base volume cpg in the case of snapshots.
     *
     * @param vv               the virtual volume
     * @param virtualVolumes   the set of all virtual volumes
     * @param logicalDisks     the set of all logical disks
     * @return the name of the storage pool that the virtual volume can correspond to.
     * @throws DataSourceErrorException
     */
    private String getStoragePoolNameForVolume(VirtualVolume vv, VirtualVolumes virtualVolumes, LogicalDisks logicalDisks)
            throws DataSourceErrorException{

        final VirtualVolume.VolumeKey vvKey = vv.getKey();
        final VirtualVolume.VolumeType vvType = vv.getType();
        final VirtualVolume.VolumeKey baseKey = vv.getBaseVolumeKey();

        final VirtualVolume spVolume;
        // Snapshot-like volumes whose base differs from themselves are resolved through the base
        // volume. Physical copies are always treated as standalone. If the base is not in the
        // collection, the volume itself is used.
        if ((baseKey != null) && (!vvKey.equals(baseKey)) && (!vvType.equals(VirtualVolume.VolumeType.PHYSICAL_COPY))) {
            spVolume = virtualVolumes.containsKey(baseKey) ? virtualVolumes.get(baseKey) : vv;
        } else {
            spVolume = vv;
        }

        if (spVolume.getLogicalDiskMap().getLogicalDiskKeys().isEmpty()) {
            return null;
        } else {

            // The emptiness check above may use the base volume, but the key is taken from this
            // volume's own map. The caller only gets here when that map is non-empty. The name of
            // the first key in iteration order decides the pool.
            final LogicalDisk.LogicalDiskKey ldKey = vv.getLogicalDiskMap().getLogicalDiskKeys().iterator().next();
            if (!logicalDisks.containsKey(ldKey)) {

                final String error = "Virtual Volume " + vv.getName() +
                        " has logical disk map " + ldKey +
                        " which does not exist in \"showid\" result.  Please contact HPE 3PAR";

                throw DataSourceErrorException.createWithoutEnhanced(
                        DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                        error,
                        error);
            }

            final String logicalDiskName = logicalDisks.get(ldKey).getName();
            return getCommonFormat(logicalDiskName);
        }
    }

    /**
     * Wraps determining which of the virtual volume type determine if the storage model object is thin provisioned
     *
     * @param volume the model object
     * @param vv the virtual volume that has been transformed to the volume
     */
    private void setThinProvisioning(BaseVolume volume, VirtualVolume vv) {
        final VirtualVolume.VolumeType vvType = vv.getType();
        switch (vvType) {

            case THIN_FROM_SNAP_DATA:
            // Autogrow copies count as thin here as well.
            case COPY_AUTOGROW:
            case THIN_FROM_USER_DATA:
            case THIN_PHYSICAL_COPY:
                volume.setThinProvisioned(true);
                break;

            default:
                break;
        }
    }

    /**
     * Sets the storage model object to a snapshot if the virtual volume is a snapshot type
     *
     * @param volume the model object
     * @param vv the virtual volume that has been transformed to the volume
     */
    private void setSnapshot(BaseVolume volume, VirtualVolume vv) {
        final VirtualVolume.VolumeType vvType = vv.getType();
        switch (vvType) {

            case SHAPSHOT_COPY:
            case VV_SNP:
                volume.setSnapshot(true);
                break;

            default:
                break;
        }
    }

    /**
     * Determines the model object replication relationships and creates
     * a storage synchronization object for each one.
     *
     * @param storage the model
     * @param volume the model object
     * @param vv the virtual volume that has been transformed to the volume
     * @throws DataSourceErrorException
     * @throws SchemaException
     */
    private void setReplicationAndCreateStorageSyncrhonization(Storage storage, BaseVolume<Storage> volume, VirtualVolume vv)
            throws DataSourceErrorException, SchemaException {

        if (!vv.getReplicaKeys().isEmpty()) {

            volume.setReplicaSource(true);

            for (VirtualVolume.VolumeKey targetKey : vv.getReplicaKeys()) {

                //find target Volume model object
                final VirtualVolume targetVv = vv.getParent().getVirtualVolumes().get(targetKey);

                // A replica key that is missing from the device's volume list fails the transform.
                // A target that exists but has not been transformed is only skipped.
                if (targetVv == null) {

                    final String msg = "can not find target model object for volume: " + volume.getName();
                    throw DataSourceErrorException.createWithoutEnhanced(
                            DataSourceErrorType.INCONSISTENT_DATA,
                            msg,
                            msg
                    );
                } else {

                    //find related Volume being transferred to the model
                    final String targetVolumeName = targetVv.getName();
                    final Volume targetVolume = storage.getVolumes().findByName(targetVolumeName);
                    if (targetVolume == null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(logPrefix +
                                    " - Skipping storage synchronization for untransformed target volume " +
                                    targetVolumeName);
                        }

                    } else {

                        LocalStorageSynchronization sync = storage.createLocalStorageSynchronization(volume.getName(), targetVv.getName());
                        storage.getLocalStorageSynchronizations().add(sync);                                   // [important to Model Builder] setModeEnum for using StorageSynchronizationModel
                        // Snapshot targets are marked synchronous and physical copies as copy.
                        // Other target types get no mode.
                        switch (targetVv.getType()) {

                            case SHAPSHOT_COPY:
                            case VV_SNP: {

                                sync.setModeEnum(StorageSynchronizationMode.SYNCHRONOUS);
                                break;
                            }

                            case PHYSICAL_COPY:
                            case THIN_PHYSICAL_COPY: {

                                sync.setModeEnum(StorageSynchronizationMode.COPY);
                                break;
                            }

                            default:
                                break;
                        }
                    }
                }
            }
        }

        final VirtualVolume.VolumeKey vvKey = vv.getKey();
        final VirtualVolume.VolumeKey baseKey = vv.getBaseVolumeKey();
        // Any volume whose base key differs from its own key is marked a replica target, whether
        // or not its source was transformed.
        if (baseKey != null && !baseKey.equals(vvKey)) {
            volume.setReplicaTarget(true);
        }
    }

    /**
     * Sets the disk sizes and disk speeds on the storage model volume object
     *
     * @param volume the model volume object
     * @param vv the virtual volume the volume was transformed from
     * @param storage the model storage object this volume belongs to
     */
    private void setVolumeDiskSizesAndSpeeds(BaseVolume volume, VirtualVolume vv, Storage storage) {
        // Set the volume disk sizes
        for (PhysicalDisk.PhysicalDiskKey pdKey : vv.getPhysicalDiskMap().getPhysicalDiskKeys()) {
            // Keys without a physical disk are ignored.
            final PhysicalDisk pd = vv.getParent().getPhysicalDisks().get(pdKey);
            if (pd != null) {
                // Disks of these models without a speed, and SSDs reporting "N/A", get a nominal SSD speed
                if ((storage.getModel().contains("A650") ||
                        storage.getModel().contains("A750") ||
                        storage.getModel().contains("A630")) && pd.getSpeed() == null) {
                    pd.setSpeed(String.valueOf(1000000));
                }
                // SSDs reporting "N/A" get the same nominal speed so that they still add an entry
                // to the speed list.
                if (pd.getType() == PhysicalDisk.DeviceType.SSD && "N/A".equals(pd.getSpeed())) {
                    pd.setSpeed(String.valueOf(1000000));
                }

                // Sizes are whole GB on a 1024 base, truncated. A disk appears once per key in the
                // volume's physical disk map.
                volume.getDiskSizes().add((int) pd.getTotalSize().value(GB_1024));
                // Speeds that cannot be parsed add no entry, so the speed list can be shorter than
                // the size list. Parsed speeds are multiplied by 1000.
                if (NumberUtils.isParsable(pd.getSpeed())) {
                    volume.getDiskSpeeds().add(Integer.parseInt(pd.getSpeed()) * 1000);
                }
            }
        }

    }

    /**
     * Creates a volume type for a given virtual volume
     *
     * @param vv the virtual volume
     * @return the volume type string
     */
    private String createVolumeType(VirtualVolume vv) {
        final StringBuilder type = new StringBuilder();
        type.append(vv.getRawType());
        if (vv.getRawProvisioning() != null) {
            // The comma is only added after a non-empty type. For example type "A" with
            // provisioning "B" gives "A,B".
            if (type.length() > 0) {
                type.append(",");
            }
            type.append(vv.getRawProvisioning());
        }
        return type.toString();
    }

    private void createAndAddDeviceGroup(Storage storage, VirtualVolume vv) throws SchemaException {

        // The sorted set removes duplicates when the CPG, user CPG and snap CPG are the same, so
        // the volume gets one reference per distinct group.
        final Set<String> cpgSet = new TreeSet<>();
        if (vv.getCpgName() != null) {
            cpgSet.add(vv.getCpgName());
        }
        if (vv.getUserCpgName() != null) {
            cpgSet.add(vv.getUserCpgName());
        }
        if (vv.getSnapCpgName() != null) {
            cpgSet.add(vv.getSnapCpgName());
        }
        if (cpgSet.isEmpty()) {
            return;
        }
        for (String cpg : cpgSet) {
            final DeviceGroup.DeviceGroupKey dgKey = new DeviceGroup.DeviceGroupKey(cpg, storage.getName());

            // Groups are keyed by CPG name and storage name and shared by every volume in that
            // CPG. They live on the storage root, not on the storage.
            DeviceGroup dg = storage.getParent().getDeviceGroups().get(dgKey);
            if (dg == null) {
                dg = storage.getParent().createDeviceGroup(cpg, storage.getName());
                dg.setType("CPG");
                storage.getParent().getDeviceGroups().add(dg);
            }
            dg.getVolumeRefs().add(new Pair<>(storage.getIP(), vv.getName()));
        }
    }

    /**
     * Creates host volume maps and volume masks based on the 3PAR vluns.
     *
     * @param storageRoot      the root storage model object.
     * @param storage          the storage model object.
     * @param threeParInstance the 3PAR model.
     * @throws SchemaException never
     */
    private void createVolumeMasksAndMapsAndHostAliases(StorageRoot storageRoot, Storage storage, InServ3PARInstance threeParInstance)
            throws SchemaException {

        final InServ3PARInstance.Inspire3PARInstanceKey instKey = threeParInstance.getKey();

        final Map<String, Map<VolumeMap.VolumeMapKey, Integer>> volumeMapKeyToLunByVolumeName = new HashMap<>();

        for (VLUN vLunInfo : threeParInstance.getVluns()) {

            final VirtualVolume.VolumeKey vvKey = vLunInfo.getVirtualVolumeVolumeKey();
            if (vvKey == null) {
                continue;
            }

            final VirtualVolume vv = threeParInstance.getVirtualVolumes().get(vvKey);
            final String volumeName = vv.getName();

            final Volume volume = storage.getVolumes().findByName(volumeName);
            if (volume == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug(logPrefix +
                            " - Skipping maps, masks, and aliases for untransformed volume " +
                            volumeName);
                }
            } else {

                final InservPort.PortKey portKey = new InservPort.PortKey(
                        instKey,
                        vLunInfo.getNode(),
                        vLunInfo.getSlot(),
                        vLunInfo.getPort());
                final InservPort port = threeParInstance.getPorts().get(portKey);
                if (port == null) {
                    continue;
                }
                final String portWWN = port.getPortWWN();
                assert portWWN != null;
                final String wwn = Utils.formatWWN(portWWN);
                // The port WWN was accepted at 16 characters. Only values whose formatted form is
                // 23 characters are kept, as eight two-character groups with seven separators
                // would be.
                if (wwn.length() != 23) {
                    continue;
                }

                final String hostWWN = vLunInfo.getHostWWN();
                final String hostWWNFormatted = Utils.formatWWN(hostWWN);

                // Host WWNs get the same 23-character check as port WWNs; any other length skips
                // the vlun.
                if (hostWWNFormatted.length() != 23) {
                    continue;
                }

                String protocolController = vLunInfo.getHost();

                VolumeMap volumeMap = volume.createVolumeMap(wwn, protocolController);

                // LUNs are tracked per volume name, so identical map keys on different volumes
                // never conflict.
                Map<VolumeMap.VolumeMapKey, Integer> volumeMapKeyToLun = volumeMapKeyToLunByVolumeName.get(volumeName);
                if (volumeMapKeyToLun == null) {
                    volumeMapKeyToLun = new HashMap<>();
                    volumeMapKeyToLunByVolumeName.put(volumeName, volumeMapKeyToLun);
                }

                // The map key does not include the LUN. A second vlun for the same volume and key
                // with a different LUN gets its own protocol controller, for example host "h1"
                // with LUN 7 becomes "h1-LUN-7", so the two LUNs are not merged into one map. Only
                // the first LUN seen per key is remembered.
                if (volumeMapKeyToLun.containsKey(volumeMap.getKey()) && volumeMapKeyToLun.get(volumeMap.getKey()).intValue() != vLunInfo.getLUN()) {
                    logger.warn("The volume " + volumeName + " mapped to port " + wwn +
                            " and masked to initiator WWN " + hostWWNFormatted +
                            " with LUN ID " + vLunInfo.getLUN() + " has been configured with LUN ID " +
                            volumeMapKeyToLun.get(volumeMap.getKey()));
                    protocolController = vLunInfo.getHost() + "-LUN-" + vLunInfo.getLUN();
                    volumeMap = volume.createVolumeMap(wwn, protocolController);
                } else {
                    volumeMapKeyToLun.put(volumeMap.getKey(), vLunInfo.getLUN());
                }

                volume.getMaps().add(volumeMap);
                volumeMap.getLUNs().add((long)vLunInfo.getLUN());

                VolumeMask mask = volume.createVolumeMask(wwn, hostWWNFormatted, protocolController);
                volume.getMasks().add(mask);

                WWNAlias alias = storageRoot.createStorageHostAlias(vLunInfo.getHost(), hostWWNFormatted);
                storageRoot.getWWNAliases().add(alias);
            }
        }
    }

    /**
     * Create the AutoTierPolicies and AutoTierPolicyConstraints from the 3PAR adaptive optimization configurations
     * and the CPGs.
     *
     * @param storage          the storage model object.
     * @param threeParInstance the 3PAR model.
     * @throws SchemaException never.
     */
    private void createTiering(Storage storage, InServ3PARInstance threeParInstance) throws SchemaException {

        // Without the adaptive optimization command output, no policies are created and volume
        // auto tiering is left untouched.
        if (!threeParInstance.isAdaptiveOptimizationCommandRun()) {
            return;
        }

        final Map<StoragePool.StoragePoolKey, AutoTierPolicy.AutoTierPolicyKey> storagePoolPolicyMap = new HashMap<>();

        for (AdaptiveOptimizationConfiguration aoConfig : threeParInstance.getAdaptiveOptimizationConfigurations()) {

            final AutoTierPolicy policy = storage.createAutoTierPolicy(Integer.toString(aoConfig.getId()));
            storage.getAutoTierPolicies().add(policy);

            policy.setName(aoConfig.getName());

            for (AdaptiveOptimizationTier aoTier : aoConfig.getAdaptiveOptimizationTiers()) {

                final String tierName = "Tier " + aoTier.getTierLevel();

                final AutoTierPolicyConstraint constraint = policy.createAutoTierPolicyConstraint(tierName);
                policy.getPolicyConstraints().add(constraint);

                final String limit = aoTier.getLimit();
                // A missing limit means 100 percent. The value is trimmed and then parsed, and a
                // non-numeric limit throws NumberFormatException.
                constraint.setLimitPercent((limit != null) ? Integer.parseInt(limit.trim()) : 100);

                final String poolName = aoTier.getCpgName();
                if (poolName != null) {

                    // Tiers refer to CPGs, so only thin pools are searched. If two configurations
                    // name the same pool, the later one wins in the policy map.
                    final StoragePool.StoragePoolKey poolKey = new StoragePool.StoragePoolKey(
                            poolName,
                            StoragePool.StoragePoolType.THIN_PROVISIONING,
                            storage.getKey()
                    );
                    final StoragePool sp = storage.getStoragePools().get(poolKey);
                    if (sp == null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(threeParInstance.getParent().getLogPrefix() +
                                    " - Adaptive Optimization policy configured with an unknown storage pool: " + poolName);
                        }
                    } else {
                        sp.setAutoTiering(Boolean.TRUE);
                        sp.setVendorTier(tierName);

                        storagePoolPolicyMap.put(poolKey, policy.getKey());
                    }
                }
            }
        }

        // This assumes every volume has a pool, which holds for volumes built by
        // createAndAddVolume with a found pool.
        for (Volume volume : storage.getVolumes()) {
            final StoragePool sp = volume.getStoragePool();
            final AutoTierPolicy.AutoTierPolicyKey tierPolicyKey = storagePoolPolicyMap.get(sp.getKey());
            if (tierPolicyKey != null) {
                volume.setAutoTiering(Boolean.TRUE);
                volume.setAutoTierPolicyKey(tierPolicyKey);
            } else if (sp.getType() == StoragePool.StoragePoolType.THIN_PROVISIONING) {
                volume.setAutoTiering(Boolean.FALSE);
            }
        }
    }

    private static void createStorageNodes(Storage storage, InServ3PARInstance threeParInstance)
            throws SchemaException, DataSourceErrorException {

        if (threeParInstance.getNodes().isEmpty()) {
            return;
        }

        // Create the nodes
        final Map<Integer, StorageNode> idToNode = new HashMap<>();
        for (Node node : threeParInstance.getNodes()) {
            // A node with a blank name is skipped with a warning if it has failed. In any other
            // state it aborts the transform.
            if (StringUtils.isBlank(node.getKey().getName()) &&
                    "Failed".equalsIgnoreCase(node.getState().toString())) {
                logger.warn("Node " + node.getKey().getId() + " has failed state with empty node name.");
                continue;
            } else if (StringUtils.isBlank(node.getKey().getName())) {
                String errorMsg = "Node " + node.getKey().getId() + " has empty node name. Please check node state.";
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, errorMsg, errorMsg);
            }
            final StorageNode storageNode = storage.createNode(
                    storage.getIP() + ":" + node.getKey().getId() + ":" + node.getKey().getName(),
                    node.getKey().getName());
            storage.getNodes().add(storageNode);
            storageNode.setNumberOfProcessors(node.getCpuNum());
            storageNode.setMemorySize(Capacity.create(node.getControlMemMB(), MB_1024));
            storageNode.setState(node.getState().toString());
            storageNode.setModel(node.getModel());
            storageNode.setVersion(node.getVersion());
            storageNode.setUpTime(node.getUpTime());

            idToNode.put(node.getKey().getId(), storageNode);
        }

        // Map the ports to the nodes
        final Map<String, StorageNode> portWwnToNode = new HashMap<>();

        for (InservPort port : threeParInstance.getPorts()) {
            String portWwn = port.getPortWWN();
            // Ports use the same 16-character and non-suspended filter as controllers, but disk
            // ports are not excluded here.
            if (portWwn == null || portWwn.length() != 16 ||
                    InservPort.PortMode.SUSPENDED.equals(port.getPortMode())) {
                continue;
            }

            portWwn = Utils.formatWWN(portWwn);
            final StorageNode storageNode = idToNode.get(port.getKey().getNode());
            // Ports of skipped (failed) nodes have no storage node
            if (storageNode == null) {
                continue;
            }
            storageNode.getPortKeys().add(new Port.Key(portWwn));
            portWwnToNode.put(portWwn, storageNode);
        }

        // Map the volumes to the nodes
        for (Volume volume : storage.getVolumes()) {
            for (VolumeMap volumeMap : volume.getMaps()) {
                // The lookup relies on volume maps holding the port WWN in the same formatted form
                // as the keys above. Maps on ports outside those keys are ignored.
                final String portWwn = volumeMap.getStoragePortWWN();
                final StorageNode storageNode = portWwnToNode.get(portWwn);
                if (storageNode == null) {
                    continue;
                }
                storageNode.getVolumeKeys().add(volume.getKey());
                // A volume with maps on several nodes is linked to each of them, together with its
                // pool.
                storageNode.getStoragePoolKeys().add(volume.getStoragePool().getKey());
            }
        }
    }

    /**
     * Storage data container class.
     */
    final static class StorageCapacityMB {
        public long rawCapacityMB;
        public long spareRawMB;
        public long failedRawMB;
    }

    /**
     * Container class used for differentiating logical disks data based on use.
     */
    protected final class LogicalDiskStoragePoolData {
        public Capacity rawCapacity;        // 3PAR Raw Capacity
        public Capacity failedCapacity;     // 3PAR Raw Free Fail Capacity
        public Capacity totalCapacity;      // 3PAR User Data allocated + 3PAR Snap Data allocated
        public Capacity usedCapacity;       // 3PAR Capacity

        private final Map<LogicalDisk.LogicalDiskKey, LogicalDisk> ldMap = new TreeMap<>();
        private final Set<LogicalDisk.RaidType> raidTypes = new TreeSet<>();

        public boolean hasLogicalDisks() {
            return !ldMap.isEmpty();
        }

        public void addLogicalDisk(LogicalDisk ld) {
            if (ld != null) {
                ldMap.put(ld.getKey(), ld);
                addRaidType(ld.getRaidType());
                updateRawCapacity(ld.getRawCapacity());
                // Failed capacity is the failed chunklet count times the chunklet size, so it is
                // always set once a disk is added, even when the count is 0.
                updateFailedCapacity(Capacity.create(
                        ld.getNumFailedChunklets() *
                                ld.getParent().getChunkletSizeMB(), MB_1024));
                updateTotalCapacity(ld.getTotalCapacity());
                updateUsedCapacity(ld.getUsedCapacity());
            }
        }

        public Set<LogicalDisk.LogicalDiskKey> getLogicalDiskKeys() {
            return ldMap.keySet();
        }

        private void updateRawCapacity(Capacity capacity) {
            if (capacity == null) {
                return;
            }
            if (rawCapacity == null) {
                rawCapacity = Capacity.create();
            }
            rawCapacity.add(capacity);
        }

        private void updateFailedCapacity(Capacity capacity) {
            if (capacity == null) {
                return;
            }

            if (failedCapacity == null) {
                failedCapacity = Capacity.create();
            }
            failedCapacity.add(capacity);
        }

        private void updateTotalCapacity(Capacity capacity) {
            if (capacity == null) {
                return;
            }

            if (totalCapacity == null) {
                totalCapacity = Capacity.create();
            }
            totalCapacity.add(capacity);
        }

        private void updateUsedCapacity(Capacity capacity) {
            if (capacity == null) {
                return;
            }

            if (usedCapacity == null) {
                usedCapacity = Capacity.create();
            }
            usedCapacity.add(capacity);
        }

        private void addRaidType(LogicalDisk.RaidType raidType) {
            if (raidType != null) {
                raidTypes.add(raidType);
            }
        }

        public String getRedundancy() {
            final String redundancy = Utils.collectionToStringList(raidTypes);
            // An empty raid type set gives null, not an empty string, so no redundancy is shown.
            return redundancy.isEmpty() ? null : redundancy;
        }

        public StoragePool createAndAddStoragePool(Storage storage, String name, LogicalDisks logicalDisks)
                throws SchemaException {
            // This requires at least one added disk that reported raw and total capacity. These
            // pools are RAID groups kept out of warehouse capacity, with all their capacity
            // reported as "other".
            final StoragePool sp = storage.createRAID(name);

            storage.getStoragePools().add(sp);
            sp.setIncludeInDwhCapacity(false);
            sp.getCapacity().setTotalAllocated(totalCapacity);
            sp.getCapacity().setOtherAllocatedCapacity(totalCapacity);
            sp.getCapacity().setTotalUsed(usedCapacity);
            sp.getCapacity().setOtherUsedCapacity(usedCapacity);

            // Compute the raw to usable ratio
            final float rawMB = rawCapacity.value(MB_1024) - failedCapacity.value(MB_1024);
            final float usableMB = totalCapacity.value(MB_1024);
            final float ratio = rawMB / usableMB;
            sp.getCapacity().setRawToUsableRatio(ratio);

            // Add the redundancy
            sp.getCapacity().setRedundancy(getRedundancy());

            // Add the disks
            addDisks(sp, logicalDisks, getLogicalDiskKeys());

            return sp;
        }

        public String getNamesAndCapacityList() {
            final StringBuilder builder = new StringBuilder();
            // The output is "name (capacity)" pairs joined by commas in key order. With no disks
            // it is empty.
            final Iterator<LogicalDisk> iter = ldMap.values().iterator();
            while (iter.hasNext()) {
                final LogicalDisk ld = iter.next();
                builder
                        .append(ld.getName())
                        .append(" (")
                        .append(ld.getTotalCapacity())
                        .append(")");
                if (iter.hasNext()) {
                    builder.append(",");
                }
            }
            return builder.toString();
        }
    }
}
