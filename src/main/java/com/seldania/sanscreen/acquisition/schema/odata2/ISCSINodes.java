/*
 * A NodeMap under StorageRoot that holds ISCSIUnKnownNode entries keyed by lower-cased node name.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ISCSINodes extends NodeMap<StorageRoot, ISCSINode.ISCSINodeKey, ISCSIUnKnownNode> {

    ISCSINodes(StorageRoot parent) {
        super(parent);
    }
}
