/*
 * Converts one XtremIO cluster snapshot into a single OData Storage under the given StorageRoot:
 * one thin-provisioned pool, disks, volumes with FC maps and masks, snapshot synchronizations,
 * controllers with ports, and storage nodes. transform is the only public method, and it runs the
 * builders in a fixed order because later steps read what earlier ones put on the Storage. The
 * pool's raw-to-usable ratio uses raw capacity summed while the storage is created, volumes copy
 * the sizes and speeds of disks already created, and storage nodes read volume maps already built.
 * The controller layout and its WWNs depend on whether the cluster is judged to use the version-3
 * WWN format. The remaining static helpers turn XtremIO ratios, states and speed strings into
 * OData values.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.transform;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioBrick;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioController;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioHealthState;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioInitiator;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioInitiatorGroup;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioLunMapping;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioModelRoot;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioPortState;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioPortType;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioSsd;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioTarget;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioTargetGroup;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioVolume;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.Controller;
import com.seldania.sanscreen.acquisition.schema.odata2.Disk;
import com.seldania.sanscreen.acquisition.schema.odata2.LocalStorageSynchronization;
import com.seldania.sanscreen.acquisition.schema.odata2.Port;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageNode;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePool;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePoolCapacity;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePort;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageSynchronizationMode;
import com.seldania.sanscreen.acquisition.schema.odata2.Volume;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeCapacity;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeMap;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeMask;
import com.seldania.util.Capacity;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Transform from the XtremIO data model to the OData model.
 */
public class XtremioTransform {
    private static final Logger logger = Logger.getLogger(XtremioTransform.class);

    /**
     * 2015-07-01 00:00:00 GMT, which is the approximate release date of XIOS 4.
     */
    private static final long VERSION_4_RELEASE_TIMESTAMP_SEC = 1435708800;

    /**
     * A SchemaException or FrameworkException from any builder propagates at once, and anything
     * already added to odataRoot stays there.
     */
    public static void transform(XtremioModelRoot modelRoot, StorageRoot odataRoot) throws SchemaException,
        FrameworkException {
        XtremioCluster xtremioCluster = modelRoot.getCluster();

        Storage storage = createStorage(modelRoot, odataRoot);
        StoragePool storagePool = createStoragePool(xtremioCluster, storage);
        createDisks(xtremioCluster, storage, storagePool);
        createVolumes(xtremioCluster, storage, storagePool);
        createControllersAndPorts(xtremioCluster, storage);
        createStorageNodes(xtremioCluster, storage, storagePool);
    }

    private static Storage createStorage(XtremioModelRoot modelRoot, StorageRoot odataRoot) throws SchemaException {
        XtremioCluster xtremioCluster = modelRoot.getCluster();

        // The storage is keyed by the cluster's NAA system id and added to the root before any
        // attribute is set.
        Storage storage = odataRoot.createStorage(xtremioCluster.getNaaSysId());
        odataRoot.getStorages().add(storage);

        storage.setSerialNumber(xtremioCluster.getSysPsntSerialNumber());
        storage.setDisplayIP(xtremioCluster.getName()); // this may be overridden
        storage.setName(xtremioCluster.getName());
        storage.setDisplayIP(modelRoot.getXmsHost());
        storage.setManageURL(modelRoot.getXmsUrl());
        storage.setMicrocodeVersion(xtremioCluster.getSysSwVersion());
        storage.setManufacturer("EMC");
        storage.setFamily("XtremIO");
        storage.setModel(xtremioCluster.getSizeAndCapacity());
        storage.setCpuCount(xtremioCluster.getNumOfXenvs());
        storage.setSupportActiveActive(true);

        // Sum up raw capacity of healthy SSDs and failed raw capacity of faulty SSDs
        Capacity rawCapacity = storage.getCapacity().getRawCapacity();
        Capacity failedRawCapacity = storage.getCapacity().getFailedRaw();
        // Every SSD of every brick is counted here, including disabled ones that createDisks skips
        // later. HEALTHY adds to raw capacity and FAULT adds to failed raw capacity. Any other
        // state is logged and counted in neither, and a null state is logged together with its raw
        // text.
        for (XtremioBrick brick : xtremioCluster.getBricks()) {
            for (XtremioSsd ssd : brick.getSsds()) {
                if (ssd.getHealthState() != null) {
                    switch (ssd.getHealthState()) {
                    case HEALTHY:
                        rawCapacity.add(ssd.getSize());
                        break;
                    case FAULT:
                        failedRawCapacity.add(ssd.getSize());
                        break;
                    default:
                        logger.error("Unexpected SSD health state: " + ssd.getHealthState());
                        break;
                    }
                } else {
                    logger.error("Skipping SSD " + ssd.getId() + " with undefined heatlh state: "
                        + ssd.getHealthStateRaw());
                }
            }
        }

        return storage;
    }

