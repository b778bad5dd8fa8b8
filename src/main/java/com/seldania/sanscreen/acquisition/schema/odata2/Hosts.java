package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Hosts of one VirtualizationRoot, keyed by the ips string each host was built with.
 */
public class Hosts extends NodeMap<VirtualizationRoot,Host.HostKey, Host> {

    protected Hosts(VirtualizationRoot parent) {
        super(parent);
    }

}
