/*
 * Builds a read-only summary of one XtremIO cluster's foundation report that links the cluster's
 * numeric XtremIO ids to the keys of the single storage in the transformed odata tree. The static
 * create method first checks that there is exactly one storage. It then builds four lookups:
 * volume id to volume key, matched by name; controller id to node key, matched by serial number
 * against node UUID; the ids of FC targets; and each node key to the port ids found through its
 * port WWNs. The private constructor wraps each lookup read-only, and getKeys exposes the single
 * storage key.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioBrick;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioController;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioModelRoot;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioTarget;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioVolume;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.odata2.BaseVolume;
import com.seldania.sanscreen.acquisition.schema.odata2.Controller;
import com.seldania.sanscreen.acquisition.schema.odata2.Port;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageNode;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class XtremioFoundationSummaryData implements FoundationSummaryData<Storage.StorageKey> {
    private final Storage.StorageKey storageKey;
    private final int restApiVersion;
    private final Long clusterId;
    /**
     * Keyed by XtremIO volume id, with values that are keys of volumes in the odata storage.
     */
    private final Map<Long, BaseVolume.VolumeKey> volumeKeyMap;
    private final Map<Long, StorageNode.StorageNodeKey> storageNodeKeyMap;
    /**
     * Ids of every target, across all bricks and controllers, whose isFcPort is true.
     */
    private final Set<Long> fcTargetIds;
    /**
     * Each odata storage node key mapped to the set of port ids resolved from that node's port
     * keys.
     */
    private final Map<StorageNode.StorageNodeKey,Set<Long>> storageNodeKeyToTargetIds;

    /**
     * Relies on create having already confirmed that the root holds exactly one storage before
     * getSingleStorage is called. Collections.unmodifiableMap and unmodifiableSet wrap the given
     * collections, so callers of the getters cannot modify them.
     */
    private XtremioFoundationSummaryData(int restApiVersion, StorageRoot root, Long clusterId, Map<Long, BaseVolume.VolumeKey> volumeKeyMap, Map<Long, StorageNode.StorageNodeKey> storageNodeKeyMap, Set<Long> fcTargetIds, Map<StorageNode.StorageNodeKey, Set<Long>> storageNodeKeyToTargetIds) throws DataSourceErrorException {
        final Storage storage = root.getSingleStorage();
        this.storageKey = storage.getKey();
        this.restApiVersion = restApiVersion;
        this.clusterId = clusterId;
        this.volumeKeyMap = Collections.unmodifiableMap(volumeKeyMap);
        this.storageNodeKeyMap = Collections.unmodifiableMap(storageNodeKeyMap);
        this.fcTargetIds = Collections.unmodifiableSet(fcTargetIds);
        this.storageNodeKeyToTargetIds = Collections.unmodifiableMap(storageNodeKeyToTargetIds);
    }

    public int getRestApiVersion() {
        return restApiVersion;
    }

    public Long getClusterId() {
        return clusterId;
    }

    public Map<Long, BaseVolume.VolumeKey> getVolumeKeyMap() {
        return volumeKeyMap;
    }

    public Map<Long, StorageNode.StorageNodeKey> getStorageNodeKeyMap() {
        return storageNodeKeyMap;
    }

    public Set<Long> getFcTargetIds() {
        return fcTargetIds;
    }

    public Map<StorageNode.StorageNodeKey, Set<Long>> getStorageNodeKeyToTargetIds() {
        return storageNodeKeyToTargetIds;
    }

    static XtremioFoundationSummaryData create(int restApiVersion, XtremioModelRoot modelRoot, StorageRoot storageRoot) throws DataSourceErrorException {
        // Rejects zero or several storages as an internal error, since the summary and all its key
        // maps describe a single storage; for example, a root with 2 storages fails with the
        // message ending in ": 2".
        if (storageRoot.getStorages().size() != 1) {
            final String message = "Unexpected number of odata storages: " + storageRoot.getStorages().size();
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message);
        }
        // With the size confirmed as 1, the first value is the only storage.
        final Storage storage = storageRoot.getStorages().firstValue();
        XtremioCluster cluster = modelRoot.getCluster();
        return new XtremioFoundationSummaryData(restApiVersion, storageRoot, cluster.getId(), createVolumeKeyMap(cluster, storage), createStorageNodeKeyMap(cluster, storage), createFcTargetIds(cluster), createStorageNodeKeyToTargetIds(storage));
    }

    private static Map<Long, BaseVolume.VolumeKey> createVolumeKeyMap(XtremioCluster xtremioCluster, Storage storage) throws DataSourceErrorException {
        // Indexes XtremIO volumes by name so each odata volume key can be resolved through its
        // name; if two volumes share a name, the one seen later overwrites the earlier id.
        final Map<String,Long> volumeNameToVolumeIdMap = new HashMap<>(xtremioCluster.getVolumes().size());
        for(XtremioVolume xtremioVolume: xtremioCluster.getVolumes()){
            volumeNameToVolumeIdMap.put(xtremioVolume.getName(), xtremioVolume.getId());
        }
        final Map<Long, BaseVolume.VolumeKey> volumeKeyMap = new HashMap<>(storage.getVolumes().size());
        for(BaseVolume.VolumeKey volumeKey: storage.getVolumes().keySet()){
            final Long xtremioVolumeId = volumeNameToVolumeIdMap.get(volumeKey.getName());
            // Every odata volume must match an XtremIO volume by name, and one unmatched name
            // aborts the whole summary with INCONSISTENT_DATA.
            if (xtremioVolumeId == null) {
                final String message = "Unable to find XtremIO volume: " + volumeKey.getName();
                throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, message, message);
            }
            volumeKeyMap.put(xtremioVolumeId, volumeKey);
        }
        return volumeKeyMap;
    }

    private static Map<Long, StorageNode.StorageNodeKey> createStorageNodeKeyMap(XtremioCluster xtremioCluster, Storage storage) throws DataSourceErrorException {
        // Maps the serial numbers of controllers in all bricks to controller ids, because the
        // odata node UUID is looked up as a controller serial number.
        final Map<String, Long> serialNumberToIdMap = new HashMap<>();
        for (XtremioBrick brick: xtremioCluster.getBricks()) {
            for (XtremioController controller: brick.getControllers()) {
                serialNumberToIdMap.put(controller.getSerialNumber(), controller.getId());
            }
        }

        final Map<Long, StorageNode.StorageNodeKey> storageNodeKeyMap = new HashMap<>(storage.getNodes().size());
        for (StorageNode.StorageNodeKey storageNodeKey : storage.getNodes().keySet()) {
            final Long xtremioControllerId = serialNumberToIdMap.get(storageNodeKey.getUuid());
            // A node whose UUID matches no controller serial fails the summary with
            // INCONSISTENT_DATA.
            if (xtremioControllerId == null) {
                final String message = "Unable to find XtremIO controller: " + storageNodeKey.getUuid();
                throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, message, message);
            }
            storageNodeKeyMap.put(xtremioControllerId, storageNodeKey);
        }
        return storageNodeKeyMap;
    }

    /**
     * Walks bricks, then controllers, then targets and keeps only FC target ids; the HashSet drops
     * any id seen twice.
     */
    private static Set<Long> createFcTargetIds(XtremioCluster xtremioCluster) {
        final Set<Long> fcTargetIds = new HashSet<>();
        for (XtremioBrick brick: xtremioCluster.getBricks()) {
            for (XtremioController controller: brick.getControllers()) {
                for (XtremioTarget target: controller.getTargets()) {
                    if (target.isFcPort()) {
                        fcTargetIds.add(target.getId());
                    }
                }
            }
        }
        return fcTargetIds;
    }

    private static Map<StorageNode.StorageNodeKey, Set<Long>> createStorageNodeKeyToTargetIds(Storage storage) {
        final Map<StorageNode.StorageNodeKey, Set<Long>> storageNodeKeyToTargetIds = new HashMap<>(storage.getNodes().size());

        // Maps each port WWN, across all odata controllers, to its port id as a Long.
        final Map<String, Long> wwnToPortId = new HashMap<>(storage.getControllers().size());
        for (Controller controller : storage.getControllers()) {
            for (Port port : controller.getPorts().values()) {
                wwnToPortId.put(port.getWWN(), Long.valueOf(port.getPortID()));
            }
        }

        for (StorageNode node : storage.getNodes().values()) {
            Set<Long> targetIds = new HashSet<>();
            for (Port.Key key : node.getPortKeys()) {
                 // A node's port key is matched to a WWN through its toString form.
                 targetIds.add(wwnToPortId.get(key.toString()));
            }
            storageNodeKeyToTargetIds.put(node.getKey(), targetIds);
        }

        return storageNodeKeyToTargetIds;
    }

    @Override
    public Collection<Storage.StorageKey> getKeys() {
        // Returns a one-element immutable collection holding the storage key.
        return Collections.singleton(storageKey);
    }

    public Storage.StorageKey getStorageKey() {
        return storageKey;
    }

}