    private static StoragePool createStoragePool(XtremioCluster xtremioCluster, Storage storage) throws SchemaException {
        // The single pool is named after the cluster, and its XDP redundancy is later copied into
        // each volume's capacity.
        StoragePool storagePool = storage.createThinProvisionedStoragePool(xtremioCluster.getName());
        storage.getStoragePools().add(storagePool);

        storagePool.getCapacity().setRedundancy("XDP");
        // Status is the cluster's raw health text, not a translated enum.
        storagePool.setStatus(xtremioCluster.getSysHealthStateRaw());

        storagePool.setDedupeEnabled(true);
        storagePool.setDedupeSavings(calcDedupSavings(xtremioCluster));

        storagePool.setCompressionEnabled(true);
        storagePool.setCompressionSavings(calcCompressionSavings(xtremioCluster));

        StoragePoolCapacity capacity = storagePool.getCapacity();

        // The same user-data KiB figure fills both total and data allocated. The ratio divides the
        // raw KiB summed in createStorage by it: for example, 2,000,000 KiB raw against 1,000,000
        // KiB usable gives 2.0, and zero usable gives 0.
        Capacity userDataCapacity = Capacity.create(xtremioCluster.getUdSsdSpaceKib(), Capacity.Unit.KB_1024);
        capacity.setTotalAllocated(userDataCapacity);
        capacity.setDataAllocated(userDataCapacity);
        capacity.setRawToUsableRatio(calcRawToUsableRatio(storage.getCapacity().getRawCapacity()
            .value(Capacity.Unit.KB_1024), xtremioCluster.getUdSsdSpaceKib()));

        // Total and data used both come from the same in-use KiB figure.
        capacity.setTotalUsed(Capacity.create(xtremioCluster.getUdSsdSpaceInUseKib(), Capacity.Unit.KB_1024));
        capacity.setDataUsed(Capacity.create(xtremioCluster.getUdSsdSpaceInUseKib(), Capacity.Unit.KB_1024));

        return storagePool;
    }

