package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Masks is a NodeMap of VolumeMask objects for easy lookup via key
 */
public class Masks extends NodeMap<Volume,VolumeMask.VolumeMaskKey,VolumeMask> {
    /**
     * Volume masks of one volume, keyed by VolumeMaskKey.
     */
    Masks(Volume volume) {
        super(volume);
    }
}
