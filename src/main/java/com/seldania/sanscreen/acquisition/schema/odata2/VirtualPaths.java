/*
 * Typed NodeMap holding VirtualPath nodes under their VirtualPath.Key, owned by a virtualization
 * root.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class VirtualPaths extends NodeMap<VirtualizationRoot, VirtualPath.Key, VirtualPath> {

    VirtualPaths(VirtualizationRoot parent) {
        super(parent);
    }
}