    private static void createDisks(
        XtremioCluster xtremioCluster, Storage storage, StoragePool storagePool)
        throws SchemaException {
        for (XtremioBrick brick : xtremioCluster.getBricks()) {
            for (XtremioSsd ssd : brick.getSsds()) {
                // Disabled SSDs are skipped before anything is created, so they get no Disk, no
                // role, no spare capacity and no pool reference.
                if (!ssd.isEnabled()) {
                    logger.warn("Skipping disabled SSD: " + ssd.getId());
                    continue;
                }

                // The leading empty string makes the whole expression string concatenation. For
                // example, brick id 1 and SSD id 7 give the disk id "1.7".
                String diskId = "" + brick.getId() + '.' + ssd.getId();
                String name = ssd.getName();

                Disk disk = storage.createDisk(diskId, name);
                disk.setModel(ssd.getDiskModel());
                disk.setSeekTime(0.1f); // Not reported by XtremIO; default value.
                disk.setPotentialTransferRate(500f); // Not reported by XtremIO; default value.
                disk.setSpeed(1000000); // Not reported by XtremIO; default value.

                String diskVendor = ssd.getDiskVendor();
                // A missing vendor becomes "Unknown", and the vendor ID copies whatever vendor was
                // set.
                disk.setVendor(diskVendor != null ? diskVendor : "Unknown");
                disk.setVendorID(disk.getVendor());

                storage.getDisks().add(disk);

                disk.setDiskTypeEnum(Disk.DiskType.SSD);
                disk.setType(disk.getDiskTypeEnum().toString());

                disk.setCapacity(ssd.getSize());

                disk.setSerialNumber(ssd.getSerialNumber());
                disk.setStatus(ssd.getHealthStateRaw());
                disk.setStatusEnum(translateHealthState(ssd.getHealthState()));

                // The role is chosen in order. FAULT makes the disk FAULTY and adds its size to
                // spare raw capacity. Otherwise, an SSD whose DPG id differs from its brick's DPG
                // id is UNALLOCATED. Only the remaining SSDs get the DPG name as their group, the
                // DATA role and a reference from the pool.
                if (ssd.getHealthState() == XtremioHealthState.FAULT) {
                    disk.setDiskRoleEnum(Disk.DiskRole.FAULTY);
                    storage.getCapacity().getSpareRaw().add(ssd.getSize()); // sum up faulty SSD capacity
                } else if (!Objects.equals(ssd.getDpgId(), brick.getDpg().getId())) {
                    disk.setDiskRoleEnum(Disk.DiskRole.UNALLOCATED);
                } else {
                    disk.setGroup(brick.getDpg().getName());

                    disk.setDiskRoleEnum(Disk.DiskRole.DATA);
                    storagePool.getDiskRefs().add(disk.getKey());
                }

                // A negative slot number leaves the location unset. Brick name B with slot 3 gives
                // "Brick B slot 3".
                if (ssd.getSlotNum() >= 0) {
                    disk.setLocation("Brick " + brick.getName() + " slot " + ssd.getSlotNum());
                }
            }
        }
    }

