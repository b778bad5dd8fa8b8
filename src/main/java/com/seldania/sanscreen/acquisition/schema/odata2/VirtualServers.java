/*
 * Typed NodeMap holding VirtualServer nodes under their VirtualServer.Key, owned by a
 * virtualization root.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class VirtualServers extends NodeMap<VirtualizationRoot, VirtualServer.Key, VirtualServer> {

    VirtualServers(VirtualizationRoot parent) {
        super(parent);
    }
}
