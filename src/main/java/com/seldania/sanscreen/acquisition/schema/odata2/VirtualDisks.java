/*
 * A NodeMap of VirtualDisk nodes under a VirtualizationRoot, keyed by VirtualDiskKey.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class VirtualDisks extends NodeMap<VirtualizationRoot, VirtualDisk.VirtualDiskKey, VirtualDisk> {

    VirtualDisks(VirtualizationRoot parent) {
        super(parent);
    }
}
