/*
 * Keyed collection of DeviceGroup nodes belonging to a StorageRoot, indexed by DeviceGroupKey,
 * which is name plus storage management id.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * DeviceGroups schema element.
 * <p/>
 */
public class DeviceGroups extends NodeMap<StorageRoot, DeviceGroup.DeviceGroupKey, DeviceGroup> {
    DeviceGroups(StorageRoot parent) {
        super(parent);
    }
}
