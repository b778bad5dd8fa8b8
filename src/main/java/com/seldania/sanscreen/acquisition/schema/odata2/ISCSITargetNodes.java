/*
 * Map of target iSCSI nodes under one Storage, keyed by ISCSINode.ISCSINodeKey.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ISCSITargetNodes extends NodeMap<Storage, ISCSINode.ISCSINodeKey, ISCSITargetNode> {
    ISCSITargetNodes(Storage parent) {
        super(parent);
    }
}
