/*
 * Holds one physical disk's spare chunklet entries in a NodeMap keyed by SpareChunkletKey, with
 * that disk as parent.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SpareLogicalDiskChunklets extends NodeMap<PhysicalDisk,SpareLogicalDiskChunklet.SpareChunkletKey,SpareLogicalDiskChunklet> {
    
    protected SpareLogicalDiskChunklets(PhysicalDisk parent) {
        super(parent);
    }
}
