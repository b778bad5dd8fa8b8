/*
 * Thirteen public lists of ApiKeyMapping, one per object type. Each list can also be read through
 * a getter that returns that same list. Any list is null until set, and the getters neither copy
 * it nor replace null with an empty list, so callers check before iterating.
 */
package com.soltevo.ci.sharedclients.ingest.v2.model;

import java.util.List;

/**
 * ID map of a finished ingest task: per object type, the server IDs given to the reported keys.
 */
public class ApiIdMapResponse {
    /**
     * The port mappings; like every list here it is null unless set, so check it before looping.
     */
    public List<ApiKeyMapping> portKeyMappings;
    public List<ApiKeyMapping> storageKeyMappings;
    public List<ApiKeyMapping> diskKeyMappings;
    public List<ApiKeyMapping> internalVolumeKeyMappings;
    public List<ApiKeyMapping> storageNodeKeyMappings;
    public List<ApiKeyMapping> storagePoolKeyMappings;
    public List<ApiKeyMapping> storageVirtualMachineKeyMappings;
    public List<ApiKeyMapping> volumeKeyMappings;
    public List<ApiKeyMapping> qTreeKeyMappings;
    public List<ApiKeyMapping> dataStoreKeyMappings;
    public List<ApiKeyMapping> hostKeyMappings;
    public List<ApiKeyMapping> virtualDiskKeyMappings;
    public List<ApiKeyMapping> virtualMachineKeyMappings;

    /**
     * Returns the field itself, not a copy; changes made through the returned list are seen by
     * every reader of this response.
     */
    public List<ApiKeyMapping> getPortKeyMappings() {
        return portKeyMappings;
    }

    public List<ApiKeyMapping> getStorageKeyMappings() {
        return storageKeyMappings;
    }

    public List<ApiKeyMapping> getDiskKeyMappings() {
        return diskKeyMappings;
    }

    public List<ApiKeyMapping> getInternalVolumeKeyMappings() {
        return internalVolumeKeyMappings;
    }

    public List<ApiKeyMapping> getStorageNodeKeyMappings() {
        return storageNodeKeyMappings;
    }

    public List<ApiKeyMapping> getStoragePoolKeyMappings() {
        return storagePoolKeyMappings;
    }

    public List<ApiKeyMapping> getStorageVirtualMachineKeyMappings() {
        return storageVirtualMachineKeyMappings;
    }

    public List<ApiKeyMapping> getVolumeKeyMappings() {
        return volumeKeyMappings;
    }

    /**
     * Spelled with a lowercase q, so the property name derived from the getter is
     * qTreeKeyMappings, the same as the field.
     */
    public List<ApiKeyMapping> getqTreeKeyMappings() {
        return qTreeKeyMappings;
    }

    public List<ApiKeyMapping> getDataStoreKeyMappings() {
        return dataStoreKeyMappings;
    }

    public List<ApiKeyMapping> getHostKeyMappings() {
        return hostKeyMappings;
    }

    public List<ApiKeyMapping> getVirtualDiskKeyMappings() {
        return virtualDiskKeyMappings;
    }

    public List<ApiKeyMapping> getVirtualMachineKeyMappings() {
        return virtualMachineKeyMappings;
    }
}
