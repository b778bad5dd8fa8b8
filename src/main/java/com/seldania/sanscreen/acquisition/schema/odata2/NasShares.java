package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * This class represents a collection of NasShare objects.
 *
 */
public class NasShares extends NodeMap<VirtualizationRoot, NasShare.NasShareKey, NasShare> {
    /**
     * NAS shares of one virtualization root, keyed by NasShareKey.
     */
    NasShares(VirtualizationRoot node) {
        super(node);
    }

}
