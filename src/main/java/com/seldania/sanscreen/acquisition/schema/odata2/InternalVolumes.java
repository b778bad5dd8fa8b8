/*
 * Map of one Storage's internal volumes keyed by InternalVolumeKey, so lookups go by volume id
 * alone.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class InternalVolumes extends NodeMap<Storage, InternalVolume.InternalVolumeKey, InternalVolume> {
    InternalVolumes(Storage parent) {
        super(parent);
    }
}