    private static void createVolumes(
        XtremioCluster xtremioCluster, Storage storage, StoragePool storagePool)
        throws SchemaException {
        // Sorted sets hold each distinct disk speed and size once, in ascending order. Every
        // volume receives the same two lists, built from the disks createDisks has already added.
        SortedSet<Integer> diskSizesGib = new TreeSet<>();
        SortedSet<Integer> diskSpeedsRpm = new TreeSet<>();
        for (Disk disk : storage.getDisks().values()) {
            Integer diskSpeed = disk.getSpeed();
            if (diskSpeed != null) {
                diskSpeedsRpm.add(diskSpeed);
            }

            Capacity diskCapacity = disk.getCapacity();
            if (diskCapacity != null) {
                // Each disk size is read in GiB and narrowed to int before it is added.
                diskSizesGib.add((int) diskCapacity.value(Capacity.Unit.GB_1024));
            }
        }

        // Collects the ids of target groups that hold at least one FC target. The break stops the
        // scan of a group at its first FC target.
        Set<Long> fcPortTargetGroups = new HashSet<>(xtremioCluster.getTargetGroups().size());
        for (XtremioTargetGroup targetGroup : xtremioCluster.getTargetGroups()) {
            for (XtremioTarget target : targetGroup.getTargets()) {
                if (target.getPortType() == XtremioPortType.FC) {
                    fcPortTargetGroups.add(targetGroup.getId());
                    break;
                }
            }
        }

        // With exactly one FC target group, maps are made per initiator group without a storage
        // port WWN. With zero or several, one map is made per FC target port.
        boolean sameTargetGroup = (fcPortTargetGroups.size() == 1);

        // Volume names must be unique within the storage: the first volume with a name wins, and
        // later ones are logged and skipped entirely.
        Set<String> volumeNames = new HashSet<>(xtremioCluster.getVolumes().size());
        for (XtremioVolume xtremioVolume : xtremioCluster.getVolumes()) {
            String name = xtremioVolume.getName();
            if (volumeNames.contains(name)) {
                logger.warn("Skipping volume " + xtremioVolume.getId() + " with duplicate name: " + name);
                continue;
            }
            volumeNames.add(name);

            Volume volume = storage.createVolume(name, storagePool);
            storage.getVolumes().add(volume);

            volume.setVirtual(false);
            volume.setThinProvisioned(true);
            // A volume with an ancestor name is typed as a snapshot and linked to its source. The
            // link is only made if the source was added by an earlier iteration.
            if (xtremioVolume.getAncestorVolName() != null) {
                volume.setType("Snapshot");
                createSnapshotLocalSynchronization(storage, xtremioVolume.getAncestorVolName(), name);
            } else {
                volume.setType("Volume");
            }
            volume.setDiskType(Disk.DiskType.SSD.toString());
            volume.getDiskSizes().addAll(diskSizesGib);
            volume.getDiskSpeeds().addAll(diskSpeedsRpm);
            volume.setUuid(xtremioVolume.getNaaName());

            VolumeCapacity capacity = volume.getCapacity();
            capacity.setCapacity(Capacity.create(xtremioVolume.getSizeKib(), Capacity.Unit.KB_1024));
            // Used capacity is capped at the volume size. For example, 120 KiB in use on a 100 KiB
            // volume is reported as 100 KiB.
            capacity.setUsedCapacity(Capacity.create(
                Math.min(xtremioVolume.getLogicalSpaceInUseKib(), xtremioVolume.getSizeKib()), Capacity.Unit.KB_1024));
            capacity.setRedundancy(storagePool.getCapacity().getRedundancy());

            // Both group lookups happen first, then a mapping is skipped with an error log if its
            // LUN is negative, its initiator group is null or its target group is null, checked in
            // that order.
            for (XtremioLunMapping lunMapping : xtremioVolume.getLunMappings()) {
                XtremioInitiatorGroup initiatorGroup = xtremioCluster.getInitiatorGroups().get(lunMapping.getIgIndex());
                XtremioTargetGroup targetGroup = xtremioCluster.getTargetGroups().get(lunMapping.getTgIndex());

                if (lunMapping.getLun() < 0) {
                    logger.error("Skipping LUN mapping " + lunMapping + " with invalid LUN "
                        + lunMapping.getLun());
                    continue;
                }

                if (initiatorGroup == null) {
                    logger.error("Skipping LUN mapping " + lunMapping
                        + " with invalid initiator group " + lunMapping.getIgIndex());
                    continue;
                }

                if (targetGroup == null) {
                    logger.error("Skipping LUN mapping " + lunMapping
                        + " with invalid target group " + lunMapping.getTgIndex());
                    continue;
                }

                // Cluster-wide case: one FC map per LUN mapping, keyed only by initiator group
                // name. Each FC initiator in the group gets a mask, and non-FC initiators are
                // ignored.
                if (sameTargetGroup) {
                    VolumeMap volumeMap = volume.createVolumeMap(null, initiatorGroup.getName());
                    volume.getMaps().add(volumeMap);
                    volumeMap.getLUNs().add((long) lunMapping.getLun());
                    volumeMap.setType(Volume.MapMaskType.FC);

                    for (XtremioInitiator initiator : initiatorGroup.getInitiators()) {
                        if (initiator.getPortType() != XtremioPortType.FC) {
                            continue;
                        }

                        VolumeMask volumeMask =
                            volume.createVolumeMask(null, initiator.getPortAddress(), initiatorGroup.getName());
                        volume.getMasks().add(volumeMask);
                        volumeMask.setType(Volume.MapMaskType.FC);
                    }
                } else {
                    // Per-port case: every FC target in the target group gets its own map carrying
                    // the LUN. Each of those maps pairs with a mask for every FC initiator, so 2
                    // FC targets and 3 FC initiators yield 2 maps and 6 masks.
                    for (XtremioTarget target : targetGroup.getTargets()) {
                        if (target.getPortType() != XtremioPortType.FC) {
                            continue;
                        }

                        VolumeMap volumeMap = volume.createVolumeMap(target.getPortAddress(), initiatorGroup.getName());
                        volume.getMaps().add(volumeMap);
                        volumeMap.getLUNs().add((long) lunMapping.getLun());
                        volumeMap.setType(Volume.MapMaskType.FC);

                        for (XtremioInitiator initiator : initiatorGroup.getInitiators()) {
                            if (initiator.getPortType() != XtremioPortType.FC) {
                                continue;
                            }

                            VolumeMask volumeMask =
                                volume.createVolumeMask(target.getPortAddress(), initiator.getPortAddress(),
                                    initiatorGroup.getName());
                            volume.getMasks().add(volumeMask);
                            volumeMask.setType(Volume.MapMaskType.FC);
                        }
                    }
                }
            }
        }
    }

