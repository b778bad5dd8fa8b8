/*
 * Declares a remote EJB business interface of read-only batch queries over inventory objects
 * identified by Long ids. Most methods take a Context and a set of ids and return a map from id to
 * a derived value such as a name, count, flag, capacity, type or set of names. A second group
 * takes a vendor string and a set of model or family strings and returns a flat set of strings,
 * and a few take a single id or no argument at all. Most methods carry an @InvalidatedBy
 * annotation listing the UpdateType values tied to them. The interface holds no state and declares
 * no call order, and clients reach the implementation through JNDI_NAME.
 */
package com.seldania.sanscreen.server.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.annotations.InvalidatedBy;
import com.seldania.sanscreen.server.interfaces.annotations.SupportedTypes;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.server.interfaces.data.TechnologyType;
import com.seldania.sanscreen.server.interfaces.data.acquisition.BackendPath;
import com.seldania.sanscreen.server.interfaces.data.inventory.FileSystem;
import com.seldania.sanscreen.server.interfaces.data.inventory.Generic;
import com.seldania.sanscreen.server.interfaces.data.inventory.Host;
import com.seldania.sanscreen.server.interfaces.data.inventory.Storage;
import com.seldania.sanscreen.server.interfaces.data.inventory.StoragePool;
import com.seldania.sanscreen.server.interfaces.data.inventory.StoragePoolDiskInfo;
import com.seldania.sanscreen.server.interfaces.data.inventory.Tape;
import com.seldania.sanscreen.server.interfaces.data.inventory.VirtualizedType;
import com.seldania.sanscreen.server.interfaces.data.inventory.Volume;
import com.seldania.sanscreen.server.interfaces.data.inventory.info.ZoneMemberInfo;
import com.seldania.sanscreen.server.interfaces.data.inventory.key.InternalVolumeKey;
import com.seldania.sanscreen.server.interfaces.data.inventory.key.Key;
import com.seldania.sanscreen.server.interfaces.data.inventory.key.QtreeKey;
import com.seldania.sanscreen.server.interfaces.data.inventory.key.StorageKey;
import com.seldania.sanscreen.server.interfaces.data.inventory.key.VolumeKey;
import com.seldania.sanscreen.server.interfaces.data.update.UpdateType;

