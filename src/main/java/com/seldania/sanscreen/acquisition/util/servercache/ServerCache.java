/*
 * Keeps an in-memory, process-wide cache of storage inventory loaded from the remote inventory
 * service: storages, storage ports, volumes, internal volumes, volume maps and volume masks. It
 * also answers host and virtual machine lookups by resource group. Each public getter takes one of
 * three paths: simulation reads a saved snapshot through ServerCacheUtil, standalone mode reads
 * this instance's fields without contacting the server, and otherwise the server's update times
 * are compared with the times stored at the last load so a query runs only when the server reports
 * newer changes. Whenever the base package is recording, the data behind the answer is written
 * back through ServerCacheUtil under the same key, so a later simulation can replay it. Private
 * query methods turn remote inventory objects into the Server* types, and process methods cut the
 * cached data down to the storages the caller asked for.
 */
package com.seldania.sanscreen.acquisition.util.servercache;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BasePackage;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.server.interfaces.data.inventory.Host;
import com.seldania.sanscreen.server.interfaces.data.inventory.InternalVolume;
import com.seldania.sanscreen.server.interfaces.data.inventory.Port;
import com.seldania.sanscreen.server.interfaces.data.inventory.Storage;
import com.seldania.sanscreen.server.interfaces.data.inventory.Volume;
import com.seldania.sanscreen.server.interfaces.data.inventory.VolumeMap;
import com.seldania.sanscreen.server.interfaces.data.inventory.VolumeMask;
import com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization.VirtualMachine;
import com.seldania.sanscreen.server.interfaces.data.update.UpdateTimes;
import com.seldania.sanscreen.server.interfaces.data.update.UpdateType;
import com.seldania.sanscreen.server.interfaces.remote.ContextManagementEjbHttpClient;
import com.seldania.sanscreen.server.interfaces.remote.InventoryRemoteEjbHttpClient;
import com.seldania.sanscreen.server.interfaces.remote.UpdateTimeRemoteEjbHttpClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class handles storage objects caching. It can also be used to query server for storage data.
 * During simulation it can also read the storage objects instead of performing object query.
 */
public class ServerCache {

    /**
     * Each key has three roles: the snapshot name for simulation and recording, the lookup key
     * into UPDATE_TYPE_MAP, and the object the matching getter synchronizes on.
     */
    private static final String SERVER_CACHE_STORAGE_KEY = "server_cache_storages";
    private static final String SERVER_CACHE_STORAGE_PORT_KEY = "server_cache_storage_ports";
    private static final String SERVER_CACHE_VOLUME_KEY = "server_cache_volumes";
    private static final String SERVER_CACHE_INTERNAL_VOLUME_KEY = "server_cache_internal_volumes";
    private static final String SERVER_CACHE_VOLUME_MAP_KEY = "server_cache_volume_maps";
    private static final String SERVER_CACHE_VOLUME_MASK_KEY = "server_cache_volume_masks";
    /**
     * The host and virtual machine keys have no UPDATE_TYPE_MAP entry because their getters never
     * check update times.
     */
    private static final String SERVER_CACHE_HOST_KEY = "hosts";
    private static final String SERVER_CACHE_VM_KEY = "virtualmachines";
    /**
     * Gives, for each cached kind, the update types whose server times decide whether to reload.
     * The array order fixes what each index of getUpdatedTimes' result means. For the port key,
     * for example, index 0 is the PORT time and index 1 is the CONTROLLER time.
     */
    private static final Map<String, UpdateType[]> UPDATE_TYPE_MAP = new HashMap<>();

    static {
        UPDATE_TYPE_MAP.put(SERVER_CACHE_STORAGE_KEY, new UpdateType[] { UpdateType.STORAGE });
        // The port cache depends on controller changes as well as port changes, so either time
        // moving forces a reload.
        UPDATE_TYPE_MAP.put(SERVER_CACHE_STORAGE_PORT_KEY, new UpdateType[] { UpdateType.PORT, UpdateType.CONTROLLER });
        UPDATE_TYPE_MAP.put(SERVER_CACHE_VOLUME_KEY, new UpdateType[] { UpdateType.VOLUME });
        // Volume maps and volume masks also list VOLUME second, so a change to volumes alone is
        // enough to reload them for a storage.
        UPDATE_TYPE_MAP.put(SERVER_CACHE_VOLUME_MAP_KEY, new UpdateType[] { UpdateType.VOLUME_MAP, UpdateType.VOLUME });
        UPDATE_TYPE_MAP.put(SERVER_CACHE_VOLUME_MASK_KEY, new UpdateType[] { UpdateType.VOLUME_MASK, UpdateType.VOLUME });
        UPDATE_TYPE_MAP.put(SERVER_CACHE_INTERNAL_VOLUME_KEY, new UpdateType[] { UpdateType.INTERNAL_VOLUME });
    }

    /**
     * Built eagerly when the class is initialized, so the constructor's ServiceManager lookup runs
     * at that moment and only once.
     */
    private static final ServerCache INSTANCE = new ServerCache();

    /**
     * Read once in the constructor and final afterwards, so a process stays in the mode it started
     * with.
     */
    private final boolean isStandalone;

    /**
     * Replaced as a whole on each reload rather than updated in place. That is why it is not
     * final, unlike the per-storage caches below.
     */
    private ServerStorages serverCacheStorages;
    /**
     * The server's STORAGE update time at the last load. Starting at 0 means the first server time
     * above 0 triggers a load.
     */
    private long storageUpdateTime;

    private ServerStoragePorts serverCacheStoragePorts;
    /**
     * The port and controller times are kept apart because the reload test compares each one
     * against its own server time.
     */
    private long storagePortUpdateTime;
    private long storageControllerUpdateTime;

    private ServerVolumes serverCacheVolumes;
    private long volumeUpdateTime;

    private final ServerVolumeMaps serverCacheVolumeMaps;
    /**
     * Keyed by storage object id because volume maps are fetched one storage at a time, so each
     * storage tracks its own load times.
     */
    private final Map<Long, Long> volumeMapUpdateTimes;
    /**
     * The VOLUME time seen when each storage's volume maps were last loaded. A storage with no
     * entry counts as 0.
     */
    private final Map<Long, Long> volumeMapVolumeUpdateTimes;

    private final ServerVolumeMasks serverCacheVolumeMasks;
    /**
     * Kept per storage like the volume map times, since masks are also fetched for one storage at
     * a time.
     */
    private final Map<Long, Long> volumeMaskUpdateTimes;
    private final Map<Long, Long> volumeMaskVolumeUpdateTimes;

