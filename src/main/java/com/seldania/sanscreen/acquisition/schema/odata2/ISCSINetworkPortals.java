/*
 * A NodeMap owned by one portal group that holds its ISCSINetworkPortal entries keyed by IP and
 * group key; the group marshals its values as child elements.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ISCSINetworkPortals extends NodeMap<ISCSINetworkPortalGroup, ISCSINetworkPortal.ISCSINetworkPortalKey, ISCSINetworkPortal> {

    ISCSINetworkPortals(ISCSINetworkPortalGroup parent) {
        super(parent);
    }
}