import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface InventoryExRemote
{
    /**
     * Portable global JNDI name of the form java:global/module/bean!interface: compose is the
     * module, InventoryExQueryBean the bean, and the text after the ! must equal this interface's
     * fully qualified name, so moving or renaming the interface means editing this string or
     * lookups stop resolving.
     */
    public static final String JNDI_NAME =
        "java:global/compose/InventoryExQueryBean!"
        + "com.seldania.sanscreen.server.interfaces.remote.InventoryExRemote";

    /**
     * Each host id maps to a set of TechnologyType, so a single host can report several. This
     * lookup is tagged with both ISCSI_NODE and ADAPTER, while the storage lookup below is tagged
     * with STORAGE alone.
     */
    @InvalidatedBy({UpdateType.ISCSI_NODE, UpdateType.ADAPTER})
    public abstract Map<Long, Set<TechnologyType>> getTechnologyTypesByHosts
    (Context context, Set<Long> hostIds)
    throws ServerInterfaceException;

    /**
     * Same result shape as the host lookup above, keyed by storage id.
     */
    @InvalidatedBy(UpdateType.STORAGE)
    public abstract Map<Long, Set<TechnologyType>> getTechnologyTypesByStorages
    (Context context, Set<Long> storageIds)
    throws ServerInterfaceException;

    /**
     * Keyed by internal volume id but tagged SHARE, not INTERNAL_VOLUME.
     */
    @InvalidatedBy(UpdateType.SHARE)
    public abstract Map<Long, Set<TechnologyType>>
    getTechnologyTypesByInternalVolumes
    (Context context, Set<Long> internalVolumeIds)
    throws ServerInterfaceException;

    @SupportedTypes({
    Host.class,
    Storage.class,
    StoragePool.class,
    Volume.class,
    Tape.class,
    Generic.class})
    public abstract Map<Long, String> getNamesByDataObjects
    (Context context,
    Class<? extends DataObject> dataObjectClass,
    Set<Long> objectIds)
    throws ServerInterfaceException;

    /**
     * From here through getNamesByStorageNodes, each per-kind name lookup carries a single
     * UpdateType for its own object kind and maps each id to one String.
     */
    @InvalidatedBy(UpdateType.APPLICATION)
    public abstract Map<Long, String> getNamesByApplications
    (Context context, Set<Long> applicationIds)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.HOST)
    public abstract Map<Long, String> getNamesByHosts
    (Context context, Set<Long> hostIds)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.STORAGE)
    public abstract Map<Long, String> getNamesByStorages
    (Context context, Set<Long> storageIds)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.SWITCH)
    public abstract Map<Long, String> getNamesBySwitches
    (Context context, Set<Long> switchIds)
    throws ServerInterfaceException;

    /**
     * Three lookups tagged with the HV_ update types begin here: virtual machines, data stores and
     * virtual disks.
     */
    @InvalidatedBy(UpdateType.HV_VIRTUAL_MACHINE)
    public abstract Map<Long, String> getNamesByVirtualMachines
    (Context context, Set<Long> virtualMachineIds)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.HV_DATA_STORE)
    public abstract Map<Long, String> getNamesByDataStores
    (Context context, Set<Long> dataStoreIds)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.HV_VIRTUAL_DISK)
    public abstract Map<Long, String> getNamesByVirtualDisks
    (Context context, Set<Long> virtualDiskIds)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.STORAGE_POOL)
    public abstract Map<Long, String> getNamesByStoragePools
    (Context context, Set<Long> storagePoolIds)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.VOLUME)
    public abstract Map<Long, String> getNamesByVolumes
    (Context context, Set<Long> volumeIds)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.INTERNAL_VOLUME)
    public abstract Map<Long, String> getNamesByInternalVolumes
    (Context context, Set<Long> internalVolumeIds)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.TAPE)
    public abstract Map<Long, String> getNamesByTapes
    (Context context, Set<Long> tapeIds)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.GENERIC)
    public abstract Map<Long, String> getNamesByGenerics
    (Context context, Set<Long> genericIds)
    throws ServerInterfaceException;

    /**
     * Share names are tagged SHARE only; FILE_SHARE does not appear in this list.
     */
    @InvalidatedBy(UpdateType.SHARE)
    public abstract Map<Long, String> getNamesByShares
    (Context context, Set<Long> shareIds)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.QTREE)
    public abstract Map<Long, String> getNamesByQtrees
    (Context context, Set<Long> qtreeIds)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.STORAGE_NODE)
    public abstract Map<Long, String> getNamesByStorageNodes
    (Context context, Set<Long> storageNodeIds)
    throws ServerInterfaceException;

    /**
     * Volume map count per volume id, returned as Integer. The next lookup shares the VOLUME_MAP
     * tag but counts mapped ports.
     */
    @InvalidatedBy(UpdateType.VOLUME_MAP)
    public abstract Map<Long, Integer> getVolumeMapCountByVolumes
    (Context context, Set<Long> volumeIds)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.VOLUME_MAP)
    public abstract Map<Long, Integer> getMappedPortCountByVolumes
    (Context context, Set<Long> volumeIds)
    throws ServerInterfaceException;

    /**
     * Tagged VOLUME_MASK rather than VOLUME_MAP, although it is keyed by volume id like the two
     * counts above it.
     */
    @InvalidatedBy(UpdateType.VOLUME_MASK)
    public abstract Map<Long, Integer> getVolumeMaskInitiatorsCountByVolumes
    (Context context, Set<Long> volumeIds)
    throws ServerInterfaceException;

    /**
     * Boolean per tape id. The tape, storage and switch dead-node lookups are tagged CONTROLLER;
     * the host lookup is tagged ADAPTER.
     */
    @InvalidatedBy(UpdateType.CONTROLLER)
    public abstract Map<Long, Boolean> getHasDeadNodeByTapes
    (Context context, Set<Long> tapeIds)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.CONTROLLER)
    public abstract Map<Long, Boolean> getHasDeadNodeByStorages
    (Context context, Set<Long> storageIds)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.CONTROLLER)
    public abstract Map<Long, Boolean> getHasDeadNodeBySwitches
    (Context context, Set<Long> switchIds)
    throws ServerInterfaceException;

    /**
     * Only dead-node lookup tagged ADAPTER rather than CONTROLLER.
     */
    @InvalidatedBy(UpdateType.ADAPTER)
    public abstract Map<Long, Boolean> getHasDeadNodeByHosts
    (Context context, Set<Long> hostIds)
    throws ServerInterfaceException;

    /**
     * Port counts for hosts, tapes and generics are tagged PORT and ADAPTER. The storage and
     * switch counts below are tagged PORT and CONTROLLER.
     */
    @InvalidatedBy({UpdateType.PORT, UpdateType.ADAPTER})
    public abstract Map<Long, Integer> getPortCountByHosts
    (Context context, Set<Long> hostIds)
    throws ServerInterfaceException;

    @InvalidatedBy({UpdateType.PORT, UpdateType.ADAPTER})
    public abstract Map<Long, Integer> getPortCountByTapes
    (Context context, Set<Long> tapeIds)
    throws ServerInterfaceException;

    @InvalidatedBy({UpdateType.PORT, UpdateType.ADAPTER})
    public abstract Map<Long, Integer> getPortCountByGenerics
    (Context context, Set<Long> genericIds)
    throws ServerInterfaceException;

    /**
     * Storage and switch port counts pair PORT with CONTROLLER instead of ADAPTER.
     */
    @InvalidatedBy({UpdateType.PORT, UpdateType.CONTROLLER})
    public abstract Map<Long, Integer> getPortCountByStorages
    (Context context, Set<Long> storageIds)
    throws ServerInterfaceException;

    @InvalidatedBy({UpdateType.PORT, UpdateType.CONTROLLER})
    public abstract Map<Long, Integer> getPortCountBySwitches
    (Context context, Set<Long> switchIds)
    throws ServerInterfaceException;

    /**
     * Count of volumes per internal volume id, tagged VOLUME. The qtree lookup below has the same
     * tag and shape.
     */
    @InvalidatedBy(UpdateType.VOLUME)
    public abstract Map<Long, Integer> getVolumeCountByInternalVolumes
    (Context context, Set<Long> internalVolumeIds)
    throws ServerInterfaceException;

    /**
     * Share count per internal volume, tagged with both FILE_SHARE and SHARE; the qtree variant
     * below carries the same pair.
     */
    @InvalidatedBy({UpdateType.FILE_SHARE, UpdateType.SHARE})
    public abstract Map<Long, Integer> getShareCountByInternalVolumes
    (Context context, Set<Long> internalVolumeIds)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.VOLUME)
    public abstract Map<Long, Integer> getVolumeCountByQtrees
    (Context context, Set<Long> qtreeIds)
    throws ServerInterfaceException;

    @InvalidatedBy({UpdateType.FILE_SHARE, UpdateType.SHARE})
    public abstract Map<Long, Integer> getShareCountByQtrees
    (Context context, Set<Long> qtreeIds)
    throws ServerInterfaceException;

    /**
     * One Boolean per host id. It is tagged with all three path kinds FC_PATH, ISCSI_PATH and
     * NAS_PATH.
     */
    @InvalidatedBy({UpdateType.FC_PATH, UpdateType.ISCSI_PATH, UpdateType.NAS_PATH})
    public abstract Map<Long, Boolean> getHasVirtualVolumesOrSharesByHosts
    (Context context, Set<Long> hostIds)
    throws ServerInterfaceException;

    /**
     * Each storage id maps to a single VirtualizedType. STORAGE is paired with
     * VIRTUAL_DISK_TO_BACKEND_VOLUME here, and VOLUME takes that place in the volume variant
     * below.
     */
    @InvalidatedBy({UpdateType.STORAGE, UpdateType.VIRTUAL_DISK_TO_BACKEND_VOLUME})
    public abstract Map<Long, VirtualizedType> getVirtualizedTypeByStorages
    (Context context, Set<Long> storageIds)
    throws ServerInterfaceException;

    @InvalidatedBy({UpdateType.VOLUME, UpdateType.VIRTUAL_DISK_TO_BACKEND_VOLUME})
    public abstract Map<Long, VirtualizedType> getVirtualizedTypeByVolumes
    (Context context, Set<Long> volumeIds)
    throws ServerInterfaceException;

    /**
     * Takes its ids as internalVolumeOrShareIds and lists four tags: STORAGE_POOL,
     * INTERNAL_VOLUME, FILE_SHARE and SHARE.
     */
    @InvalidatedBy({UpdateType.STORAGE_POOL, UpdateType.INTERNAL_VOLUME,
        UpdateType.FILE_SHARE, UpdateType.SHARE})
    public abstract Map<Long, VirtualizedType> getVirtualizedTypeByShares
    (Context context, Set<Long> internalVolumeOrShareIds)
    throws ServerInterfaceException;

    /**
     * One String per port id, tagged WWN_ALIAS.
     */
    @InvalidatedBy(UpdateType.WWN_ALIAS)
    public abstract Map<Long, String> getIdentifyInformationByPorts
    (Context context, Set<Long> portIds)
    throws ServerInterfaceException;

    public abstract Map<Long, ZoneMemberInfo> getZoneMemberInfosByZoneMembers
    (Context context, Set<Long> zoneMemberIds)
    throws ServerInterfaceException;

    public abstract Map<Long, ZoneMemberInfo> getZoneMemberInfosByIvrZoneMembers
    (Context context, Set<Long> ivrZoneMemberIds)
    throws ServerInterfaceException;

    /**
     * This method and the next leave out the abstract modifier; interface methods are implicitly
     * abstract, so it makes no difference.
     */
    @InvalidatedBy(UpdateType.VOLUME)
    public Map<Long, String> getVFilerNameByVolumes
    (Context context, Set<Long> volumeIds)
    throws ServerInterfaceException;

    /**
     * The share variant adds SHARE, FILE_SHARE and INTERNAL_VOLUME to the tag list, while the
     * volume variant above is tagged VOLUME only.
     */
    @InvalidatedBy({UpdateType.SHARE, UpdateType.FILE_SHARE, UpdateType.INTERNAL_VOLUME})
    public Map<Long, String> getVFilerNameByShares
    (Context context, Set<Long> shareIds)
    throws ServerInterfaceException;

    /**
     * One internal volume name per volume id, tagged with both INTERNAL_VOLUME and VOLUME.
     */
    @InvalidatedBy({UpdateType.INTERNAL_VOLUME, UpdateType.VOLUME})
    public abstract Map<Long, String> getInternalVolumeNameByVolumes
    (Context context, Set<Long> volumeIds)
    throws ServerInterfaceException;

    /**
     * One StoragePoolDiskInfo per storage pool id, tagged DISK and STORAGE_POOL_TO_DISK.
     */
    @InvalidatedBy({UpdateType.DISK, UpdateType.STORAGE_POOL_TO_DISK})
    public abstract Map<Long, StoragePoolDiskInfo> getStoragePoolDiskInfoByStoragePools
    (Context context, Set<Long> storagePoolIds)
    throws ServerInterfaceException;

    /**
     * Committed capacity in MB as a Long per storage pool, tagged INTERNAL_VOLUME and VOLUME.
     */
    @InvalidatedBy({UpdateType.INTERNAL_VOLUME, UpdateType.VOLUME})
    public abstract Map<Long, Long> getCommittedCapacityMBByStoragePools
    (Context context, Set<Long> storagePoolIds)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.VOLUME)
    public abstract Map<Long, Long> getCommittedCapacityMBByInternalVolumes
    (Context context, Set<Long> volumeIds)
    throws ServerInterfaceException;

    /**
     * The vendor-scoped lookups take no Context. Each takes one vendor string plus a set of models
     * or families and returns a single Set<String> with no per-model keys, so the result does not
     * show which model a value came from. Each comes as a Models and a Families pair with the same
     * tag.
     */
    @InvalidatedBy(UpdateType.STORAGE_POOL)
    public abstract Set<String> getDiskSpeedsByVendorModels
    (String storageVendor, Set<String> storageModels)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.STORAGE_POOL)
    public abstract Set<String> getDiskSpeedsByVendorFamilies
    (String storageVendor, Set<String> storageFamilies)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.STORAGE_POOL)
    public abstract Set<String> getDiskTypesByVendorModels
    (String storageVendor, Set<String> storageModels)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.STORAGE_POOL)
    public abstract Set<String> getDiskTypesByVendorFamilies
    (String storageVendor, Set<String> storageFamilies)
    throws ServerInterfaceException;

    /**
     * Volume types are tagged VOLUME and internal volume types INTERNAL_VOLUME. The disk speed,
     * disk type and redundancy lookups use STORAGE_POOL.
     */
    @InvalidatedBy(UpdateType.VOLUME)
    public abstract Set<String> getVolumeTypesByVendorModels
    (String storageVendor, Set<String> storageModels)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.VOLUME)
    public abstract Set<String> getVolumeTypesByVendorFamilies
    (String storageVendor, Set<String> storageFamilies)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.INTERNAL_VOLUME)
    public abstract Set<String> getInternalVolumeTypesByVendorModels
    (String storageVendor, Set<String> storageModels)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.INTERNAL_VOLUME)
    public abstract Set<String> getInternalVolumeTypesByVendorFamilies
    (String storageVendor, Set<String> storageFamilies)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.STORAGE_POOL)
    public abstract Set<String> getRedundanciesByVendorModels
    (String storageVendor, Set<String> storageModels)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.STORAGE_POOL)
    public abstract Set<String> getRedundanciesByVendorFamilies
    (String storageVendor, Set<String> storageFamilies)
    throws ServerInterfaceException;

    /**
     * Disk sizes are the only vendor-scoped lookups tagged DISK.
     */
    @InvalidatedBy(UpdateType.DISK)
    public abstract Set<String> getDiskSizesByVendorModels
    (String storageVendor, Set<String> storageModels)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.DISK)
    public abstract Set<String> getDiskSizesByVendorFamilies
    (String storageVendor, Set<String> storageTypes)
    throws ServerInterfaceException;

    /**
     * Consumed capacity in MB per volume, as a Double rather than the Long used by the
     * committed-capacity lookups. The written-capacity lookup below has the same shape and tag.
     */
    @InvalidatedBy(UpdateType.VOLUME)
    public abstract Map<Long, Double> getConsumedCapacitiesMBByVolumes
    (Context context, Set<Long> volumeIds)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.VOLUME)
    public abstract Map<Long, Double> getWrittenCapacitiesMBByVolumes
    (Context context, Set<Long> volumeIds)
    throws ServerInterfaceException;

    /**
     * Set of names per volume id. The volume variant omits NAS_PATH; the disk variant below omits
     * STORAGE_POOL_TO_DISK and VOLUME_MEMBER but adds STORAGE_POOL and NAS_PATH; the pool variant
     * lists all of these except STORAGE_POOL.
     */
    @InvalidatedBy({
    UpdateType.VIRTUAL_DISK_TO_BACKEND_VOLUME,
    UpdateType.STORAGE_POOL_TO_DISK, UpdateType.VOLUME_MEMBER,
    UpdateType.FC_PATH, UpdateType.ISCSI_PATH})
    public abstract Map<Long, Set<String>> getAccessingDeviceNamesByVolumes
    (Context context, Set<Long> volumeIds)
    throws ServerInterfaceException;

    /**
     * The disk variant's tag list includes STORAGE_POOL, which neither of the other two
     * accessing-device lookups lists.
     */
    @InvalidatedBy({
    UpdateType.VIRTUAL_DISK_TO_BACKEND_VOLUME,
    UpdateType.FC_PATH, UpdateType.ISCSI_PATH, UpdateType.STORAGE_POOL,
    UpdateType.NAS_PATH})
    public abstract Map<Long, Set<String>> getAccessingDeviceNamesByDisks
    (Context context, Set<Long> diskIds)
    throws ServerInterfaceException;

    /**
     * The storage pool variant is the only accessing-device lookup tagged with both VOLUME_MEMBER
     * and NAS_PATH.
     */
    @InvalidatedBy({
    UpdateType.VIRTUAL_DISK_TO_BACKEND_VOLUME,
    UpdateType.STORAGE_POOL_TO_DISK, UpdateType.VOLUME_MEMBER,
    UpdateType.FC_PATH, UpdateType.ISCSI_PATH, UpdateType.NAS_PATH})
    public abstract Map<Long, Set<String>> getAccessingDeviceNamesByStoragePools
    (Context context, Set<Long> storagePoolIds)
    throws ServerInterfaceException;

    /**
     * Each id maps to a set of FileSystem objects rather than names. The host variant is tagged
     * HOST and the VM variant below HV_VIRTUAL_MACHINE, each paired with FILE_SYSTEM.
     */
    @InvalidatedBy({UpdateType.HOST, UpdateType.FILE_SYSTEM})
    public abstract Map<Long, Set<FileSystem>> getFileSystemsByHosts
    (Context context, Set<Long> hostIds)
    throws ServerInterfaceException;

    @InvalidatedBy({
    UpdateType.HV_VIRTUAL_MACHINE, UpdateType.FILE_SYSTEM})
    public abstract Map<Long, Set<FileSystem>> getFileSystemsByVms
    (Context context, Set<Long> hostIds)
    throws ServerInterfaceException;


    public abstract
    Map<String, Map<String, Set<BackendPath>>> getBackendPathsByStorageIpAndVolumeName
    (Context context,
    Map<String, Set<String>> storageAddressesAndDeviceNames)
    throws ServerInterfaceException;

    public abstract Set<Long> getVirtualDisksWithViolationsByVirtualDisks
    (Context context, Set<Long> virtualDiskIds)
    throws ServerInterfaceException;

    /**
     * The getOriginIdsBy lookups take one boxed Long id and no Context, and each returns a
     * Set<Long>.
     */
    @InvalidatedBy(UpdateType.HV_VIRTUAL_MACHINE)
    public abstract Set<Long> getOriginIdsByVirtualMachine
    (Long virtualMachineId)
    throws ServerInterfaceException;


    @InvalidatedBy(UpdateType.HV_DATA_STORE)
    public abstract Set<Long> getOriginIdsByDatastore
    (Long datastoreId)
    throws ServerInterfaceException;

    /**
     * Host and storage origin lookups carry two tags each: HOST with ADAPTER, and STORAGE with
     * CONTROLLER.
     */
    @InvalidatedBy({
    UpdateType.HOST, UpdateType.ADAPTER})
    public abstract Set<Long> getOriginIdsByHost(Long hostId)
    throws ServerInterfaceException;

    @InvalidatedBy({
    UpdateType.STORAGE, UpdateType.CONTROLLER})
    public abstract Set<Long> getOriginIdsByStorage(Long storageId)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.STORAGE_NODE)
    public abstract Set<Long> getOriginIdsByStorageNode(Long storageNodeId)
    throws ServerInterfaceException;

    /**
     * Each id maps to a Long. All six last-access-time lookups, from hosts through zones, are
     * tagged ORIGINATOR_ACCESS.
     */
    @InvalidatedBy(UpdateType.ORIGINATOR_ACCESS)
    public abstract Map<Long,Long> getLastAccessTimeByHosts(
    Context context, Set<Long> hostIds) throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.ORIGINATOR_ACCESS)
    public abstract Map<Long,Long> getLastAccessTimeByStorages(
    Context context, Set<Long> storageIds) throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.ORIGINATOR_ACCESS)
    public abstract Map<Long,Long> getLastAccessTimeBySwitches(
    Context context, Set<Long> switchIds) throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.ORIGINATOR_ACCESS)
    public abstract Map<Long,Long> getLastAccessTimeByTapes(
    Context context, Set<Long> tapeIds) throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.ORIGINATOR_ACCESS)
    public abstract Map<Long,Long> getLastAccessTimeByGenerics(
    Context context, Set<Long> genericIds) throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.ORIGINATOR_ACCESS)
    public abstract Map<Long,Long> getLastAccessTimeByZones(
    Context context, Set<Long> zoneIds) throws ServerInterfaceException;

    /**
     * Capacity in MB per storage id as a Long, tagged STORAGE and STORAGE_POOL. The
     * physical-capacity lookup below has the same tags.
     */
    @InvalidatedBy({UpdateType.STORAGE, UpdateType.STORAGE_POOL})
    public abstract Map<Long, Long> getCapacityMBByStorages(Context context, Set<Long> storageIds)
    throws ServerInterfaceException;

    @InvalidatedBy({UpdateType.STORAGE, UpdateType.STORAGE_POOL})
    public abstract Map<Long, Long> getPhysicalCapacityMBByStorages(Context context, Set<Long> storageIds)
    throws ServerInterfaceException;

    /**
     * Takes a set of VolumeKey but returns a map whose key type is the wider Key, with the id as a
     * Long value. The internal volume, qtree and storage key lookups below follow the same
     * pattern, and all four include STORAGE in their tags.
     */
    @InvalidatedBy({UpdateType.VOLUME, UpdateType.STORAGE})
    public abstract Map<Key, Long> getVolumeIdsByKeys(
    Context context, Set<VolumeKey> volumeKeys) throws ServerInterfaceException;

    @InvalidatedBy({UpdateType.INTERNAL_VOLUME, UpdateType.STORAGE})
    public abstract Map<Key, Long> getInternalVolumeIdsByKeys(
    Context context, Set<InternalVolumeKey> keys)
    throws ServerInterfaceException;

    @InvalidatedBy({UpdateType.QTREE, UpdateType.STORAGE})
    public abstract Map<Key, Long> getQtreeIdsByKeys(
    Context context, Set<QtreeKey> qtreeKeys)
    throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.STORAGE)
    public abstract Map<Key, Long> getStorageIdsByKeys(
    Context context, Set<StorageKey> storageKeys) throws ServerInterfaceException;

    /**
     * Set of data store names per volume id. The internal volume variant below has the same shape;
     * both are tagged HV_VIRTUAL_MACHINE rather than HV_DATA_STORE.
     */
    @InvalidatedBy(UpdateType.HV_VIRTUAL_MACHINE)
    public abstract Map<Long, Set<String>> getDataStoreNamesByVolumes
    (Context context, Set<Long> volumeIds) throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.HV_VIRTUAL_MACHINE)
    public abstract Map<Long, Set<String>> getDataStoreNamesByInternalVolumes
    (Context context, Set<Long> internalVolumeIds) throws ServerInterfaceException;

    /**
     * One Boolean per qtree id, tagged QUOTA.
     */
    @InvalidatedBy(UpdateType.QUOTA)
    public abstract Map<Long, Boolean> getQtreeHasTreeQuota
    (Context context, Set<Long> qtreeIds) throws ServerInterfaceException;

    /**
     * Takes no arguments and returns a flat Set<String>, tagged STORAGE_POOL.
     */
    @InvalidatedBy(UpdateType.STORAGE_POOL)
    public abstract Set<String> getVendorTiers()
    throws ServerInterfaceException;

    /**
     * The getUsesAutoTieringBy lookups return a Set<Long> rather than a per-id map, so the result
     * carries ids only. The host variant is the one tagged with VIOLATION and HV_VIOLATION.
     */
    @InvalidatedBy({
    UpdateType.VOLUME, UpdateType.FC_PATH, UpdateType.ISCSI_PATH,
    UpdateType.VIOLATION, UpdateType.HV_VIOLATION})
    public abstract Set<Long> getUsesAutoTieringByHosts
    (Context context, Set<Long> hostIds) throws ServerInterfaceException;

    /**
     * The application variant adds OBJECT_TO_APPLICATION to VOLUME and the two path tags.
     */
    @InvalidatedBy({
    UpdateType.VOLUME, UpdateType.FC_PATH, UpdateType.ISCSI_PATH,
    UpdateType.OBJECT_TO_APPLICATION})
    public abstract Set<Long> getUsesAutoTieringByApplications
    (Context context, Set<Long> applicationIds) throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.VOLUME)
    public abstract Set<Long> getUsesAutoTieringByDisks
    (Context context, Set<Long> diskIds) throws ServerInterfaceException;

    @InvalidatedBy({UpdateType.VOLUME, UpdateType.VOLUME_MEMBER})
    public abstract Set<Long> getUsesAutoTieringByVolumes
    (Context context, Set<Long> volumeIds) throws ServerInterfaceException;

    @InvalidatedBy({UpdateType.VOLUME, UpdateType.VOLUME_MEMBER})
    public abstract Set<Long> getUsesAutoTieringByVolumeMembers
    (Context context, Set<Long> volumeMemberIds) throws ServerInterfaceException;

    /**
     * Virtual machine, virtual machine disk and data store variants are each tagged
     * HV_VIRTUAL_MACHINE and VOLUME.
     */
    @InvalidatedBy({UpdateType.HV_VIRTUAL_MACHINE, UpdateType.VOLUME})
    public abstract Set<Long> getUsesAutoTieringByVirtualMachines
    (Context context, Set<Long> virtualMachineIds) throws ServerInterfaceException;

    @InvalidatedBy({UpdateType.HV_VIRTUAL_MACHINE, UpdateType.VOLUME})
    public abstract Set<Long> getUsesAutoTieringByVirtualMachineDisks
    (Context context, Set<Long> virtualMachineDiskIds) throws ServerInterfaceException;

    @InvalidatedBy({UpdateType.HV_VIRTUAL_MACHINE, UpdateType.VOLUME})
    public abstract Set<Long> getUsesAutoTieringByDataStores
    (Context context, Set<Long> dataStoreIds) throws ServerInterfaceException;

    /**
     * Port variant is tagged VOLUME only, with no PORT tag.
     */
    @InvalidatedBy(UpdateType.VOLUME)
    public abstract Set<Long> getUsesAutoTieringByPorts
    (Context context, Set<Long> portIds) throws ServerInterfaceException;

    /**
     * One description String per port id. The fabric and VSAN lookups are both tagged PORT and
     * FABRIC.
     */
    @InvalidatedBy({UpdateType.PORT, UpdateType.FABRIC})
    public abstract Map<Long, String> getFabricDescriptionByPorts(
    Context context, Set<Long> portIds) throws ServerInterfaceException;

    @InvalidatedBy({UpdateType.PORT, UpdateType.FABRIC})
    public abstract Map<Long, String> getVSanDescriptionByPorts(
    Context context, Set<Long> portIds) throws ServerInterfaceException;

    /**
     * Set of storage node names per volume id. The internal volume and storage pool variants below
     * have the same shape and the single STORAGE_NODE tag.
     */
    @InvalidatedBy(UpdateType.STORAGE_NODE)
    public abstract Map<Long, Set<String>> getStorageNodeNamesByVolumes(
    Context context, Set<Long> volumeIds) throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.STORAGE_NODE)
    public abstract Map<Long, Set<String>> getStorageNodeNamesByInternalVolumes(
    Context context, Set<Long> internalVolumeIds) throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.STORAGE_NODE)
    public abstract Map<Long, Set<String>> getStorageNodeNamesByStoragePools(
    Context context, Set<Long> storagePoolIds) throws ServerInterfaceException;
}
