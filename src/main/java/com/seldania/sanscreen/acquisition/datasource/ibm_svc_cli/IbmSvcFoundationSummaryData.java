/*
 * Carries the per-cluster state built during foundation and kept for the performance phase. That
 * state covers vdisk id-to-name maps keyed by cluster IP, node-to-panel ids, statistics
 * frequencies, mdisk-to-disk sets, per-volume data, and values taken from the transformed storage
 * root. The foundation package calls setODataRoot after the transform, and until then the storage
 * key and the derived sets are null. getKeys exposes only the cluster IP given at construction.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Describes which data is saved between the foundation and performance phases.
 *
 */
public class IbmSvcFoundationSummaryData implements FoundationSummaryData<String> {
    /**
     * The single key returned by getKeys.
     */
    private final String clusterIP;
    /**
     * Outer key is cluster IP, inner map is vdisk id to name; getVdiskNameById reads this one.
     */
    private final Map<String, Map<String, String>> vdiskIdToNameMaps = new HashMap<>();
    /**
     * Same shape, but it feeds only getAllAccessedVdiskNames.
     */
    private final Map<String, Map<String, String>> accessedVdiskIdToNameMaps = new HashMap<>();
    /**
     * Returned by getVolumeMap itself rather than a copy, so callers fill it directly.
     */
    private final Map<String, IbmSvcFoundationSummaryVolumeData> volumeMap = new HashMap<>();
    private String clusterId;
    private String version;
    private final Map<String, String> nodeIdToPanelIdMap = new HashMap<>();
    private final Map<String, Integer> statisticsFrequencyMap = new HashMap<>();
    private final Map<String, Set<String>> localMdiskNameToDiskMap = new HashMap<>();
    private boolean isFlashSystem;
    /**
     * This field and the three below stay null until setODataRoot runs.
     */
    private Storage.StorageKey storageKey;
    private Set<String> backEndLunNames;
    private Set<String> volumeNames;
    private Map<String, Set<String>> storagePoolKeyToDiskIds;

    IbmSvcFoundationSummaryData(String clusterIP) {
        this.clusterIP = clusterIP;
    }

    public String getClusterId() {
        return this.clusterId;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    /**
     * Requires a root with a single storage; it replaces any values from an earlier call.
     */
    public void setODataRoot(StorageRoot root) throws DataSourceErrorException{
        Storage storage = root.getSingleStorage();
        this.storageKey = storage.getKey();
        this.backEndLunNames = storage.getBackendLunNames();
        // Keeps only volumes that have at least one map, so a volume with an empty map list is not
        // reported.
        this.volumeNames = storage.figureOutVolumesToReport((volume) -> !volume.getMaps().isEmpty() );
        this.storagePoolKeyToDiskIds = storage.figureOutStoragePoolToDiskId();
    }

    public Storage.StorageKey getStorageKey() throws DataSourceErrorException {
        return storageKey;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean hasNodeId(String nodeId) {
        return nodeIdToPanelIdMap.containsKey(nodeId);
    }

    public void addNodeId(String nodeId, String panelId) {
        nodeIdToPanelIdMap.put(nodeId, panelId);
    }

    public String getNodePanelId(String nodeId) {
        return nodeIdToPanelIdMap.get(nodeId);
    }

    /**
     * Creates the inner map for a cluster on first use; adding the same id again replaces its
     * name.
     */
    public void addVdiskIdToName(String clusterIp, String id, String name) {
        Map<String, String> vdiskIdToNameMap = vdiskIdToNameMaps.get(clusterIp);

        if(vdiskIdToNameMap == null) {
            vdiskIdToNameMap = new HashMap<>();
            vdiskIdToNameMaps.put(clusterIp, vdiskIdToNameMap);
        }

        vdiskIdToNameMap.put(id, name);
    }

    public void addAccessedVdiskIdToName(String clusterIp, String id, String name) {
        Map<String, String> vdiskIdToNameMap = accessedVdiskIdToNameMaps.get(clusterIp);

        if(vdiskIdToNameMap == null) {
            vdiskIdToNameMap = new HashMap<>();
            accessedVdiskIdToNameMaps.put(clusterIp, vdiskIdToNameMap);
        }

        vdiskIdToNameMap.put(id, name);
    }

    /**
     * Returns null both for an unknown cluster and for an unknown id.
     */
    public String getVdiskNameById(String clusterIp, String id) {
        Map<String, String> vdiskIdToNameMap = vdiskIdToNameMaps.get(clusterIp);

        if(vdiskIdToNameMap == null) {
            return null;
        }

        return vdiskIdToNameMap.get(id);
    }

    /**
     * Builds a new set on each call; a name seen under several clusters or ids appears once.
     */
    public Set<String> getAllAccessedVdiskNames() {
        Set<String> allAccessedVdiskNames = new HashSet<>();

        for(Map<String, String> accessedVdiskIdToNameMap : accessedVdiskIdToNameMaps.values()) {
            allAccessedVdiskNames.addAll(accessedVdiskIdToNameMap.values());
        }

        return allAccessedVdiskNames;
    }

    /**
     * Auto-unboxing throws NullPointerException if no frequency was set for this IP.
     */
    public int getStatisticsFrequency(String clusterIp) {
        return statisticsFrequencyMap.get(clusterIp);
    }

    public void setStatisticsFrequency(String clusterIp, int statisticsFrequency) {
        statisticsFrequencyMap.put(clusterIp, statisticsFrequency);
    }

    /**
     * Returns the live map, so changes made by callers show here.
     */
    public Map<String, Set<String>> getLocalMdiskToDiskMap() {
        return localMdiskNameToDiskMap;
    }

    /**
     * Using a set means adding the same disk id to an mdisk twice stores it once.
     */
    public void addDiskToMdiskMap(String mdiskName, String diskId) {
        Set<String> disks = localMdiskNameToDiskMap.get(mdiskName);

        if(disks == null) {
            disks = new HashSet<>();
            localMdiskNameToDiskMap.put(mdiskName, disks);
        }

        disks.add(diskId);
    }

    public void setFlashSystem(boolean flashSystem) {
        isFlashSystem = flashSystem;
    }

    public boolean isFlashSystem() {
        return isFlashSystem;
    }

    public Collection<String> getKeys() {
        return Collections.singleton(clusterIP);
    }

    public Set<String> getBackEndLunNames() {
        return backEndLunNames;
    }

    public Set<String> getVolumeNames(){
        return  volumeNames;
    }

    public Map<String, IbmSvcFoundationSummaryVolumeData> getVolumeMap(){
        return  volumeMap;
    }

    public Map<String, Set<String>> getStoragePoolKeyToDiskIds() {
        return storagePoolKeyToDiskIds;
    }

}