    /**
     * Only the standalone branch of getHostsByResourceGroup reads this field. The server branch
     * builds a fresh container on every call and never stores it here.
     */
    private final ServerHosts serverCacheHosts;

    private final ServerVirtualMachines serverCacheVMs;

    private ServerInternalVolumes serverCacheInternalVolumes;
    private long internalVolumeUpdateTime;

    /**
     * Every cache starts empty and every stored time starts at 0. In server mode, the first call
     * of each kind therefore queries as soon as the server reports a time above 0.
     */
    private ServerCache() {
        this.isStandalone = ServiceManager.getInstance().isStandalone();

        this.serverCacheStorages = new ServerStorages();
        this.storageUpdateTime = 0;

        this.serverCacheStoragePorts = new ServerStoragePorts();
        this.storagePortUpdateTime = 0;
        this.storageControllerUpdateTime = 0;

        this.serverCacheVolumes = new ServerVolumes();
        this.volumeUpdateTime = 0;

        this.serverCacheVolumeMaps = new ServerVolumeMaps();
        this.volumeMapUpdateTimes = new HashMap<Long, Long>();
        this.volumeMapVolumeUpdateTimes = new HashMap<Long, Long>();

        this.serverCacheVolumeMasks = new ServerVolumeMasks();
        this.volumeMaskUpdateTimes = new HashMap<Long, Long>();
        this.volumeMaskVolumeUpdateTimes = new HashMap<Long, Long>();

        this.serverCacheHosts = new ServerHosts();

        this.serverCacheVMs = new ServerVirtualMachines();

        this.serverCacheInternalVolumes = new ServerInternalVolumes();
        this.internalVolumeUpdateTime = 0;
    }

    /**
     * Every caller shares this one instance, so all the caches and stored times are shared across
     * threads.
     */
    public static ServerCache getInstance() {
        return INSTANCE;
    }

    /**
     * This method gets all the managed storages.
     * @param basePackage
     * @return all the managed storages.
     * @throws com.seldania.sanscreen.acquisition.framework.FrameworkException if the query fails.
     */
    public List<ServerStorage> getStorages(BasePackage basePackage) throws FrameworkException {

        // Simulation is checked before standalone mode, so a simulating package never reaches the
        // server or the live cache.
        if (basePackage.isSimulating()) {
            ServerStorages serverStorages = ServerCacheUtil.simulateServerCache(basePackage, SERVER_CACHE_STORAGE_KEY,
                    ServerStorages.class);
            // With no recorded snapshot the caller gets null rather than an empty list. The host
            // and virtual machine getters behave differently and return an empty list.
            if (serverStorages == null) {
                return null;
            }
            // A package that is both simulating and recording writes the replayed snapshot back
            // under the same key.
            if (basePackage.isRecording()) {
                ServerCacheUtil.recordServerCache(basePackage, SERVER_CACHE_STORAGE_KEY, serverStorages);
            }
            return Collections.unmodifiableList(serverStorages.getServerStorages());

        } else if (isStandalone) {
            return Collections.unmodifiableList(serverCacheStorages.getServerStorages());

        } else {

            // The update-time lookup is a remote call made before taking the lock, so it does not
            // hold up other threads. The storage query itself runs while the lock is held.
            long[] updateTimes = getUpdatedTimes(UPDATE_TYPE_MAP.get(SERVER_CACHE_STORAGE_KEY));

            ServerStorages serverStorages;
            // Callers of the same kind queue on the key constant, so only one of them reloads at a
            // time. Other kinds use other keys and proceed in parallel.
            synchronized (SERVER_CACHE_STORAGE_KEY) {
                // The comparison is strict, so an unchanged time keeps the cache. For example,
                // with 0 stored and a server time of 1700, the storages are queried and 1700 is
                // stored. A later call that still sees 1700 reuses the cache.
                if (updateTimes[0] > storageUpdateTime) {
                    this.serverCacheStorages = queryStorages();
                    this.storageUpdateTime = updateTimes[0];
                }
                // The reference is captured under the lock so that recording and the returned list
                // use the same object, even if another thread swaps the field afterwards.
                serverStorages = this.serverCacheStorages;
            }
            if (basePackage.isRecording()) {
                ServerCacheUtil.recordServerCache(basePackage, SERVER_CACHE_STORAGE_KEY, serverStorages);
            }

            return Collections.unmodifiableList(serverStorages.getServerStorages());
        }
    }

    /**
     * This method gets the storage ports of the specified storages.
     * @param basePackage
     * @param storageObjectIds the set of storage object ids.
     * @return an unmodifiable map of the storage object id key, and the set of its storage ports as its value
     * @throws com.seldania.sanscreen.acquisition.framework.FrameworkException if the query fails.
     */
    public Map<Long, Set<ServerPort>> getPortsByStorages(BasePackage basePackage, Set<Long> storageObjectIds) throws FrameworkException {

        if (basePackage.isSimulating()) {
            ServerStoragePorts serverStoragePorts = ServerCacheUtil.simulateServerCache(basePackage, SERVER_CACHE_STORAGE_PORT_KEY,
                    generateNumberSetKey(storageObjectIds), ServerStoragePorts.class);
            if (serverStoragePorts == null) {
                return null;
            }
            if (basePackage.isRecording()) {
                ServerCacheUtil.recordServerCache(basePackage, SERVER_CACHE_STORAGE_PORT_KEY, generateNumberSetKey(storageObjectIds), serverStoragePorts);
            }
            // The requested ids are applied again because a snapshot may hold more storages than
            // this call asked for.
            return processServerStoragePorts(serverStoragePorts, storageObjectIds);

        } else if (isStandalone) {
            return Collections.unmodifiableMap(processServerStoragePorts(serverCacheStoragePorts, storageObjectIds));

        } else {

            long[] updateTimes = getUpdatedTimes(UPDATE_TYPE_MAP.get(SERVER_CACHE_STORAGE_PORT_KEY));

            ServerStoragePorts serverStoragePorts;
            synchronized (SERVER_CACHE_STORAGE_PORT_KEY) {
                // A full reload runs when either the port time or the controller time, indexes
                // 0 and 1 in the order of UPDATE_TYPE_MAP, has moved past its stored value. If
                // neither has moved, the else branch runs instead and only storages not
                // yet cached are fetched.
                if (updateTimes[0] > storagePortUpdateTime || updateTimes[1] > storageControllerUpdateTime) {
                    // The refresh covers every storage already cached plus the ones requested, so
                    // earlier storages are not dropped. For example, cached {1,2} and requested
                    // {2,3} query {1,2,3}.
                    Set<Long> completeStorageObjectIds = ServerCacheUtil.getSetUnion(serverCacheStoragePorts.getServerPortMap().keySet(), storageObjectIds);
                    // The new container replaces the old one, so storages the server returns no
                    // ports for disappear from the cache.
                    this.serverCacheStoragePorts = queryPortsByStorages(completeStorageObjectIds);
                    this.storagePortUpdateTime = updateTimes[0];
                    this.storageControllerUpdateTime = updateTimes[1];
                } else {
                    // With no newer time, only the requested storages that are not cached yet are
                    // fetched. For example, cached {1,2} and requested {2,3} query only {3}.
                    Set<Long> missingStorageObjectIds = ServerCacheUtil.getSetSubtract(storageObjectIds, serverCacheStoragePorts.getServerPortMap().keySet());
                    if (!missingStorageObjectIds.isEmpty()) {
                        ServerStoragePorts missingStoragePorts = queryPortsByStorages(missingStorageObjectIds);
                        for (Long storageObjectId : missingStorageObjectIds) {
                            // The fetched sets are merged into the shared container instead of
                            // replacing it, so storages already cached keep their sets.
                            this.serverCacheStoragePorts.addServerPortSet(storageObjectId, missingStoragePorts.getServerPortMap().get(storageObjectId));
                        }
                    }
                }
                serverStoragePorts = this.serverCacheStoragePorts;
            }
            if (basePackage.isRecording()) {
                ServerCacheUtil.recordServerCache(basePackage, SERVER_CACHE_STORAGE_PORT_KEY, generateNumberSetKey(storageObjectIds), serverStoragePorts);
            }

            // Requested storages that are not in the cache are left out of the returned map rather
            // than mapped to an empty set.
            return processServerStoragePorts(serverStoragePorts, storageObjectIds);
        }
    }