    /**
     * Records a snapshot as an asynchronous local synchronization from its source volume. The sync
     * is added to the storage only when the source volume exists and no sync with the same key is
     * present yet, so a repeated pair is added once.
     */
    private static void createSnapshotLocalSynchronization(Storage storage, String sourceVolumeName,
        String snapshotVolume) throws SchemaException {
        LocalStorageSynchronization sync = storage.createLocalStorageSynchronization(sourceVolumeName, snapshotVolume);
        Volume sourceVolume = storage.getVolumes().findByName(sourceVolumeName);
        if (sourceVolume == null) {
            logger.debug("Missing the source volume " + sourceVolumeName + " for snapshot volume " + snapshotVolume
                + ". So skipping the volume synchronization.");
            return;
        }
        if (storage.getLocalStorageSynchronizations().containsKey(sync.getKey())) {
            return;
        }

        storage.getLocalStorageSynchronizations().add(sync);
        sync.setModeEnum(StorageSynchronizationMode.ASYNCHRONOUS);
        sync.setTechnology("XtremIO Snapshot");
    }

    /**
     * Chooses the version-3 layout, with one controller per FC port, or the version-4 layout, with
     * one cluster-wide controller owning every FC port.
     */
    private static void createControllersAndPorts(XtremioCluster xtremioCluster, Storage storage)
        throws SchemaException, FrameworkException {
        if (isVersion3WwnnFormat(xtremioCluster)) {
            createControllersAndPortsV3(xtremioCluster, storage);
        } else {
            createControllersAndPortsV4(xtremioCluster, storage);
        }
    }

    private static boolean isVersion3WwnnFormat(XtremioCluster xtremioCluster) {
        // The software version is compared as a string, so any version ordering before "4", such
        // as "3.0.2", counts as pre-4.
        if (xtremioCluster.getSysSwVersion().compareTo("4") < 0) {
            return true;  // pre-4 cluster
        }

        // A version-4 cluster whose activation time is earlier than the version-4 release time is
        // treated as upgraded and keeps the version-3 WWN format.
        if (xtremioCluster.getSysActivationTimestampSec() < VERSION_4_RELEASE_TIMESTAMP_SEC) {
            logger.info("Cluster " + xtremioCluster.getName()
                + " version " + xtremioCluster.getSysSwVersion()
                + " was upgraded from version 3.0.x");
            return true;  // upgraded cluster
        }

        return false;
    }

    private static void createControllersAndPortsV3(XtremioCluster xtremioCluster, Storage storage)
        throws SchemaException, FrameworkException {
        // In the version-3 layout, each FC target becomes its own controller, whose WWN comes from
        // that port's WWN. Non-FC targets create nothing.
        for (XtremioBrick brick : xtremioCluster.getBricks()) {
            for (XtremioController xtremioController : brick.getControllers()) {
                for (XtremioTarget target : xtremioController.getTargets()) {
                    if (target.getPortType() != XtremioPortType.FC) {
                        continue;
                    }

                    Controller controller = storage.createController(figureOutControllerWwnV3(target));
                    storage.getControllers().add(controller);
                    // Controller name N with port index 2 gives the name "N-2".
                    controller.setName(xtremioController.getName() + '-' + target.getPortIndex());
                    controller.setFirmware(xtremioController.getFcHbaFwVersion());

                    createPort(controller, target);
                }
            }
        }
    }

