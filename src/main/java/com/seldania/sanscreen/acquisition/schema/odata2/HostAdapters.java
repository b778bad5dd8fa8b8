/*
 * NodeMap owned by a Host that holds its HostAdapter nodes, keyed by HostAdapterKey.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class HostAdapters extends NodeMap<Host, HostAdapter.HostAdapterKey, HostAdapter>{
    HostAdapters(Host host) {
        super(host);
    }
}
