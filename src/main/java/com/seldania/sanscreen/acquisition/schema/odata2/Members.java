package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * This class represents a member collection in the SanScreen XML schema.
 */
public class Members extends NodeMap<Volume, BaseVolume.VolumeKey, VolumeMember>{

    /**
     * Member volumes of one meta volume, keyed by volume key.
     */
    Members(Volume volume) {
        super(volume);
    }
}