    /**
     * This method gets the volumes of the specified storages.
     * @param basePackage
     * @param storageObjectIds the set of storage object ids.
     * @return an unmodifiable map of the storage object id key, and the set of its volumes as its value
     * @throws com.seldania.sanscreen.acquisition.framework.FrameworkException if the query fails.
     */
    public Map<Long, Set<ServerVolume>> getVolumesByStorages(BasePackage basePackage, Set<Long> storageObjectIds) throws FrameworkException {
        if (basePackage.isSimulating()) {
            ServerVolumes serverVolumes = ServerCacheUtil.simulateServerCache(basePackage, SERVER_CACHE_VOLUME_KEY,
                    generateNumberSetKey(storageObjectIds), ServerVolumes.class);
            if (serverVolumes == null) {
                return null;
            }
            if (basePackage.isRecording()) {
                ServerCacheUtil.recordServerCache(basePackage, SERVER_CACHE_VOLUME_KEY, generateNumberSetKey(storageObjectIds), serverVolumes);
            }
            return processServerVolumes(serverVolumes, storageObjectIds);

        } else if (isStandalone) {
            // The standalone branch filters the field exactly as it stands, and makes no remote
            // call or time check.
            return processServerVolumes(serverCacheVolumes, storageObjectIds);

        } else {

            long[] updateTimes = getUpdatedTimes(UPDATE_TYPE_MAP.get(SERVER_CACHE_VOLUME_KEY));

            ServerVolumes serverVolumes;
            synchronized (SERVER_CACHE_VOLUME_KEY) {
                if (updateTimes[0] > volumeUpdateTime) {
                    // Follows the port logic: the union keeps every storage already cached and
                    // adds the requested ones, so the reload covers both.
                    Set<Long> completeStorageObjectIds = ServerCacheUtil.getSetUnion(serverCacheVolumes.getServerVolumeMap().keySet(), storageObjectIds);
                    this.serverCacheVolumes = queryVolumesByStorages(completeStorageObjectIds);
                    this.volumeUpdateTime = updateTimes[0];
                } else {
                    // Only storages absent from the cache are queried, and their sets are merged
                    // into the existing container.
                    Set<Long> missingStorageObjectIds = ServerCacheUtil.getSetSubtract(storageObjectIds, serverCacheVolumes.getServerVolumeMap().keySet());
                    if (!missingStorageObjectIds.isEmpty()) {
                        ServerVolumes missingVolumes = queryVolumesByStorages(missingStorageObjectIds);
                        for (Long storageObjectId : missingStorageObjectIds) {
                            this.serverCacheVolumes.addServerVolumeSet(storageObjectId, missingVolumes.getServerVolumeMap().get(storageObjectId));
                        }
                    }
                }
                serverVolumes = this.serverCacheVolumes;
            }
            if (basePackage.isRecording()) {
                ServerCacheUtil.recordServerCache(basePackage, SERVER_CACHE_VOLUME_KEY, generateNumberSetKey(storageObjectIds), serverVolumes);
            }

            return processServerVolumes(serverVolumes, storageObjectIds);
        }
    }

    /**
     * This method gets the volume maps of the specified storage.
     * @param basePackage
     * @param storageObjectId
     * @return an unmodifiable map of the volume map id key, and the volume map as its value
     * @throws com.seldania.sanscreen.acquisition.framework.FrameworkException if the query fails.
     */
    public Map<Long, ServerVolumeMap> getVolumeMapsByStorage(BasePackage basePackage, long storageObjectId) throws FrameworkException {
        if (basePackage.isSimulating()) {
            ServerVolumeMaps serverVolumeMaps = ServerCacheUtil.simulateServerCache(basePackage, SERVER_CACHE_VOLUME_MAP_KEY,
                    String.valueOf(storageObjectId), ServerVolumeMaps.class);
            if (serverVolumeMaps == null) {
                return null;
            }
            if (basePackage.isRecording()) {
                ServerCacheUtil.recordServerCache(basePackage, SERVER_CACHE_VOLUME_MAP_KEY, String.valueOf(storageObjectId), serverVolumeMaps);
            }
            return processServerVolumeMaps(serverVolumeMaps, storageObjectId);

        } else if (isStandalone) {
            return processServerVolumeMaps(serverCacheVolumeMaps, storageObjectId);

        } else {

            long[] updateTimes = getUpdatedTimes(UPDATE_TYPE_MAP.get(SERVER_CACHE_VOLUME_MAP_KEY));

            ServerVolumeMaps serverVolumeMaps;
            synchronized (SERVER_CACHE_VOLUME_MAP_KEY) {
                // Looking up a storage that has never been loaded gives null, and null is read as
                // 0.
                long volumeMapUpdateTime = volumeMapUpdateTimes.get(storageObjectId) == null ? 0L : volumeMapUpdateTimes.get(storageObjectId).longValue();
                long volumeMapVolumeUpdateTime = volumeMapVolumeUpdateTimes.get(storageObjectId) == null ? 0L : volumeMapVolumeUpdateTimes.get(storageObjectId).longValue();

                // Either the volume map time or the volume time, indexes 0 and 1, must have moved
                // past this storage's stored value. If the server reports 0 for both, nothing
                // is loaded for a new storage and an empty map is returned.
                if (updateTimes[0] > volumeMapUpdateTime || updateTimes[1] > volumeMapVolumeUpdateTime) {
                    // This calls the private single-storage overload, which always goes to the
                    // server. Only this storage's entry in the shared container and its two times
                    // are replaced. Other storages keep their data.
                    ServerVolumeMaps volumeMaps = getVolumeMapsByStorage(storageObjectId);
                    serverCacheVolumeMaps.addServerVolumeMapSet(storageObjectId, volumeMaps.getServerVolumeMapMap().get(storageObjectId));
                    volumeMapUpdateTimes.put(storageObjectId, updateTimes[0]);
                    volumeMapVolumeUpdateTimes.put(storageObjectId, updateTimes[1]);
                }
                // The whole shared container is captured, so a recording made here holds the
                // volume maps of every storage cached so far, not only this one.
                serverVolumeMaps = serverCacheVolumeMaps;
            }
            if (basePackage.isRecording()) {
                ServerCacheUtil.recordServerCache(basePackage, SERVER_CACHE_VOLUME_MAP_KEY, String.valueOf(storageObjectId), serverVolumeMaps);
            }

            // The result is cut down to this storage, keyed by volume map object id.
            return processServerVolumeMaps(serverVolumeMaps, storageObjectId);
        }
    }

