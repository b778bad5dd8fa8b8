package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Map of a storage's volumes, keyed by volume key.
 *
 */
public class Volumes extends NodeMap<Storage, BaseVolume.VolumeKey, Volume> {

    /**
     * A storage's volumes keyed by BaseVolume.VolumeKey.
     */
    Volumes(Storage parent) {
        super(parent);
    }

    /**
     * Finds a volume only if its key equals one built from this storage's key and the given name.
     */
    public Volume findByName(String name) {
        return get(new BaseVolume.VolumeKey(getParent().getKey(), name));
    }
}
