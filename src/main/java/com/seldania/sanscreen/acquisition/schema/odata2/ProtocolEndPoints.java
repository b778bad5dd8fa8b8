package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * A collection of ProtocolEndPoint objects.
 */
public class ProtocolEndPoints extends NodeMap<Storage, ProtocolEndPoint.ProtocolEndPointKey, ProtocolEndPoint> {
    /**
     * Construct a protocol endpoint list for the given storage.
     * @param parent Parent of this protocol endpoint list.
     */
    ProtocolEndPoints(Storage parent) {
        // Endpoints are unique by ProtocolEndPointKey, which is id, name and storageIP together.
        super(parent);
    }
}
