package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * All host-to-share links of one VirtualizationRoot, keyed by host and share.
 */
public class HostToNasShares extends NodeMap<VirtualizationRoot, HostToNasShare.HostToNasShareKey, HostToNasShare> {

    HostToNasShares(VirtualizationRoot parent) {
        super(parent);
    }
}
