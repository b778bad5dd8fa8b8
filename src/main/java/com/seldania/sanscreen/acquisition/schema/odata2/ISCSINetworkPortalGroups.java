/*
 * A NodeMap under Storage that keeps ISCSINetworkPortalGroup children keyed by name, tag and the
 * storage's key.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ISCSINetworkPortalGroups extends NodeMap<Storage, ISCSINetworkPortalGroup.ISCSIPortalGroupKey, ISCSINetworkPortalGroup> {

    ISCSINetworkPortalGroups(Storage parent) {
        super(parent);
    }
}