    private static void createControllersAndPortsV4(XtremioCluster xtremioCluster, Storage storage)
        throws SchemaException, FrameworkException {
        // In the version-4 layout, a single controller keyed by a WWN derived from the cluster
        // PSNT receives the FC ports of all bricks and controllers.
        Controller controller = storage.createController(figureOutControllerWwnV4(xtremioCluster.getSysPsntSerialNumber()));
        controller.setName(xtremioCluster.getName()); // cluster name
        storage.getControllers().add(controller);

        for (XtremioBrick brick : xtremioCluster.getBricks()) {
            for (XtremioController xtremioController : brick.getControllers()) {
                for (XtremioTarget target : xtremioController.getTargets()) {
                    if (target.getPortType() == XtremioPortType.FC) {
                        createPort(controller, target);
                    }
                }
            }
        }
    }

    private static void createPort(Controller controller, XtremioTarget target)
        throws SchemaException {
        // The port is keyed by the target's port address, and its id is the target id turned into
        // a string.
        StoragePort storagePort = controller.createPort(target.getPortAddress());
        controller.getPorts().add(storagePort);
        storagePort.setName(target.getName());
        storagePort.setPortId("" + target.getId());
        storagePort.setPortNumber(target.getPortIndex());
        storagePort.setRawPortStatus(target.getPortStateRaw());
        // A null port state leaves the state null and the status UNKNOWN. An unknown state logs a
        // warning from each of the two translators.
        storagePort.setPortState(translatePortState(target.getPortState()));
        storagePort.setPortStatus(translatePortStatus(target.getPortState()));
        storagePort.setPortSpeedGbps(translatePortSpeed(target.getPortSpeed()));
        storagePort.setController(controller.getName());
    }

    private static void createStorageNodes(
        XtremioCluster xtremioCluster, Storage storage, StoragePool storagePool)
        throws SchemaException {
        // Storage nodes are built from physical controllers, not from the OData controllers made
        // above, and controllers whose node manager state is "disconnected" are skipped.
        for (XtremioBrick brick : xtremioCluster.getBricks()) {
            for (XtremioController controller : brick.getControllers()) {
                if ("disconnected".equals(controller.getNodeMgrConnState())) {
                    continue;
                }

                StorageNode storageNode = storage.createNode(controller.getSerialNumber(), controller.getName());
                storage.getNodes().add(storageNode);
                storageNode.setSerialNumber(controller.getSerialNumber());
                storageNode.setState(controller.getNodeHealthState());

                // The processor count is the number of xenvs on the controller.
                storageNode.setNumberOfProcessors(controller.getXenvs().size());
                storageNode.setManagementIpAddresses(controller.getNodeMgrAddr());

                // Port keys are built from the FC port addresses of this controller's targets,
                // matching the keys of the storage ports created earlier.
                for (XtremioTarget target : controller.getTargets()) {
                    if (target.isFcPort()) {
                        storageNode.getPortKeys().add(new Port.Key(target.getPortAddress()));
                    }
                }

                // A volume is attached to this node when any of its maps either has no storage
                // port WWN, as in the cluster-wide case, or has a WWN belonging to one of this
                // controller's FC ports.
                for (Volume volume : storage.getVolumes().values()) {
                    for (VolumeMap volumeMap : volume.getMaps().values()) {
                        String portWwn = volumeMap.getStoragePortWWN();
                        if (portWwn != null) {
                            if (!controller.hasFcPortByWwn(portWwn)) {
                                continue;
                            }
                        }

                        storageNode.getVolumeKeys().add(volume.getKey());
                        // Stops at the first matching map, so each volume is added to a node at
                        // most once.
                        break;
                    }
                }

                // Every node that is not skipped references the single cluster pool.
                storageNode.getStoragePoolKeys().add(storagePool.getKey());
            }
        }
    }

