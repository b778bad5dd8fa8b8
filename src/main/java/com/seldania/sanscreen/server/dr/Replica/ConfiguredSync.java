/*
 * Turns the storage-synchronization records in an Inventory cache into ConfiguredSync objects,
 * each pairing the source and target volume of one replication. The getConfiguredSync overloads
 * select records (all, by storage, or by source and target volume), group them under a key built
 * from both storage ends and volume names, and pass the groups to processKeyToSyncs, which
 * resolves devices and volumes through the Inventory. A two-record group becomes the two sides of
 * one remote replica. A single record becomes a local replica, a one-sided partial replica, or a
 * remote replica that reuses the record on both sides. Unresolvable groups are dropped, while an
 * oversized group or an InventoryException aborts the whole call with a ReplicaException.
 */
package com.seldania.sanscreen.server.dr.Replica;

import com.soltevo.oci.platform.common.ServerConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ProtocolEndPointRef;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeStorageSynchronization;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.inventory.InventoryException;
import com.seldania.sanscreen.types.StorageSynchronizationModeType;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfiguredSync implements Serializable
{
    private static final long serialVersionUID = 1L;
    private VolumeStorageSynchronization sourceStorageSync;
    private VolumeStorageSynchronization targetStorageSync;
    private Device sourceStorage;
    private Device targetStorage;
    private Set<Long> sourcePepObjIds;
    private Set<Long> targetPepObjIds;
    private Volume sourceVolume;
    private Volume targetVolume;
    /**
     * One set is shared by every instance that has no protocol end point ids, so the pep-id
     * getters of different objects can return the same set object.
     */
    private static final Set<Long> EMPTY_SET = new HashSet<Long>(0);
    /**
     * Set to true only by the four-argument constructor; getSync uses it to skip the start-time
     * comparison.
     */
    boolean localReplica;
    
    /**
     * Record ids cached at construction. Each stays null when its side's record is absent in a
     * partial configuration, and both hold the same id for a local replica.
     */
    private Long sourceSyncId;
    private Long targetSyncId;
    
    /**
     * Local replica: one record describes both volumes on a single storage. That storage fills
     * both storage fields, the record fills only sourceStorageSync, and both pep-id sets are
     * EMPTY_SET. A null volume throws NullPointerException, and a null record fails at its getId
     * call.
     */
    public ConfiguredSync(
        VolumeStorageSynchronization storageSync,
        Device storage,
        Volume sourceVolume,
        Volume targetVolume)
    {
        this.sourceStorageSync = storageSync;
        this.sourceStorage = storage;
        this.targetStorage = storage;
        this.sourcePepObjIds = EMPTY_SET;
        this.targetPepObjIds = EMPTY_SET;
        this.sourceVolume = sourceVolume;
        this.targetVolume = targetVolume;
        if(sourceVolume == null || targetVolume == null)
        {
            throw new NullPointerException("Failed to create ConfiguredSync\nstorageSync:\n" + storageSync + "\nsourceVolume:\n" + sourceVolume + "\ntargetVolume:\n" + targetVolume);
        }
        localReplica = true;
        this.sourceSyncId = storageSync.getId();
        this.targetSyncId = storageSync.getId();
    }
    
    
    /**
     * Remote replica: each side has its own record, storage, pep ids and volume, and one side may
     * be entirely null for a partial configuration. Null pep-id sets become EMPTY_SET, so those
     * getters never return null.
     */
    public ConfiguredSync(
        VolumeStorageSynchronization sourceStorageSync,
        Device sourceStorage,
        Set<Long> sourcePepIds,
        Volume sourceVolume,
        VolumeStorageSynchronization targetStorageSync,
        Device targetStorage,
        Set<Long> targetPepIds,
        Volume targetVolume)
    {
        if(sourcePepIds == null)
        {
            sourcePepIds = EMPTY_SET;
        }
        if(targetPepIds == null)
        {
            targetPepIds = EMPTY_SET;
        }
        this.sourceStorageSync = sourceStorageSync;
        this.targetStorageSync = targetStorageSync;
        this.sourceStorage = sourceStorage;
        this.targetStorage = targetStorage;
        this.sourcePepObjIds = sourcePepIds;
        this.targetPepObjIds = targetPepIds;
        this.sourceVolume = sourceVolume;
        this.targetVolume = targetVolume;
        // Only the case where both volumes are null is rejected, because processKeyToSyncs builds
        // source-only and target-only objects that leave one volume null.
        if(sourceVolume == null && targetVolume == null)
        {
            throw new NullPointerException("Failed to create ConfiguredSync\nsourceStorageSync:\n" + sourceStorageSync + 
                    "\ntargetStorageSync:\n" + targetStorageSync +
                    "\nsourceVolume:\n" + sourceVolume + "\ntargetVolume:\n" + targetVolume);
        }
        localReplica = false;
        if(sourceStorageSync != null)
        {
            this.sourceSyncId = sourceStorageSync.getId();
        }
        if (targetStorageSync != null) 
        {
            this.targetSyncId = targetStorageSync.getId();
        }
    }
    
    public VolumeStorageSynchronization getSourceStorageSync()
    {
        return sourceStorageSync;
    }

    public VolumeStorageSynchronization getTargetStorageSync()
    {
        return targetStorageSync;
    }
    
    /**
     * Returns null when getSync picks no record, as for a partial remote configuration; getMode
     * and getTechnology follow the same rule.
     */
    public StorageSynchronizationModeType getModeType()
    {
        VolumeStorageSynchronization sync = getSync();
        if(sync == null)
        {
            return null;
        }
        return sync.getModeType();
    }
    
    public String getMode()
    {
        VolumeStorageSynchronization sync = getSync();
        if(sync == null)
        {
            return null;
        }
        return sync.getMode();
    }
    
    public String getTechnology()
    {
        VolumeStorageSynchronization sync = getSync();
        if(sync == null)
        {
            return null;
        }
        return sync.getTechnology();
    }
    
    /**
     * A local replica uses its single record. A remote one returns null if either record is
     * missing; otherwise the later start time wins and a tie goes to the target. For example,
     * start times 200 (source) and 100 (target) pick the source, while 100 and 100 pick the
     * target. When one record fills both sides, the tie returns that record.
     */
    private VolumeStorageSynchronization getSync()
    {
        if(localReplica)
        {
            return this.sourceStorageSync;
        }
        if(sourceStorageSync == null || targetStorageSync == null)
        {
            return null;
        }
        
        if(sourceStorageSync.getStartTime() > targetStorageSync.getStartTime())
        {
            return this.sourceStorageSync;
        }
        
        return this.targetStorageSync;
    }
    
    public Device getSourceStorage()
    {
        return sourceStorage;
    }

    public Device getTargetStorage()
    {
        return targetStorage;
    }
    
    public Set<Long> getSourcePepObjIds()
    {
        return sourcePepObjIds;
    }

    public Set<Long> getTargetPepObjIds()
    {
        return targetPepObjIds;
    }
    
    public boolean isLocal()
    {
        return localReplica;
    }
    
    /**
     * Returns the volume name held by the record, not a Volume object. It relies on
     * sourceStorageSync being set, which holds for every local replica but not for a target-only
     * object.
     */
    public String getLocalReplicaSourceVolume()
    {
        return this.sourceStorageSync.getSourceVolume();
    }
    
    public String getLocalReplicaTargetVolume()
    {
        return this.sourceStorageSync.getTargetVolume();
    }
    
    public Device getLocalReplicaStorage()
    {
        return sourceStorage;
    }

    public Volume getSourceVolume() 
    {
        return this.sourceVolume;
    }
    
    public Volume getTargetVolume() 
    {
        return this.targetVolume;
    }
    
    public Long getSourceSyncId(){
        return sourceSyncId;
    }
    
    public Long getTargetSyncId(){
        return targetSyncId;
    }

    @Override
    public String toString() 
    {
        return "ConfiguredSync{" + "\r\n"
                + "  localReplica=" + localReplica + "\r\n"
                + "  sourceStorageSync=" + sourceStorageSync + "\r\n"
                + "  targetStorageSync=" + targetStorageSync + "\r\n"
                + "  sourceStorage=" + sourceStorage + "\r\n"
                + "  targetStorage=" + targetStorage + "\r\n"
                + "  sourcePepObjIds=" + sourcePepObjIds + "\r\n"
                + "  targetPepObjIds=" + targetPepObjIds + "\r\n"
                + "  sourceVolume=" + sourceVolume + "\r\n"
                + "  targetVolume=" + targetVolume + "\r\n"
                + '}';
    }

    /**
     * Passing LONG_NULL_ID for both volume filters makes getVolume return null for each, so
     * isRelevantSync sees no storage and keeps every record in the cache.
     */
    public static List<ConfiguredSync> getConfiguredSync(Inventory cache, boolean calcPartialConfig) throws ReplicaException
    {
        return getConfiguredSync(cache, ServerConstant.LONG_NULL_ID, ServerConstant.LONG_NULL_ID, calcPartialConfig);
    }
    
    /**
     * The device serves as both the source and the target filter, so a record is kept when that
     * device is at either end. If the id resolves to no device, nothing is filtered out.
     */
    public static List<ConfiguredSync> getConfiguredSync(Inventory cache, Long storageIdFilter, boolean calcPartialConfig) throws ReplicaException
    {
        Collection<Set<VolumeStorageSynchronization>> keyToSyncs = getSyncSets(cache, storageIdFilter);
        return processKeyToSyncs(keyToSyncs, cache, calcPartialConfig);
    }

    public static List<ConfiguredSync> getConfiguredSync(Inventory cache, Long sourceVolumeIdFilter, Long targetVolumeIdFilter, boolean calcPartialConfig) throws ReplicaException
    {
        Collection<Set<VolumeStorageSynchronization>> keyToSyncs = getSyncSets(cache, sourceVolumeIdFilter, targetVolumeIdFilter);
        return processKeyToSyncs(keyToSyncs, cache, calcPartialConfig);
    }
    
    /**
     * The protocol end point map is built once for all groups. The records in a group share the
     * same key, so the group size tells how many sides of the replication were reported.
     */
    private static List<ConfiguredSync> processKeyToSyncs(Collection<Set<VolumeStorageSynchronization>> syncSets, Inventory inventory, boolean calcPartialConfig) throws ReplicaException
    {
        List<ConfiguredSync> res = new LinkedList<ConfiguredSync>();
        Map<Long, Set<Long>> syncIdToPepId = getSyncIdToPepId(inventory);
        for(Set<VolumeStorageSynchronization> syncs : syncSets)
        {
            // validation
            if(syncs.size() > 2)
            {
                throw new ReplicaException("Max Number of StorageSynchronization between two storages can be 2 and not " + syncs.size() + "\nStorageSynchronization:\n" + syncs);
            }
            
            try
            {
                if(syncs.size() == 2)
                {
                    // HashSet order is arbitrary, so sync1 and sync2 have no fixed roles. The
                    // device lookups work in either order because records under one key carry the
                    // same non-empty end identifiers.
                    Iterator<VolumeStorageSynchronization> syncItr = syncs.iterator();
                    VolumeStorageSynchronization sync1 = syncItr.next();
                    VolumeStorageSynchronization sync2 = syncItr.next();
                    Device sourceStorage = inventory.findDeviceByIdentifier(sync1.getSourceStorageIdentifier());
                    Device targetStorage = inventory.findDeviceByIdentifier(sync2.getTargetStorageIdentifier());
                    if(sourceStorage == null || targetStorage == null)
                    {
                        continue;
                    }
                    
                    VolumeStorageSynchronization sourceSync = sync1;
                    VolumeStorageSynchronization targetSync = sync2;
                    // The source record is the one reported by the source storage; if sync1 is
                    // not, the roles swap. Example: record A comes from storage 10, record B from
                    // storage 20, and the source storage is 10. If B comes first, 10 differs from
                    // B's storage id 20, so A becomes the source.
                    if(!sourceStorage.getId().equals(sourceSync.getStorageId()))
                    {
                        sourceSync = sync2;
                        targetSync = sync1;
                    }
                    // Each volume is found by name on its own storage, using the name from that
                    // side's record; a missing volume drops only this group.
                    Volume sourceVolume = inventory.findVolume(sourceStorage.getId(), sourceSync.getSourceVolume());
                    if(sourceVolume == null)
                    {
                        continue;
                    }
                    Volume taregtVolume = inventory.findVolume(targetStorage.getId(), targetSync.getTargetVolume());
                    if(taregtVolume == null)
                    {
                        continue;
                    }
                    // A record without protocol end point references has no map entry and yields
                    // null, which the constructor replaces with EMPTY_SET.
                    Set<Long> sourcePepIds = syncIdToPepId.get(sourceSync.getId());
                    Set<Long> targetPepIds = syncIdToPepId.get(targetSync.getId());
                    
                    res.add(new ConfiguredSync(sourceSync, sourceStorage, sourcePepIds, sourceVolume, targetSync, targetStorage, targetPepIds, taregtVolume));
                }
                else
                {
                    // Exactly one record here: groups are only created when a record is added, and
                    // larger groups were handled above.
                    Iterator<VolumeStorageSynchronization> syncItr = syncs.iterator();
                    VolumeStorageSynchronization sync = syncItr.next();
                    Device sourceStorage = inventory.findDeviceByIdentifier(sync.getSourceStorageIdentifier());
                    Device targetStorage = inventory.findDeviceByIdentifier(sync.getTargetStorageIdentifier()); 
                    // Equal source and target identifiers mark a local replica, so only the source
                    // storage is looked up.
                    if(isLocaReplica(sync))
                    {
                        if(sourceStorage == null)
                        {
                            continue;
                        }
                        // ensure Volumes are part of the same Storages
                        Volume sourceVolume = inventory.findVolume(sourceStorage.getId(), sync.getSourceVolume());
                        if(sourceVolume == null)
                        {
                            continue;
                        }
                        Volume targetVolume = inventory.findVolume(sourceStorage.getId(), sync.getTargetVolume());
                        if(targetVolume == null)
                        {
                            continue;
                        }
                        res.add(new ConfiguredSync(sync, sourceStorage, sourceVolume, targetVolume));
                    }
                    else if(calcPartialConfig)
                    {
                        // only one storage sync side exists
                        Set<Long> pepIds = syncIdToPepId.get(sync.getId());
                        // A record reported by its source storage becomes a source-only object;
                        // otherwise it is treated as target-reported and becomes target-only. The
                        // other side stays null, so getSync and the mode getters return null.
                        if(sourceStorage != null && sourceStorage.getId().equals(sync.getStorageId()))
                        {
                            // Only 0 or 1 syncs exist
                            Volume volume = inventory.findVolume(sourceStorage.getId(), sync.getSourceVolume());
                            if(volume == null)
                            {
                                continue;
                            }
                            res.add(new ConfiguredSync(sync, sourceStorage, pepIds, volume, null, null, null, null));
                        }
                        else
                        {
                            if(targetStorage == null)
                            {
                                continue;
                            }
                            Volume volume = inventory.findVolume(targetStorage.getId(), sync.getTargetVolume());
                            if(volume == null)
                            {
                                continue;
                            }
                            res.add(new ConfiguredSync(null, null, null, null, sync, targetStorage, pepIds, volume));
                        }
                    }
                    else
                    {
                        // Without partial configs, a lone remote record serves as both sides with
                        // empty pep-id sets, and is kept only if both storages and both volumes
                        // resolve. getSync's start-time tie then returns that record.
                        if(sourceStorage != null && targetStorage != null)
                        {
                            // Only 0 or 1 syncs exist
                            Volume sourceVolume = inventory.findVolume(sourceStorage.getId(), sync.getSourceVolume());
                            Volume targetVolume = inventory.findVolume(targetStorage.getId(), sync.getTargetVolume());
                            if(sourceVolume == null || targetVolume == null)
                            {
                                continue;
                            }
                            res.add(new ConfiguredSync(sync, sourceStorage, EMPTY_SET, sourceVolume, sync, targetStorage, EMPTY_SET, targetVolume));
                        }
                    }
                }
            }
            catch(InventoryException e)
            {
                // An inventory failure in any group aborts the whole call, wrapping the cause
                // together with that group's records.
                throw new ReplicaException("Failed to get storage from syncs " +  syncs, e);
            }
        }
        return res;
    }

    /**
     * Groups every protocol end point reference in the cache by its synchronization id, so a sync
     * with several references gets all their end point ids in one set.
     */
    private static Map<Long, Set<Long>> getSyncIdToPepId(Inventory cache)
    {
        Map<Long, Set<Long>> res = new HashMap<Long, Set<Long>>();
        for(ProtocolEndPointRef pepRef : cache.getIdToPepRef().values())
        {
            Set<Long> pepIds = res.get(pepRef.getStorageSynchronizationId());
            if(pepIds == null)
            {
                pepIds = new HashSet<Long>();
                res.put(pepRef.getStorageSynchronizationId(), pepIds);
            }
            pepIds.add(pepRef.getProtocolEndPointId());
        }
        return res;
    }

    private static Collection<Set<VolumeStorageSynchronization>> getSyncSets(Inventory cache, Long storageIdFilter)
    {
        Device storage = cache.findDevice(storageIdFilter);
        return processStorageSyncs(cache, null, storage, null, storage);
    }

    private static Collection<Set<VolumeStorageSynchronization>> getSyncSets(Inventory cache, Long sourceVolumeIdFilter, Long targetVolumeIdFilter)
    {
        // A LONG_NULL_ID filter gives a null volume and hence a null storage, which leaves that
        // end unconstrained in isRelevantSync.
        Volume sourceVolume = getVolume(cache, sourceVolumeIdFilter);
        Device sourceStorage = getStorage(cache, sourceVolume);
        Volume targetVolume = getVolume(cache, targetVolumeIdFilter);
        Device targetStorage = getStorage(cache, targetVolume);
        return processStorageSyncs(cache, sourceVolume, sourceStorage, targetVolume, targetStorage);
    }

    /**
     * getKey puts the records that both storages report for one replication into the same set; the
     * returned collection is the map's values view.
     */
    private static Collection<Set<VolumeStorageSynchronization>> processStorageSyncs(Inventory cache, Volume sourceVolume, Device sourceStorage,
            Volume targetVolume, Device targetStorage)
    {
        Map<String, Set<VolumeStorageSynchronization>> keyToSyncs = new HashMap<String, Set<VolumeStorageSynchronization>>();
        for(VolumeStorageSynchronization sync : cache.getIdToSync().values())
        {
            if(!isRelevantSync(sourceVolume, sourceStorage, sync, targetVolume, targetStorage))
            {
                continue;
            }
            
            String key = getKey(sync);
            Set<VolumeStorageSynchronization> syncs = keyToSyncs.get(key);
            if(syncs == null)
            {
                syncs = new HashSet<VolumeStorageSynchronization>();
                keyToSyncs.put(key, syncs);
            }
            syncs.add(sync);
        }
        return keyToSyncs.values();
    }

    /**
     * With no storage at all, every record passes. With storages but no volumes (the storage
     * filter), the storage must be at either end of the record. Otherwise each given volume must
     * match its own end, and both must match when both are given.
     */
    private static boolean isRelevantSync(Volume sourceVolume, Device sourceStorage, VolumeStorageSynchronization sync, Volume targetVolume, Device targetStorage)
    {
        if(sourceStorage == null && targetStorage == null)
        {
            return true;
        }
        
        if(sourceVolume == null && targetVolume == null)
        {
            return (syncMatch(null, sourceStorage, sync, true) || syncMatch(null, targetStorage, sync, false));
        }
        
        boolean match = true;
        if(sourceVolume != null)
        {
            // A volume whose device was not found has a null storage, which syncMatch accepts, so
            // that end matches any record.
            match = syncMatch(sourceVolume, sourceStorage, sync, true);
        }
        
        if(targetVolume != null)
        {
            match = match && syncMatch(targetVolume, targetStorage, sync, false);
        }
        
        return match;
    }

    private static Device getStorage(Inventory cache, Volume volume)
    {
        if(volume == null)
        {
            return null;
        }
        return cache.findDevice(volume.getStorageId());
    }

    private static Volume getVolume(Inventory cache, Long volumeId)
    {
        if(ServerConstant.LONG_NULL_ID.equals(volumeId))
        {
            return null;
        }
        return  cache.findVolume(volumeId);
    }
    /**
     * A null storage matches everything. Otherwise the given volume must match that end's volume
     * name, and the storage must match that end's identifier. When the identifier is empty, it
     * must instead match the id of the storage that reported the record, so storage 10 matches a
     * source-empty record reported by 10.
     */
    private static boolean syncMatch(Volume volume, Device storage, VolumeStorageSynchronization sync, boolean isSource)
    {
        if(storage == null)
        {
            return true;
        }
        if(isSource)
        {
            return  ((volume == null || volume.getName().equals(sync.getSourceVolume())) && 
            (storage.getIdentifier().equals(sync.getSourceStorageIdentifier()) || 
            ("".equals(sync.getSourceStorageIdentifier()) && sync.getStorageId().equals(storage.getId()))));
        }
        return  ((volume == null || volume.getName().equals(sync.getTargetVolume())) && 
                 (storage.getIdentifier().equals(sync.getTargetStorageIdentifier()) || 
                   ("".equals(sync.getTargetStorageIdentifier()) && sync.getStorageId().equals(storage.getId()))));
    }

    private static boolean isLocaReplica(VolumeStorageSynchronization sync) {
        return  (sync.getSourceStorageIdentifier().equals( sync.getTargetStorageIdentifier()));
    }
    
    /**
     * An empty identifier is replaced by the reporting storage id, the same fallback syncMatch
     * uses, so one replication reported by different storages lands under one key. Identifiers A
     * and B with volumes v1 and v2 give A-v1B-v2.
     */
    private static String getKey(VolumeStorageSynchronization sync)
    {
        Object sourceStorage = sync.getSourceStorageIdentifier();
        if(sync.getSourceStorageIdentifier().length() == 0)
        {
            sourceStorage = sync.getStorageId();
        }
        Object targetStorage = sync.getTargetStorageIdentifier();
        if(sync.getTargetStorageIdentifier().length() == 0)
        {
            targetStorage = sync.getStorageId();
        }
        return new StringBuilder().append(sourceStorage).append('-').append(sync.getSourceVolume()).append(targetStorage).append('-').append(sync.getTargetVolume()).toString();
    }

    public static void main(String[] args) throws Exception 
    {
    }

}
