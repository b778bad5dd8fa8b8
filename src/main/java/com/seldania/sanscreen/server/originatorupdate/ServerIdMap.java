/*
 * Holds thirteen maps, one per object kind, from a server id to a PerformanceId, and writes them
 * in a line-based text format. The getters hand out the live maps, so callers fill them directly.
 * toPropertiesString then writes a version header, one section for each non-empty map, and a
 * closing #END line.
 */
package com.seldania.sanscreen.server.originatorupdate;

import com.seldania.sanscreen.util.xml.XMLUtil;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ServerIdMap implements Serializable {

    /**
     * Each map's key is the server id written first on every entry line, and its value supplies
     * the device id and key fields.
     */
    private Map<Long, PerformanceId> portMap = new HashMap<>();
    private Map<Long, PerformanceId> diskMap = new HashMap<>();
    private Map<Long, PerformanceId> internalVolumeMap = new HashMap<>();
    private Map<Long, PerformanceId> qtreeMap = new HashMap<>();
    private Map<Long, PerformanceId> storageMap = new HashMap<>();
    private Map<Long, PerformanceId> storageNodeMap = new HashMap<>();
    private Map<Long, PerformanceId> storageVirtualMachineMap = new HashMap<>();
    private Map<Long, PerformanceId> storagePoolMap = new HashMap<>();
    private Map<Long, PerformanceId> volumeMap = new HashMap<>();
    private Map<Long, PerformanceId> datastoreMap = new HashMap<>();
    private Map<Long, PerformanceId> hostMap = new HashMap<>();
    private Map<Long, PerformanceId> virtualMachineMap = new HashMap<>();
    private Map<Long, PerformanceId> virtualDiskMap = new HashMap<>();

    public void toPropertiesString(PrintWriter out) {

        /*format (empty maps are skipped, deviceId is empty when not set):

        #ServerIdMap,V1
        #port
        serverId;;key
        #virtualMachine
        serverId;deviceId;key
        #END
         */
        out.println("#ServerIdMap,V1");
        // Section order is fixed here, not by field order: virtualDisk is written before
        // virtualMachine. hostMap is labelled "hypervisor" and datastoreMap "dataStore", so
        // readers must match these exact names.
        writeMap(out, portMap, "port");
        writeMap(out, diskMap, "disk");
        writeMap(out, internalVolumeMap, "internalVolume");
        writeMap(out, qtreeMap, "qtree");
        writeMap(out, storageMap, "storage");
        writeMap(out, storageNodeMap, "storageNode");
        writeMap(out, storageVirtualMachineMap, "storageVirtualMachine");
        writeMap(out, storagePoolMap, "storagePool");
        writeMap(out, volumeMap, "volume");
        writeMap(out, datastoreMap, "dataStore");
        writeMap(out, hostMap, "hypervisor");
        writeMap(out, virtualDiskMap, "virtualDisk");
        writeMap(out, virtualMachineMap, "virtualMachine");

        // The header and #END come from println and so use the platform line separator, while
        // writeMap ends its lines with "\n".
        out.println("#END");
    }

    public Map<Long, PerformanceId> getPortMap() {
        return portMap;
    }

    public Map<Long, PerformanceId> getDiskMap() {
        return diskMap;
    }

    public Map<Long, PerformanceId> getInternalVolumeMap() {
        return internalVolumeMap;
    }

    public Map<Long, PerformanceId> getQtreeMap() {
        return qtreeMap;
    }

    public Map<Long, PerformanceId> getStorageMap() {
        return storageMap;
    }

    public Map<Long, PerformanceId> getStorageNodeMap() {
        return storageNodeMap;
    }

    public Map<Long, PerformanceId> getStorageVirtualMachineMap() {
        return storageVirtualMachineMap;
    }

    public Map<Long, PerformanceId> getStoragePoolMap() {
        return storagePoolMap;
    }

    public Map<Long, PerformanceId> getVolumeMap() {
        return volumeMap;
    }

    public Map<Long, PerformanceId> getDatastoreMap() {
        return datastoreMap;
    }

    public Map<Long, PerformanceId> getHostMap() {
        return hostMap;
    }

    public Map<Long, PerformanceId> getVirtualMachineMap() {
        return virtualMachineMap;
    }

    public Map<Long, PerformanceId> getVirtualDiskMap() {
        return virtualDiskMap;
    }

    /**
     * Writes nothing at all for an empty map, so absent sections mean no entries.
     */
    private static void writeMap(PrintWriter out, Map<Long, PerformanceId> map, String name) {
        if (map.isEmpty()) return;

        out.append("#").append(name).append("\n");

        // Entries come out in HashMap order, not in insertion or id order.
        for (Map.Entry<Long, PerformanceId> entry : map.entrySet()) {
            out.append(String.valueOf(entry.getKey())).append(";");

            PerformanceId perfId = entry.getValue();

            // With a null device id the field stays empty. For server id 5 with no device id, the
            // line starts "5;;" and is followed by the encoded key.
            if (perfId.getDeviceId() != null) {
                out.append(String.valueOf(perfId.getDeviceId()));
            }

            // The key string passes through XMLUtil.encode before it is written, and a "\n" ends
            // the entry.
            out.append(";").append(XMLUtil.encode(perfId.getKeyString())).append("\n");
        }
    }
}
