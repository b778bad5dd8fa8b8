package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * This class represents a map collection in the SanScreen XML schema.
 */
public class Maps extends NodeMap<Volume, VolumeMap.VolumeMapKey, VolumeMap>{

    /**
     * Volume maps of one volume, keyed by VolumeMapKey.
     */
    Maps(Volume volume) {
        super(volume);
    }
}
