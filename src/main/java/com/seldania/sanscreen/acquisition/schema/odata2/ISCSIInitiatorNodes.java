/*
 * A NodeMap attached to a Host that holds ISCSIInitiatorNode children keyed by their lower-cased
 * ISCSINodeKey.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ISCSIInitiatorNodes extends NodeMap<Host, ISCSINode.ISCSINodeKey, ISCSIInitiatorNode> {

    ISCSIInitiatorNodes(Host parent) {
        super(parent);
    }
}