    /**
     * This method gets the volume masks of the specified storage.
     * @param basePackage
     * @param storageObjectId
     * @return an unmodifiable map of the volume mask id key, and the volume mask as its value
     * @throws com.seldania.sanscreen.acquisition.framework.FrameworkException if the query fails.
     */
    public Map<Long, ServerVolumeMask> getVolumeMasksByStorage(BasePackage basePackage, long storageObjectId) throws FrameworkException {
        if (basePackage.isSimulating()) {
            ServerVolumeMasks serverVolumeMasks = ServerCacheUtil.simulateServerCache(basePackage, SERVER_CACHE_VOLUME_MASK_KEY,
                    String.valueOf(storageObjectId), ServerVolumeMasks.class);
            if (serverVolumeMasks == null) {
                return null;
            }
            if (basePackage.isRecording()) {
                ServerCacheUtil.recordServerCache(basePackage, SERVER_CACHE_VOLUME_MASK_KEY, String.valueOf(storageObjectId), serverVolumeMasks);
            }
            return processServerVolumeMasks(serverVolumeMasks, storageObjectId);

        } else if (isStandalone) {
            return processServerVolumeMasks(serverCacheVolumeMasks, storageObjectId);

        } else {

            long[] updateTimes = getUpdatedTimes(UPDATE_TYPE_MAP.get(SERVER_CACHE_VOLUME_MASK_KEY));

            ServerVolumeMasks serverVolumeMasks;
            synchronized (SERVER_CACHE_VOLUME_MASK_KEY) {
                // A missing entry reads as 0, in the same way as the volume map times.
                long volumeMaskUpdateTime = volumeMaskUpdateTimes.get(storageObjectId) == null ? 0L : volumeMaskUpdateTimes.get(storageObjectId).longValue();
                long volumeMaskVolumeUpdateTime = volumeMaskVolumeUpdateTimes.get(storageObjectId) == null ? 0L : volumeMaskVolumeUpdateTimes.get(storageObjectId).longValue();

                // Either the mask time or the volume time must have moved past this storage's
                // stored value. Only this storage's entry and times change.
                if (updateTimes[0] > volumeMaskUpdateTime || updateTimes[1] > volumeMaskVolumeUpdateTime) {
                    ServerVolumeMasks volumeMasks = getVolumeMasksByStorage(storageObjectId);
                    serverCacheVolumeMasks.addServerVolumeMaskSet(storageObjectId, volumeMasks.getServerVolumeMaskMap().get(storageObjectId));
                    volumeMaskUpdateTimes.put(storageObjectId, updateTimes[0]);
                    volumeMaskVolumeUpdateTimes.put(storageObjectId, updateTimes[1]);
                }
                // As with volume maps, the container captured and recorded holds every cached
                // storage's masks.
                serverVolumeMasks = serverCacheVolumeMasks;
            }
            if (basePackage.isRecording()) {
                ServerCacheUtil.recordServerCache(basePackage, SERVER_CACHE_VOLUME_MASK_KEY, String.valueOf(storageObjectId), serverVolumeMasks);
            }

            return processServerVolumeMasks(serverVolumeMasks, storageObjectId);
        }
    }

    /**
     * Builds a fresh container holding exactly one storage. An empty set is added even when the
     * storage has no masks, so the caller's get finds a set rather than null.
     */
    private ServerVolumeMasks getVolumeMasksByStorage(long storageObjectId) throws FrameworkException {
        try {
            InventoryRemoteEjbHttpClient inventoryRemote = ServiceManager.getInstance().getCommunicationManager().getInventoryRemote();
            ContextManagementEjbHttpClient contextManagement = ServiceManager.getInstance().getCommunicationManager().getContextManagement();
            Context context = contextManagement.getCurrentContext();

            // The remote map is keyed by mask object id, and that id becomes each
            // ServerVolumeMask's identity.
            Map<Long, VolumeMask> volumeMasksByStorage = inventoryRemote.getVolumeMasksByStorage(context, storageObjectId);

            ServerVolumeMasks serverVolumeMasks = new ServerVolumeMasks();
            Set<ServerVolumeMask> serverVolumeMaskSet = new HashSet<ServerVolumeMask>();
            for (Long objectId : volumeMasksByStorage.keySet()) {
                VolumeMask volumeMask = volumeMasksByStorage.get(objectId);
                ServerVolumeMask serverVolumeMask = new ServerVolumeMask(objectId);
                serverVolumeMask.setInitiator(volumeMask.getInitiator());
                serverVolumeMask.setProtocolController(volumeMask.getProtocolController());
                serverVolumeMask.setStoragePort(volumeMask.getStoragePort());
                serverVolumeMask.setVolumeId(volumeMask.getVolumeId());
                serverVolumeMaskSet.add(serverVolumeMask);
            }
            serverVolumeMasks.addServerVolumeMaskSet(storageObjectId, serverVolumeMaskSet);

            return serverVolumeMasks;
        } catch (ServerInterfaceException ex) {
            // The remote exception is wrapped as FrameworkException with its cause kept, which
            // matches the public methods' throws clause.
            throw new FrameworkException("Failed to load storage volume masks from the server", ex);
        }
    }

