/*
 * Computes derived attributes for volumes, storages and storage pools from the current database
 * tables and adds them to the originator working set. run() takes one connection from the
 * transaction context and calls three steps in a fixed order. The volume step must come first:
 * each volume it classifies as BACKEND adds its storage id to a set that the storage step then
 * reads to classify storages. The pool step scans every pool-to-disk link when there is no change
 * set; otherwise it scans only links that touch changed pools or disks, staged in temporary tables
 * on the same connection.
 */
package com.seldania.sanscreen.server;

import com.soltevo.oci.common.CommonConstant;
import com.soltevo.oci.platform.common.table.PreparedStatementWrapper;
import com.soltevo.oci.platform.common.table.Table;
import com.soltevo.oci.platform.common.table.TableException;
import com.soltevo.oci.platform.common.table.TableResultParserDefault;
import com.seldania.sanscreen.server.backendvirtualization.dataobject.VirtualDiskToBackendVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Disk;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.DiskType;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Storage;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StoragePool;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StoragePoolToDisk;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.originatorupdate.OriginatorWorkingSet;
import com.seldania.sanscreen.server.originatorupdate.OriginatorWorkingSetChanges;
import com.seldania.sanscreen.types.ObjectType;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DynamicAttributesRunner {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Temporary table names shared by both queries that create them and queries that read them;
     * the id tables are joined on their objid column.
     */
    private static final String VOLUME_ID_TEMP_TABLE = "temp_volume_ids";
    private static final String STORAGE_POOL_ID_TEMP_TABLE = "temp_storage_pool_ids";
    private static final String DISK_ID_TEMP_TABLE = "temp_disk_ids";
    private static final String STORAGE_POOL_TO_DISK_TEMP_TABLE = "temp_storage_pool_to_disk";
    /**
     * Sums allocated capacity per storage over all current pools, giving a storage id to MB map; a
     * storage with no pool rows has no entry.
     */
    private static final String STORAGE_POOL_CAPACITY_BY_STORAGE_SQL =
            "SELECT sp.storageId AS storageId, SUM(sp.totalAllocatedCapacityMB) AS " +
            "totalCapacityMB FROM sanscreen.storage_pool_current sp GROUP BY sp.storageId";
    /**
     * The %s receives the pool-to-disk table name: the full current table or the temporary subset.
     * Speeds and types are concatenated in the same objid order, so the i-th speed and i-th type
     * belong to the same disk, which the Java loop relies on. GROUP_CONCAT skips NULLs, so a disk
     * with a NULL speed makes the two lists differ in length. Negative capacities are left out of
     * the minimum; for capacities -1, 500, 300 the result is 300, and if all are negative it is
     * -1.
     */
    private static final String STORAGE_POOL_DYNAMIC_ATTR_SQL =
            "  SELECT " +
                    "    sptd.storagePoolId AS storagePoolId, " +
                    "    GROUP_CONCAT(d.speed ORDER BY d.objid) AS diskSpeeds, " +
                    "    GROUP_CONCAT(d.typeEnum ORDER BY d.objid) AS diskTypes, " +
                    "    IFNULL(MIN(IF(d.capacityGB < 0, NULL, d.capacityGB)), -1) AS minDiskCapacity " +
                    "  FROM " +
                    "   %s sptd " +
                    "  JOIN " +
                    "    sanscreen.disk_current d " +
                    "  ON " +
                    "    sptd.diskId = d.objid " +
                    "  GROUP BY " +
                    "    sptd.storagePoolId";

    private final TransactionContext transactionContext;
    /**
     * Read for devices and volumes and written with every computed attribute.
     */
    private final OriginatorWorkingSet originatorWorkingSet;
    /**
     * May be null, which the volume id collection allows for.
     */
    private final List<VirtualDiskToBackendVolume> virtualDiskToBackendVolumeChanges;
    /**
     * Null means storage pool attributes are recomputed from every current link rather than only
     * changed ones.
     */
    private final OriginatorWorkingSetChanges originatorWorkingSetChanges;

    public DynamicAttributesRunner(TransactionContext transactionContext,
            OriginatorWorkingSet originatorWorkingSet,
            List<VirtualDiskToBackendVolume> virtualDiskToBackendVolumeChanges,
            OriginatorWorkingSetChanges originatorWorkingSetChanges) {
        this.transactionContext = transactionContext;
        this.originatorWorkingSet = originatorWorkingSet;
        this.virtualDiskToBackendVolumeChanges = virtualDiskToBackendVolumeChanges;
        this.originatorWorkingSetChanges = originatorWorkingSetChanges;
    }

    public void run() throws Exception {
        Connection connection = transactionContext.getConnection();
        // Filled by the volume step and read by the storage step, which is why the call order
        // below is fixed.
        Set<Long> backendStorageIds = new HashSet<>();

        logger.debug("Add Virtualized Type dynamic attribute to volume");
        addVirtualizedTypeAttrToVolumes(connection, backendStorageIds);

        logger.debug("Create dynamic attributes for storages");
        createDynamicAttributesForStorages(connection, backendStorageIds);

        createDynamicAttributesForStoragePools(connection);
    }

    /**
     * Builds one StoragePool.DynamicAttributes per pool that has at least one linked disk in
     * disk_current, since the aggregate query uses an inner join.
     */
    private void createDynamicAttributesForStoragePools(Connection connection) throws TableException {
        String storagePoolToDiskTableName;
        if (originatorWorkingSetChanges == null) {
            storagePoolToDiskTableName = "sanscreen.storage_pool_to_disk_current";
        } else {
            Set<Long> storagePoolIds = new HashSet<>();
            Set<Long> diskIds = new HashSet<>();
            getUpdatedStoragePoolIdAndDiskIds(storagePoolIds, diskIds);

            // With changes present but none to pools, disks or their links, no pool attributes are
            // added at all.
            if (storagePoolIds.size() <= 0 && diskIds.size() <= 0) {
                // return if updates don't contain storage pool or disk updates
                return;
            }

            // The first %s is the id temporary table, the second the link column matched against
            // its objid.
            final String idJoinSql =
                    "SELECT sptd.storagePoolId, sptd.diskId, sptd.starttime " +
                            "FROM sanscreen.storage_pool_to_disk_current sptd " +
                            "JOIN %s id " +
                            "ON sptd.%s = id.objid";
            String tmpStoragePoolIdSql = null;
            String tmpDiskIdSql = null;

            if (storagePoolIds.size() > 0) {
                Table.createIdsTemporaryTableForJoin(connection, STORAGE_POOL_ID_TEMP_TABLE, storagePoolIds);
                tmpStoragePoolIdSql = String.format(idJoinSql, STORAGE_POOL_ID_TEMP_TABLE, "storagePoolId");
            } 

            if (diskIds.size() > 0) {            
                Table.createIdsTemporaryTableForJoin(connection, DISK_ID_TEMP_TABLE, diskIds);
                tmpDiskIdSql = String.format(idJoinSql, DISK_ID_TEMP_TABLE, "diskId");
            }

            // Drops any earlier copy so that the CREATE TEMPORARY TABLE below does not collide
            // with a table of the same name left on this connection.
            Table.dropTemporaryTable(connection, STORAGE_POOL_TO_DISK_TEMP_TABLE, logger);        
            final String tmpSql;

            // With both id sets, UNION removes duplicate rows: a link from changed pool 7 to
            // changed disk 42 is selected by both queries but stored once.
            if (tmpStoragePoolIdSql != null && tmpDiskIdSql != null) {
                tmpSql =  "CREATE TEMPORARY TABLE " + STORAGE_POOL_TO_DISK_TEMP_TABLE + " (" +
                "storagePoolId BIGINT(20), diskId BIGINT(20), starttime BIGINT(20), " +
                "KEY(storagePoolId), KEY(diskId)) ENGINE=MEMORY AS " +
                "SELECT t.storagePoolId, t.diskId, t.starttime FROM  (" + tmpStoragePoolIdSql +
                "  UNION " + tmpDiskIdSql +  ") AS t ";
            } else {
                // Exactly one query is non-null here, because the early return has excluded the
                // case where both sets are empty.
                tmpSql =  "CREATE TEMPORARY TABLE " + STORAGE_POOL_TO_DISK_TEMP_TABLE + " (" +
                "storagePoolId BIGINT(20), diskId BIGINT(20), " +
                "KEY(storagePoolId), KEY(diskId)) ENGINE=MEMORY AS " +
                "SELECT t.storagePoolId, t.diskId, t.starttime FROM  (" +
                ((tmpStoragePoolIdSql != null) ? tmpStoragePoolIdSql : tmpDiskIdSql) + 
                ") AS t ";

            }

            PreparedStatementWrapper.createForUpdate(connection, tmpSql).executeUpdateEx();
            // The aggregate query below now reads only the links of changed pools or disks.
            storagePoolToDiskTableName = STORAGE_POOL_TO_DISK_TEMP_TABLE;
        }

        PreparedStatementWrapper.create(connection,
                String.format(STORAGE_POOL_DYNAMIC_ATTR_SQL, storagePoolToDiskTableName), rs -> {
                    while (rs.next()) {
                        final Long spId = rs.getLong(1);
                        // Type names are mapped with valueOf; an unknown name is logged and
                        // counted as OTHER instead of failing the whole query.
                        final String diskTypesConcat = rs.getString(3);
                        final List<DiskType> diskTypes = diskTypesConcat != null ?
                                Stream.of(diskTypesConcat.split(",")).map(dt -> {
                                    try {
                                        return DiskType.valueOf(dt);
                                    } catch (IllegalArgumentException e) {
                                        logger.warn("Encountered invalid disk type: " + dt +
                                                " for storage pool id " + spId);
                                        return DiskType.OTHER;
                                    }
                                }).collect(Collectors.toList()) : null;
                        // An unparseable speed becomes Integer.MAX_VALUE, the same marker as "no
                        // known speed", so it can only win the minimum if no disk has a usable
                        // speed.
                        final String diskSpeedsConcat = rs.getString(2);
                        final List<Integer> speeds = diskSpeedsConcat != null ?
                                Stream.of(diskSpeedsConcat.split(",")).map(ds -> {
                                    try {
                                        return Integer.parseInt(ds);
                                    } catch (NumberFormatException e) {
                                        logger.warn("Encountered invalid disk speed: " + ds +
                                                " for storage pool id " + spId);
                                        return Integer.MAX_VALUE;
                                    }
                                }).collect(Collectors.toList()) : null;

                        // Defaults kept when the lists are missing, empty or of different lengths;
                        // the speed default later becomes -1.
                        DiskType minDiskType = DiskType.OTHER;
                        Integer minDiskSpeed = Integer.MAX_VALUE;
                        // Equal sizes are required because speeds and types are paired by index; a
                        // mismatch means the two lists can no longer be paired disk by disk.
                        if (diskTypes != null && speeds != null && diskTypes.size() == speeds.size() &&
                                !diskTypes.isEmpty()) {
                            // For the min speed we exclude SSD disk since we don't know the exact speed,
                            // -1 will be displayed.
                            for (int i = 0; i < speeds.size(); i++) {
                                int speed = speeds.get(i);
                                // Example: speeds 15000, 7200, 0 with the third disk SSD give a
                                // minimum of 7200; if every disk is SSD the minimum stays
                                // MAX_VALUE.
                                if (diskTypes.get(i) == DiskType.SSD) {
                                    speed = Integer.MAX_VALUE;
                                }
                                if (speed <= minDiskSpeed) {
                                    minDiskSpeed = speed;
                                }
                            }
                            // the min disk type is the one with the lowest enum ordinal
                            for (DiskType diskType : diskTypes) {
                                // Starting from OTHER, the result never has a higher ordinal than
                                // OTHER; ties keep the later disk, which is the same type.
                                if (diskType.ordinal() <= minDiskType.ordinal()) {
                                    minDiskType = diskType;
                                }
                            }
                        }

                        // Converts the "no usable speed" marker to -1 before storing.
                        if (minDiskSpeed == Integer.MAX_VALUE) {
                            minDiskSpeed = -1;
                        }

                        // Already -1 from the SQL when no disk had a non-negative capacity.
                        final Long minDiskCap = rs.getLong(4);

                        StoragePool.DynamicAttributes dynamicAttributes =
                                new StoragePool.DynamicAttributes(spId,
                                        minDiskSpeed, minDiskType, minDiskCap);
                        originatorWorkingSet.addDynamicAttributes(dynamicAttributes);
                    }
                    return null;
                }).executeQueryEx();
    }

    /**
     * Gets the storage pool ids and disk ids that were updated in the
     * current originator update.
     *
     * @param storagePoolIds the set to be populated with the returned storagePool IDs
     * @param diskIds the set to be populated with the returned Disk IDs
     */
    private void getUpdatedStoragePoolIdAndDiskIds(Set<Long> storagePoolIds, Set<Long> diskIds) {
        final List<Disk> updatedDisks = originatorWorkingSetChanges.get(Disk.class);
        for (Disk disk : updatedDisks) {
            diskIds.add(disk.getId());
        }

        final List<StoragePool> updatedStoragePools = originatorWorkingSetChanges.get(StoragePool.class);
        for (StoragePool storagePool : updatedStoragePools) {
            storagePoolIds.add(storagePool.getId());
        }

        // A changed link adds both its pool and its disk, so a pool whose links changed is
        // recomputed.
        final List<StoragePoolToDisk> updatedStoragePoolToDisks = originatorWorkingSetChanges.get(StoragePoolToDisk.class);
        for (StoragePoolToDisk sptd : updatedStoragePoolToDisks) {
            storagePoolIds.add(sptd.getStoragePoolId());
            diskIds.add(sptd.getDiskId());
        }
    }

    /**
     * Gives every live storage device in the working set a virtualized type and the summed pool
     * capacity of that storage.
     */
    private void createDynamicAttributesForStorages(Connection connection, Set<Long> backendStorageIds) throws TableException {
        Map<Long, Long> storagePoolCapacityGroupedByStorages = getStoragePoolCapacityGroupedByStorages(connection);

        Collection<Device> devices = originatorWorkingSet.getObjects(Device.class);
        for (Device device : devices) {
            // Skips non-storage devices and those that are dead or terminated, so they get no
            // storage attributes.
            if (!device.getObjectType().equals(ObjectType.STORAGE) ||
                    device.isDead() ||
                    HistoryObject.ObjectStateType.TERMINATED.equals(device.getObjectStateType())) {
                continue;
            }
            Storage.DynamicAttributes.VirtualizedType virtualizedType =
                    calculateVirtualizedTypeForStorage(device, backendStorageIds);
            // Null when the storage has no current pools; LONG_NULL_ID is stored then instead of
            // zero.
            Long capacity =  storagePoolCapacityGroupedByStorages.get(device.getId());

            Storage.DynamicAttributes storageDynamicAttributes =
                    new Storage.DynamicAttributes(device.getId(), virtualizedType,
                            (capacity != null ? capacity : CommonConstant.LONG_NULL_ID));
            originatorWorkingSet.addDynamicAttributes(storageDynamicAttributes);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<Long, Long> getStoragePoolCapacityGroupedByStorages(Connection connection) throws TableException {
        // The parser returns a list whose first element is the storage id to total MB map.
        return (Map<Long, Long>) PreparedStatementWrapper.create(connection, STORAGE_POOL_CAPACITY_BY_STORAGE_SQL,
                TableResultParserDefault.LONG_TO_LONG_MAP).executeQueryEx().get(0);
    }

    /**
     * Sets the virtualized type on each changed volume and collects the storage ids of backend
     * volumes into the shared set.
     */
    private void addVirtualizedTypeAttrToVolumes(Connection connection, Set<Long> backendStorageIds) throws TableException {
        Set<Long> updatedVolumeIdSet = getUpdatedVolumeId();
        // With no volume ids the set stays empty, so no storage is later classified as BACKEND.
        if (updatedVolumeIdSet.size() > 0) {
            // BACKEND wins over the isVirtual flag, which wins over STANDARD. The left joins keep
            // volumes with no access-time row or no virtual disk link; a volume behind several
            // virtual disks comes back in several rows, each giving BACKEND.
            String sql =  "SELECT   v.objid, da.lastKnownAccessTime, " +
                        "IF(vdtv.backendVolumeId IS NOT NULL, 'BACKEND', IF(v.isVirtual, 'VIRTUAL', 'STANDARD')) AS virtualizedType, " +
                        "v.storageId " +
                        "FROM  " +
                        "sanscreen.volume_current v " +
                        "  JOIN " + VOLUME_ID_TEMP_TABLE + " id " +
                        "    ON v.objid = id.objid " +
                        "  LEFT JOIN " +
                        "sanscreen.volume_current_da da " +
                        "    ON v.objid = da.objid " +
                        "  LEFT JOIN " +
                        "sanscreen.virtual_disk_to_backend_volume_current vdtv " +
                        "    ON v.objid = vdtv.backendvolumeId";

            // the temporary join table is populated with the updated volume id set
            Table.createIdsTemporaryTableForJoin(connection, VOLUME_ID_TEMP_TABLE, updatedVolumeIdSet);

            PreparedStatementWrapper.create(connection, sql, rs -> {
                while (rs.next()) {
                    Long volumeId = rs.getLong(1);
                    // Existing attributes are reused so values already set are kept; only a new
                    // object takes the access time from the query, which JDBC reads as 0 when the
                    // left join found no row.
                    Volume.DynamicAttributes dynamicAttributes = originatorWorkingSet.getDynamicAttribute(Volume.DynamicAttributes.class, volumeId);
                    if (dynamicAttributes == null) {
                        long lastKnownAccessTime = rs.getLong(2);
                        dynamicAttributes = new Volume.DynamicAttributes(volumeId, lastKnownAccessTime);
                    }
                    Volume.DynamicAttributes.VirtualizedType virtualizedType = Volume.DynamicAttributes.VirtualizedType.valueOf(rs.getString(3));
                    dynamicAttributes.setVirtualizedType(virtualizedType);
                    // Recomputed after the type change so the hash reflects the new value.
                    dynamicAttributes.calcDbHashCode();
                    originatorWorkingSet.addDynamicAttributes(dynamicAttributes);

                    // Storage ids gathered here make calculateVirtualizedTypeForStorage return
                    // BACKEND for those storages.
                    if (virtualizedType == Volume.DynamicAttributes.VirtualizedType.BACKEND) {
                        backendStorageIds.add(rs.getLong(4));
                    }
                }
                return null;
            }).executeQueryEx();
        }
    }

    /**
     * Collects the backend volume ids from changed virtual disk links plus every volume in the
     * working set; the set removes ids present in both.
     */
    private Set<Long> getUpdatedVolumeId() {
        Set<Long> volumeIds = new HashSet<>();

        if (virtualDiskToBackendVolumeChanges != null) {
            for (VirtualDiskToBackendVolume virtualDiskToBackendVolumeChange : virtualDiskToBackendVolumeChanges) {
                volumeIds.add(virtualDiskToBackendVolumeChange.getBackendVolumeId());
            }
        }

        Collection<Volume> updatedVolumes = originatorWorkingSet.getObjects(Volume.class);
        for (Volume volume : updatedVolumes) {
            volumeIds.add(volume.getId());
        }

        return volumeIds;
    }

    /**
     * The virtual flag is checked first, so a virtual storage that also holds a backend volume is
     * classified VIRTUAL, not BACKEND.
     */
    private Storage.DynamicAttributes.VirtualizedType calculateVirtualizedTypeForStorage(Device storage, Set<Long> backendStorageIds) {
        if (storage.isVirtualStorage()) {
            return Storage.DynamicAttributes.VirtualizedType.VIRTUAL;
        } else if(backendStorageIds.contains(storage.getId())) {
            return Storage.DynamicAttributes.VirtualizedType.BACKEND;
        } else {
            return Storage.DynamicAttributes.VirtualizedType.STANDARD;
        }
    }
}