    /**
     * Savings are the fraction of space saved: a ratio of 4 gives 1 - 1/4 = 0.75, and a ratio of 1
     * gives 0. A zero ratio returns 0 instead of dividing by zero.
     */
    private static float calcDedupSavings(XtremioCluster xtremioCluster) {
        double dedupRatio = xtremioCluster.getDedupRatio();
        if (dedupRatio == 0.) {
            return 0f;
        }

        return (float) (1. - 1. / dedupRatio);
    }

    /**
     * Same formula as the dedupe savings: a factor of 2 gives 0.5, and a zero factor returns 0.
     */
    private static float calcCompressionSavings(XtremioCluster xtremioCluster) {
        double compressionFactor = xtremioCluster.getCompressionFactor();
        if (compressionFactor == 0.) {
            return 0f;
        }

        return (float) (1. - 1. / compressionFactor);
    }

    private static float calcRawToUsableRatio(long rawCapacity, long usableCapacity) {
        if (usableCapacity == 0L) {
            return 0f;
        }

        // The cast applies to rawCapacity before the division, so the division is done in floating
        // point, not in integer arithmetic.
        return (float) rawCapacity / usableCapacity;
    }

    /**
     * Derives a version-3 controller WWN from a port WWN by lowering its first byte by one. The
     * port address must contain a colon, because the first byte is read as the hex text before it.
     */
    private static String figureOutControllerWwnV3(XtremioTarget target) throws FrameworkException {
        if (target.getPortType() != XtremioPortType.FC) {
            throw new IllegalArgumentException("Unexpected port type: " + target.getPortType());
        }

        String portWwn = target.getPortAddress();
        int index = portWwn.indexOf(':');
        int firstByte = Integer.parseInt(portWwn.substring(0, index), 16);
        // For example, "21:00:aa" gives 0x21 - 1 = 0x20 and so "20:00:aa". Integer.toHexString
        // adds no leading zero, so "01:…" would give "0:…".
        return Integer.toHexString(firstByte - 1) + portWwn.substring(index);
    }

    /**
     * Derives the cluster-wide controller WWNN from the PSNT serial number of the cluster.
     */
    static String figureOutControllerWwnV4(String psnt) throws FrameworkException {
        /**
         * WWN = 5-NAA-PXV
         * 5 = Format
         * 14F0C5 = IEEE OUI (Organization unique ID)
         * P, X, V = derived from the PSNT number
         */
        String section1 = "5";
        String section2 = "14F0C5";

        //Break the PSNT number as below
        //vvv??yywwxxxxxx
        //vvv: vendor code; yy: year; ww: week; xxxxxx: serial number

        //Bits: serial number (17) + week (6) + year offset from 12 (5) + vendor code (3) + zeros (5)

        int section3 = Integer.parseInt(psnt.substring(9));

        // The serial is everything from index 9 on. The PSNT must be long enough for all the
        // substrings below, and each numeric part must parse, or a runtime exception is thrown.
        int section3Len = 17;
        String bSection3 = Integer.toBinaryString(section3);
        bSection3 = loopZero(bSection3, section3Len);

        //week
        int section4Len = 6;
        // The week comes from indexes 7-8 and is appended as 6 bits after the 17-bit serial.
        int section4 = Integer.parseInt(psnt.substring(7, 9));
        String bSection4 = Integer.toBinaryString(section4);
        bSection4 = loopZero(bSection4, section4Len);
        bSection3 = bSection3 + bSection4;

        //year, counted from 12
        int section5Len = 5;
        // The year from indexes 5-6 is stored as its offset from 12 in 5 bits, so "15" is stored
        // as 3, or 00011.
        int section5 = Integer.parseInt(psnt.substring(5, 7));
        section5 = section5 - 12;

        String bSection5 = Integer.toBinaryString(section5);
        bSection5 = loopZero(bSection5, section5Len);
        bSection3 = bSection3 + bSection5;

        // accy device code vendor
        String bSection6;
        // The vendor code is compared case-insensitively to the known codes. Any other code is
        // encoded as 111.
        String accyCode = psnt.substring(0, 3);
        switch (accyCode.toLowerCase()) {
        case "ckm":
            bSection6 = "010";
            break;
        case "xio":
            bSection6 = "000";
            break;
        case "apm":
            bSection6 = "001";
            break;
        case "fnm":
            bSection6 = "011";
            break;
        case "br5":
            bSection6 = "100";
            break;
        default:
            bSection6 = "111";
        }
        bSection3 = bSection3 + bSection6;

        //add the remaining 5 zero bits
        bSection3 = bSection3 + "00000";

        // The 36 bits (17+6+5+3+5) are read as one number and padded to 9 hex digits. For example,
        // "XIO001510000042" gives serial 42, week 10, year offset 3 and vendor 000, which is
        // 0x1514300, so the section becomes "001514300".
        long xSection3 = Long.parseLong(bSection3, 2);
        int xSectionLen = 9;
        String hexSection3 = loopZero(Long.toHexString(xSection3), xSectionLen);

        // The hex string "5", the six-digit section and the nine-digit section are joined, 16 hex
        // digits in all, and then passed to WwnUtil.formatWWN.
        String xWwn = section1 + section2 + hexSection3;

        return WwnUtil.formatWWN(xWwn);
    }

