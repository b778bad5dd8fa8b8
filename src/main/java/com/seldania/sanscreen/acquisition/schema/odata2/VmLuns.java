/*
 * Typed NodeMap holding VmLun nodes under their VmLun.Key, owned by a virtualization root.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class VmLuns extends NodeMap<VirtualizationRoot, VmLun.Key, VmLun> {

    VmLuns(VirtualizationRoot parent) {
        super(parent);
    }
}
