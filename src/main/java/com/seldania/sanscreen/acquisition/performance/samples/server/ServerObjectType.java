/*
 * Lists the server object kinds, tying each to a device category, a string name and a
 * case-sensitivity flag; lookupByName maps a string name back to its constant.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.samples.DeviceType;

public enum ServerObjectType {

    PORT (DeviceType.SWITCH, "port", false),

    STORAGE (DeviceType.STORAGE, "storage", true),
    DISK (DeviceType.STORAGE, "disk", true),
    INTERNAL_VOLUME (DeviceType.STORAGE, "internalVolume", false),
    STORAGE_NODE (DeviceType.STORAGE, "storageNode", false),
    /**
     * lookupByName("storagePool") resolves here, because the string name differs from the constant
     * identifier.
     */
    STORAGE_POOL_DISK (DeviceType.STORAGE, "storagePool", false),
    STORAGE_VIRTUAL_MACHINE(DeviceType.STORAGE, "storageVirtualMachine", false),
    VOLUME (DeviceType.STORAGE, "volume", false),
    QTREE (DeviceType.STORAGE, "qtree", false),

    DATASTORE (DeviceType.VIRTUALIZATION, "dataStore", false),
    HYPERVISOR (DeviceType.VIRTUALIZATION, "hypervisor", true),
    VIRTUAL_DISK (DeviceType.VIRTUALIZATION, "virtualDisk", false),
    VIRTUAL_MACHINE (DeviceType.VIRTUALIZATION, "virtualMachine", false);

    private final DeviceType deviceType;
    /**
     * This is separate from Enum.name(): it holds the string that lookupByName matches, not the
     * constant identifier.
     */
    private final String name;
    private final boolean caseInsensitive;

    private ServerObjectType(DeviceType deviceType, String name, boolean caseInsensitive) {
        this.deviceType = deviceType;
        this.name = name;
        this.caseInsensitive = caseInsensitive;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getName() {
        return name;
    }

    public boolean isCaseInsensitive() {
        return caseInsensitive;
    }

    /**
     * Scans values() in order and returns the first exact, case-sensitive match, without
     * consulting caseInsensitive. A null or unmatched name returns null: "Volume" gives null,
     * while "volume" gives VOLUME.
     */
    public static ServerObjectType lookupByName(String targetName) {
        for (ServerObjectType objectType : ServerObjectType.values()) {
            if (objectType.getName().equals(targetName)) {
                return objectType;
            }
        }
        return null;
    }
}
