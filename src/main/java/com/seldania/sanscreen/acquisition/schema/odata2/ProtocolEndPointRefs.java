package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * A collection of ProtocolEndPointRef objects.
 */
public class ProtocolEndPointRefs extends NodeMap<StorageSynchronization, ProtocolEndPointRef.ProtocolEndPointRefKey, ProtocolEndPointRef> {
    /**
     * Construct a protocol endpoint ref list for the given storage synchronization.
     * @param parent Parent of this protocol endpoint ref list.
     */
    ProtocolEndPointRefs(StorageSynchronization parent) {
        // Refs are unique by ProtocolEndPointRefKey, which includes the parent synchronization's
        // key.
        super(parent);
    }
}
