/*
 * Holds a Storage's StorageNode children keyed by StorageNodeKey; every behaviour comes from
 * NodeMap.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class StorageNodes extends NodeMap<Storage, StorageNode.StorageNodeKey, StorageNode>
{
    StorageNodes(final Storage parent)
    {
        super(parent);
    }
}
