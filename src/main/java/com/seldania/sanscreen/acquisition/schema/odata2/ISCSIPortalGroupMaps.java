/*
 * A NodeMap owned by an ISCSINode that holds the node's links to target portal groups, keyed by
 * ISCSIPortalGroupMapKey.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ISCSIPortalGroupMaps extends NodeMap<ISCSINode, ISCSIPortalGroupMap.ISCSIPortalGroupMapKey, ISCSIPortalGroupMap> {

    ISCSIPortalGroupMaps(ISCSINode parent) {
        super(parent);
    }
}