    /**
     * Left-pads with zeros up to loopLength and never truncates, so a value wider than its field
     * makes the string longer. For example, "101" with length 6 becomes "000101".
     */
    private static String loopZero(String b, int loopLength) {
        if (b.length() < loopLength) {
            b = StringUtils.repeat('0', loopLength - b.length()) + b;
        }
        return b;
    }

    /**
     * HEALTHY maps to NORMAL and FAULT to FAILED. Null returns null without a log, and any other
     * state logs a warning and also returns null.
     */
    private static Disk.DiskStatus translateHealthState(XtremioHealthState healthState) {
        if (healthState != null) {
            switch (healthState) {
            case HEALTHY:
                return Disk.DiskStatus.NORMAL;
            case FAULT:
                return Disk.DiskStatus.FAILED;
            default:
                logger.warn("Unknown health state: " + healthState);
                break;
            }
        }
        return null;
    }

    /**
     * UP maps to ONLINE and DOWN to OFFLINE, while null or any other state returns null.
     */
    private static Port.State translatePortState(XtremioPortState portState) {
        if (portState != null) {
            switch (portState) {
            case UP:
                return Port.State.ONLINE;
            case DOWN:
                return Port.State.OFFLINE;
            default:
                logger.warn("Unknown port state: " + portState);
                break;
            }
        }
        return null;
    }

    /**
     * UP maps to OK and DOWN to INACTIVE, and unlike the state translator, null or any other state
     * falls back to UNKNOWN.
     */
    private static Port.Status translatePortStatus(XtremioPortState portState) {
        if (portState != null) {
            switch (portState) {
            case UP:
                return Port.Status.OK;
            case DOWN:
                return Port.Status.INACTIVE;
            default:
                logger.warn("Unknown port state: " + portState);
                break;
            }
        }
        return Port.Status.UNKNOWN;
    }


    /**
     * Parses the leading number before the first 'G' after trimming and upper-casing: "8Gb"
     * becomes "8GB", and the digits before index 1 give 8. Null, no 'G', a 'G' at the very start,
     * or a non-numeric prefix all return null, the last after a warning.
     */
    private static Integer translatePortSpeed(String portSpeed) {
        if (portSpeed != null) {
            portSpeed = portSpeed.trim().toUpperCase();

            int index = portSpeed.indexOf('G');
            if (index > 0) {
                try {
                    int speedGbps = Integer.parseInt(portSpeed.substring(0, index));
                    return speedGbps;
                } catch (NumberFormatException e) {
                    logger.warn("Unexpected port speed format: " + portSpeed);
                }
            }
        }
        return null;
    }
}
