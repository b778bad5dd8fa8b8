/*
 * NodeMap owned by a HostAdapter that holds its HostPort nodes, keyed by Port.Key.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class HostPorts extends NodeMap<HostAdapter,Port.Key,HostPort> {

    HostPorts(HostAdapter hostAdapter) {
        super(hostAdapter);
    }

}