    /**
     * If the storage has no entry, this returns an empty map rather than null. Masks sharing an
     * object id collapse to the last one put.
     */
    private Map<Long, ServerVolumeMask> processServerVolumeMasks(ServerVolumeMasks serverVolumeMasks, long storageObjectId) {
        Map<Long, ServerVolumeMask> result = new HashMap<Long, ServerVolumeMask>();
        Set<ServerVolumeMask> volumeMaskSet = serverVolumeMasks.getServerVolumeMaskMap().get(storageObjectId);
        if (volumeMaskSet != null) {
            for (ServerVolumeMask serverVolumeMask : volumeMaskSet) {
                result.put(serverVolumeMask.getObjectId(), serverVolumeMask);
            }
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * Mirrors the mask query: one remote call for a single storage, and one entry added under that
     * storage's id even when the set is empty.
     */
    private ServerVolumeMaps getVolumeMapsByStorage(long storageObjectId) throws FrameworkException {
        try {
            InventoryRemoteEjbHttpClient inventoryRemote = ServiceManager.getInstance().getCommunicationManager().getInventoryRemote();
            ContextManagementEjbHttpClient contextManagement = ServiceManager.getInstance().getCommunicationManager().getContextManagement();
            Context context = contextManagement.getCurrentContext();

            Map<Long, VolumeMap> volumeMapsByStorage = inventoryRemote.getVolumeMapsByStorage(context, storageObjectId);

            ServerVolumeMaps serverVolumeMaps = new ServerVolumeMaps();
            Set<ServerVolumeMap> serverVolumeMapSet = new HashSet<ServerVolumeMap>();
            for (Long objectId : volumeMapsByStorage.keySet()) {
                VolumeMap volumeMap = volumeMapsByStorage.get(objectId);
                ServerVolumeMap serverVolumeMap = new ServerVolumeMap(objectId);
                serverVolumeMap.setLun(volumeMap.getLun());
                serverVolumeMap.setMaskingRequired(volumeMap.isMaskingRequired());
                serverVolumeMap.setProtocolController(volumeMap.getProtocolController());
                serverVolumeMap.setStoragePort(volumeMap.getStoragePort());
                // The remote volume id is stored under the volume object id setter.
                serverVolumeMap.setVolumeObjectId(volumeMap.getVolumeId());
                serverVolumeMapSet.add(serverVolumeMap);
            }
            serverVolumeMaps.addServerVolumeMapSet(storageObjectId, serverVolumeMapSet);

            return serverVolumeMaps;
        } catch (ServerInterfaceException ex) {
            throw new FrameworkException("Failed to load storage volume maps from the server", ex);
        }
    }

    /**
     * Keys the result by volume map object id. A storage with no entry gives an empty unmodifiable
     * map.
     */
    private Map<Long, ServerVolumeMap> processServerVolumeMaps(ServerVolumeMaps serverVolumeMaps, long storageObjectId) {
        Map<Long, ServerVolumeMap> result = new HashMap<Long, ServerVolumeMap>();
        Set<ServerVolumeMap> volumeMapSet = serverVolumeMaps.getServerVolumeMapMap().get(storageObjectId);
        if (volumeMapSet != null) {
            for (ServerVolumeMap serverVolumeMap : volumeMapSet) {
                result.put(serverVolumeMap.getObjectId(), serverVolumeMap);
            }
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * Called with either the full union or only the missing storages. In both cases it asks for
     * all of them in one remote call.
     */
    private ServerVolumes queryVolumesByStorages(Set<Long> storageObjectIds) throws FrameworkException {
        try {
            InventoryRemoteEjbHttpClient inventoryRemote = ServiceManager.getInstance().getCommunicationManager().getInventoryRemote();
            ContextManagementEjbHttpClient contextManagement = ServiceManager.getInstance().getCommunicationManager().getContextManagement();
            Context context = contextManagement.getCurrentContext();

            Map<Long, Set<Volume>> volumesByStorages = inventoryRemote.getVolumesByStorages(context, storageObjectIds);

            ServerVolumes serverVolumes = new ServerVolumes();
            // Walks the requested ids, not the keys of the reply, and iterates each id's set
            // directly.
            for (Long storageObjectId : storageObjectIds) {
                Set<Volume> volumes = volumesByStorages.get(storageObjectId);
                for (Volume volume : volumes) {
                    ServerVolume serverVolume = new ServerVolume(volume.getId());
                    // Each volume keeps the storage id the server reports, while the container
                    // files it under the loop's requested id.
                    serverVolume.setStorageObjectId(volume.getStorageId());
                    serverVolume.setName(volume.getName());
                    serverVolume.setUuid(volume.getUuid());

                    // One add happens per volume, so a storage with an empty set gets no add call
                    // at all.
                    serverVolumes.addServerVolume(storageObjectId, serverVolume);
                }
            }
            return serverVolumes;
        } catch (ServerInterfaceException ex) {
            throw new FrameworkException("Failed to load storage volumes from the server", ex);
        }
    }

    /**
     * Walks the cache's keys and keeps only the requested ones. A requested id that is not in the
     * cache never becomes a key in the result.
     */
    private Map<Long, Set<ServerPort>> processServerStoragePorts(ServerStoragePorts serverStoragePorts, Set<Long> storageObjectIds) {
        Map<Long, Set<ServerPort>> serverPortMap = new HashMap<Long, Set<ServerPort>>();
        for (Long storageObjectId : serverStoragePorts.getServerPortMap().keySet()) {
            if (!storageObjectIds.contains(storageObjectId)) {
                continue;
            }
            Set<ServerPort> serverPortSet = serverStoragePorts.getServerPortMap().get(storageObjectId);
            // A stored null set is swapped for an empty set, so callers never receive a null value
            // for a key that is present.
            if (serverPortSet == null) {
                serverPortSet = new HashSet<ServerPort>();
            }
            serverPortMap.put(storageObjectId, serverPortSet);
        }
        return Collections.unmodifiableMap(serverPortMap);
    }

    /**
     * Same filtering as the port version: keys that were not requested are skipped, a null set
     * becomes empty, and the map is unmodifiable.
     */
    private Map<Long, Set<ServerVolume>> processServerVolumes(ServerVolumes serverVolumes, Set<Long> storageObjectIds) {
        Map<Long, Set<ServerVolume>> serverVolumeMap = new HashMap<Long, Set<ServerVolume>>();
        for (Long storageObjectId : serverVolumes.getServerVolumeMap().keySet()) {
            if (!storageObjectIds.contains(storageObjectId)) {
                continue;
            }
            Set<ServerVolume> serverVolumeSet = serverVolumes.getServerVolumeMap().get(storageObjectId);
            if (serverVolumeSet == null) {
                serverVolumeSet = new HashSet<ServerVolume>();
            }
            serverVolumeMap.put(storageObjectId, serverVolumeSet);
        }
        return Collections.unmodifiableMap(serverVolumeMap);
    }

    /**
     * Unlike the volume query, this walks the keys of the server's reply, so only storages the
     * server answered for are added.
     */
    private ServerStoragePorts queryPortsByStorages(Set<Long> storageObjectIds) throws FrameworkException {
        try {
            InventoryRemoteEjbHttpClient inventoryRemote = ServiceManager.getInstance().getCommunicationManager().getInventoryRemote();
            ContextManagementEjbHttpClient contextManagement = ServiceManager.getInstance().getCommunicationManager().getContextManagement();
            Context context = contextManagement.getCurrentContext();

            // The whole id set goes to the server in one call.
            Map<Long, Set<Port>> storagePorts = inventoryRemote.getPortsByStorages(context, storageObjectIds);

            ServerStoragePorts serverStoragePorts = new ServerStoragePorts();
            for (Long storageObjectId : storagePorts.keySet()) {
                Set<Port> ports = storagePorts.get(storageObjectId);
                for (Port port : ports) {
                    ServerPort serverPort = new ServerPort(port.getId());
                    serverPort.setRole(port.getRole());
                    serverPort.setWwn(port.getWwn());

                    serverStoragePorts.addServerPort(storageObjectId, serverPort);
                }
            }
            return serverStoragePorts;

        } catch (ServerInterfaceException ex) {
            throw new FrameworkException("Failed to load storage ports from the server", ex);
        }
    }

    /**
     * Loads every storage in the current context with no filter. getStorages relies on this, since
     * it always takes the full list.
     */
    private ServerStorages queryStorages() throws FrameworkException {
        try {
            InventoryRemoteEjbHttpClient inventoryRemote = ServiceManager.getInstance().getCommunicationManager().getInventoryRemote();
            ContextManagementEjbHttpClient contextManagement = ServiceManager.getInstance().getCommunicationManager().getContextManagement();
            Context context = contextManagement.getCurrentContext();

            Map<Long, Storage> storages = inventoryRemote.getStorages(context);

            final ServerStorages serverStorageList = new ServerStorages();
            for (Long objectId : storages.keySet()) {
                Storage storage = storages.get(objectId);
                // The remote map key becomes the storage's object id.
                ServerStorage serverStorage = new ServerStorage(objectId);

                serverStorage.setDisplayIp(storage.getDisplayIp());
                serverStorage.setFamily(storage.getFamily());
                serverStorage.setIdentifier(storage.getIdentifier());
                serverStorage.setIp(storage.getIp());
                serverStorage.setModel(storage.getModel());
                serverStorage.setName(storage.getName());
                serverStorage.setSerialNumber(storage.getSerialNumber());
                serverStorage.setVendor(storage.getVendor());

                serverStorageList.addServerStorage(serverStorage);
            }

            return serverStorageList;

        } catch (ServerInterfaceException ex) {
            throw new FrameworkException("Failed to load storages from the server", ex);
        }
    }

    /**
     * This method gets managed hosts by resource group.
     * @param basePackage
     * @param resourceGroup the resource group.
     * @return an unmodifiable list of managed hosts.
     * @throws com.seldania.sanscreen.acquisition.framework.FrameworkException if the query fails.
     */
    public List<ServerHost> getHostsByResourceGroup(BasePackage basePackage, String resourceGroup) throws FrameworkException {

        // Hosts are not tracked by update time. Each non-simulated, non-standalone call queries
        // the server again.
        ServerHosts serverHosts;
        if (basePackage.isSimulating()) {

            ServerHosts candidateHosts = ServerCacheUtil.simulateServerCache(basePackage, SERVER_CACHE_HOST_KEY, ServerHosts.class);
            // A missing host snapshot gives an empty container, so this getter never returns null
            // in simulation.
            if (candidateHosts == null) {
                serverHosts = new ServerHosts();
            } else {
                serverHosts = candidateHosts;
            }

        } else if (isStandalone) {
            serverHosts = serverCacheHosts;

        } else {

            // The server result is used only for this call. Nothing is stored in serverCacheHosts.
            serverHosts = queryHostsByResourceGroup(resourceGroup);
        }
        // Recording runs after all three branches. It stores the hosts of whatever resource group
        // was asked for, under a key that does not include that group.
        if (basePackage.isRecording()) {
            ServerCacheUtil.recordServerCache(basePackage, SERVER_CACHE_HOST_KEY, serverHosts);
        }

        return Collections.unmodifiableList(serverHosts.getServerHosts());
    }

    /**
     * Asks only for non-hypervisor hosts of the given compute resource group.
     */
    private ServerHosts queryHostsByResourceGroup(String computeResourceGroup) throws FrameworkException {
        try {
            InventoryRemoteEjbHttpClient inventoryRemote = ServiceManager.getInstance().getCommunicationManager().getInventoryRemote();
            ContextManagementEjbHttpClient contextManagement = ServiceManager.getInstance().getCommunicationManager().getContextManagement();
            Context context = contextManagement.getCurrentContext();

            Map<Long, Host> hosts = inventoryRemote.getNonHypervisorHostsByComputeResourceGroup(context, computeResourceGroup);

            final ServerHosts serverHosts = new ServerHosts();
            for (Map.Entry<Long, Host> hostEntry : hosts.entrySet()) {

                Long objectID = hostEntry.getKey();
                Host host = hostEntry.getValue();

                ServerHost serverHost = new ServerHost();
                // The host is added to the container before its fields are set. The container
                // keeps the reference, so the values set afterwards still appear.
                serverHosts.addServerHost(serverHost);

                serverHost.setCpuCount(host.getCpuCount());
                serverHost.setCpuSpeed(host.getCpuSpeed());
                serverHost.setDbCount(host.getDbCount());
                serverHost.setDead(host.isDead());
                serverHost.setDomain(host.getDomain());
                serverHost.setFsFree(host.getFsFree());
                serverHost.setFsTotal(host.getFsTotal());
                serverHost.setFsUsed(host.getFsUsed());
                serverHost.setIdentifier(host.getIdentifier());
                serverHost.setInstalledMemory(host.getInstalledMemory());
                serverHost.setIp(host.getIp());
                serverHost.setModel(host.getModel());
                serverHost.setName(host.getName());
                serverHost.setNicCount(host.getNicCount());
                serverHost.setNicSpeed(host.getNicSpeed());
                // The object id comes from the remote map's key, not from the Host value.
                serverHost.setObjID(objectID);
                serverHost.setOs(host.getOs());
                serverHost.setOsClass(host.getOsClass());
                serverHost.setOsLevel(host.getOsLevel());
                serverHost.setOsRelease(host.getOsRelease());
                serverHost.setVendorName(host.getVendorName());
            }

            return serverHosts;

        } catch (ServerInterfaceException ex) {
            throw new FrameworkException("Failed to load hosts from the server", ex);
        }
    }

    /**
     * This method gets managed virtual machines by resource group.
     * @param basePackage
     * @param resourceGroup
     * @return an unmodifiable list of managed virtual machines.
     * @throws com.seldania.sanscreen.acquisition.framework.FrameworkException if the query fails.
     */
    public List<ServerVirtualMachine> getVMsByResourceGroup(BasePackage basePackage, String resourceGroup) throws FrameworkException {

        // Follows the host getter: snapshot or empty when simulating, the instance field when
        // standalone, and otherwise a fresh server query on every call.
        ServerVirtualMachines serverVirtualMachines;
        if (basePackage.isSimulating()) {

            ServerVirtualMachines candidateVirtualMachines = ServerCacheUtil.simulateServerCache(basePackage, SERVER_CACHE_VM_KEY, ServerVirtualMachines.class);
            if (candidateVirtualMachines == null) {
                serverVirtualMachines = new ServerVirtualMachines();
            } else {
                serverVirtualMachines = candidateVirtualMachines;
            }

        } else if (isStandalone) {
            serverVirtualMachines = serverCacheVMs;

        } else {

            serverVirtualMachines = queryVMsByResourceGroup(resourceGroup);
        }
        // The recording key does not include the resource group, so later recordings under the
        // same key may hold results for different groups.
        if (basePackage.isRecording()) {
            ServerCacheUtil.recordServerCache(basePackage, SERVER_CACHE_VM_KEY, serverVirtualMachines);
        }

        return Collections.unmodifiableList(serverVirtualMachines.getServerVirtualMachines());
    }

    /**
     * Returns the virtual machines of one compute resource group as reported by the server, with
     * no caching.
     */
    private ServerVirtualMachines queryVMsByResourceGroup(String computeResourceGroup) throws FrameworkException {
        try {
            InventoryRemoteEjbHttpClient inventoryRemote = ServiceManager.getInstance().getCommunicationManager().getInventoryRemote();
            ContextManagementEjbHttpClient contextManagement = ServiceManager.getInstance().getCommunicationManager().getContextManagement();
            Context context = contextManagement.getCurrentContext();

            Set<VirtualMachine> virtualMachines = inventoryRemote.getVirtualMachinesByComputeResourceGroup(context, computeResourceGroup);

            final ServerVirtualMachines serverVirtualMachines = new ServerVirtualMachines();
            for (VirtualMachine virtualMachine : virtualMachines) {

                ServerVirtualMachine serverVirtualMachine = new ServerVirtualMachine();
                // Added before its fields are filled, in the same way as the hosts.
                serverVirtualMachines.addVirtualMachine(serverVirtualMachine);

                serverVirtualMachine.setDataStoreId(virtualMachine.getDataStoreId());
                serverVirtualMachine.setDnsName(virtualMachine.getDnsName());
                serverVirtualMachine.setGuestState(virtualMachine.getGuestState());
                serverVirtualMachine.setHostId(virtualMachine.getHostId());
                serverVirtualMachine.setIps(virtualMachine.getIps());
                serverVirtualMachine.setMemory(virtualMachine.getMemory());
                serverVirtualMachine.setName(virtualMachine.getName());
                // Here the object id comes from the remote object itself, because the server
                // returns a set with no keys.
                serverVirtualMachine.setObjectID(virtualMachine.getId());
                serverVirtualMachine.setOid(virtualMachine.getOid());
                serverVirtualMachine.setOs(virtualMachine.getOs());
                serverVirtualMachine.setPowerState(virtualMachine.getPowerState());
                serverVirtualMachine.setPowerStateChangeTime(virtualMachine.getPowerStateChangeTime());
                serverVirtualMachine.setProcessors(virtualMachine.getProcessors());
                serverVirtualMachine.setProvisionedCapacityMB(virtualMachine.getProvisionedCapacityMB());
                serverVirtualMachine.setUsedCapacityMB(virtualMachine.getUsedCapacityMB());
            }

            return serverVirtualMachines;

        } catch (ServerInterfaceException ex) {
            throw new FrameworkException("Failed to load virtual machines from the server", ex);
        }
    }

    /**
     * One remote call fetches all the server's update times. The requested types are then picked
     * out in array order. The method declares no checked exception, so any failure here passes
     * through without being wrapped as a FrameworkException.
     */
    private long[] getUpdatedTimes(UpdateType[] updateTypes) {

        UpdateTimeRemoteEjbHttpClient updateTimeRemote = ServiceManager.getInstance().getCommunicationManager().getUpdateTimeRemote();
        UpdateTimes updateTimes = updateTimeRemote.getUpdateTimes();

        long[] results = new long[updateTypes.length];
        for (int i = 0; i < results.length; i++) {
            Long updateTime = updateTimes.getUpdateTypeToTime().get(updateTypes[i]);
            // A type the server does not report reads as 0. For the volume mask types
            // {VOLUME_MASK, VOLUME}, if the server reports only VOLUME = 500, the result is {0,
            // 500}.
            results[i] = (updateTime != null) ? updateTime : 0L;
        }

        return results;
    }

    /**
     * Builds a snapshot key from the id set as the array hash joined by a dash to the sum. Ids {3,
     * 5} iterated as 3 then 5 give a hash of 31*(31+3)+5 = 1059 and a sum of 8, so the key is
     * "1059-8". An empty set gives "1-0".
     */
    private String generateNumberSetKey(Set<Long> values) {

        // The hash follows the set's iteration order, since the array is filled in that order.
        int keyHash = Arrays.hashCode(values.toArray(new Long[values.size()]));
        long keySum = 0L;
        for (Long l : values) {
            // Sums that go past the long range wrap around, as Java long addition does.
            keySum = (keySum + l);
        }

        return keyHash + "-" + keySum;
    }

    /**
     * This method gets the internal volumes of the specified storages.
     * @param basePackage
     * @param storageObjectIds the set of storage object ids.
     * @return an unmodifiable map of the storage object id key, and the set of its internal volumes as its value
     * @throws com.seldania.sanscreen.acquisition.framework.FrameworkException if the query fails.
     */
    public Map<Long, Set<ServerInternalVolume>> getInternalVolumeByStorages(BasePackage basePackage, Set<Long> storageObjectIds) throws FrameworkException {
        // Follows the same simulate, standalone and update-time pattern as ports and volumes, with
        // a single INTERNAL_VOLUME time.
        if (basePackage.isSimulating()) {
            ServerInternalVolumes serverInternalVolumes = ServerCacheUtil.simulateServerCache(basePackage, SERVER_CACHE_INTERNAL_VOLUME_KEY,
                    generateNumberSetKey(storageObjectIds), ServerInternalVolumes.class);
            if (serverInternalVolumes == null) {
                return null;
            }
            if (basePackage.isRecording()) {
                ServerCacheUtil.recordServerCache(basePackage, SERVER_CACHE_INTERNAL_VOLUME_KEY, generateNumberSetKey(storageObjectIds), serverInternalVolumes);
            }
            return processServerInternalVolumes(serverInternalVolumes, storageObjectIds);

        } else if (isStandalone) {
            return processServerInternalVolumes(serverCacheInternalVolumes, storageObjectIds);

        } else {

            long[] updateTimes = getUpdatedTimes(UPDATE_TYPE_MAP.get(SERVER_CACHE_INTERNAL_VOLUME_KEY));

            ServerInternalVolumes serverInternalVolumes;
            synchronized (SERVER_CACHE_INTERNAL_VOLUME_KEY) {
                if (updateTimes[0] > internalVolumeUpdateTime) {
                    // The union of cached and requested storages is reloaded together, and the new
                    // container replaces the old one.
                    Set<Long> completeStorageObjectIds = ServerCacheUtil.getSetUnion(serverCacheInternalVolumes.getServerInternalVolumeMap().keySet(), storageObjectIds);
                    this.serverCacheInternalVolumes = queryInternalVolumesByStorages(completeStorageObjectIds);
                    this.internalVolumeUpdateTime = updateTimes[0];
                } else {
                    // Only requested storages missing from the cache are queried, and their sets
                    // are merged into the existing container.
                    Set<Long> missingStorageObjectIds = ServerCacheUtil.getSetSubtract(storageObjectIds, serverCacheInternalVolumes.getServerInternalVolumeMap().keySet());
                    if (!missingStorageObjectIds.isEmpty()) {
                        ServerInternalVolumes missingInternalVolumes = queryInternalVolumesByStorages(missingStorageObjectIds);
                        for (Long storageObjectId : missingStorageObjectIds) {
                            this.serverCacheInternalVolumes.addServerInternalVolumeSet(storageObjectId, missingInternalVolumes.getServerInternalVolumeMap().get(storageObjectId));
                        }
                    }
                }
                serverInternalVolumes = this.serverCacheInternalVolumes;
            }
            if (basePackage.isRecording()) {
                ServerCacheUtil.recordServerCache(basePackage, SERVER_CACHE_INTERNAL_VOLUME_KEY, generateNumberSetKey(storageObjectIds), serverInternalVolumes);
            }

            return processServerInternalVolumes(serverInternalVolumes, storageObjectIds);
        }
    }

    /**
     * The client and context lookups happen before the try, so only failures of the inventory call
     * itself are wrapped.
     */
    private ServerInternalVolumes queryInternalVolumesByStorages(Set<Long> storageObjectIds) throws FrameworkException {

        InventoryRemoteEjbHttpClient inventoryRemote = ServiceManager.getInstance().getCommunicationManager().getInventoryRemote();
        ContextManagementEjbHttpClient contextManagement = ServiceManager.getInstance().getCommunicationManager().getContextManagement();
        Context context = contextManagement.getCurrentContext();
        try {
            Map<Long, Set<InternalVolume>> internalVolumesByStorages = inventoryRemote.getInternalVolumesByStorages(context, storageObjectIds);

            ServerInternalVolumes serverInternalVolumes = new ServerInternalVolumes();
            // Walks the requested ids and iterates each id's set from the reply directly.
            for (Long storageObjectId : storageObjectIds) {
                Set<InternalVolume> internalVolumes = internalVolumesByStorages.get(storageObjectId);
                Set<ServerInternalVolume> serverInternalVolumeSet = new HashSet<ServerInternalVolume>();
                for (InternalVolume internalVolume : internalVolumes) {
                    ServerInternalVolume serverInternalVolume = new ServerInternalVolume(internalVolume.getId());
                    serverInternalVolume.setName(internalVolume.getName());
                    serverInternalVolume.setStorageObjectId(internalVolume.getStorageId());
                    serverInternalVolume.setStoragePoolObjectId(internalVolume.getStoragePoolId());
                    serverInternalVolumeSet.add(serverInternalVolume);
                }
                // A set is added for every requested storage, even an empty one, so each queried
                // storage gets its own entry.
                serverInternalVolumes.addServerInternalVolumeSet(storageObjectId, serverInternalVolumeSet);
            }

            return serverInternalVolumes;

        } catch (ServerInterfaceException e) {
            // Unlike the other queries, the cause's message is also appended to the wrapping
            // message.
            throw new FrameworkException("Failed to load storage internal volumes from the server: " + e.getMessage(), e);
        }
    }

    /**
     * Same filtering as ports and volumes: only requested ids that are in the cache appear, and a
     * null set becomes an empty one.
     */
    private Map<Long, Set<ServerInternalVolume>> processServerInternalVolumes(ServerInternalVolumes serverInternalVolumes, Set<Long> storageObjectIds) {

        Map<Long, Set<ServerInternalVolume>> serverInternalVolumeMap = new HashMap<Long, Set<ServerInternalVolume>>();
        for (Long storageObjectId : serverInternalVolumes.getServerInternalVolumeMap().keySet()) {
            if (!storageObjectIds.contains(storageObjectId)) {
                continue;
            }
            Set<ServerInternalVolume> serverInternalVolumeSet = serverInternalVolumes.getServerInternalVolumeMap().get(storageObjectId);
            if (serverInternalVolumeSet == null) {
                serverInternalVolumeSet = new HashSet<ServerInternalVolume>();
            }
            serverInternalVolumeMap.put(storageObjectId, serverInternalVolumeSet);
        }

        return Collections.unmodifiableMap(serverInternalVolumeMap);
    }
}
