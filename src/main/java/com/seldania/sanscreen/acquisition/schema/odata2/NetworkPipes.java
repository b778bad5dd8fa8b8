/*
 * Keyed collection of NetworkPipe nodes under a Storage parent, indexed by NetworkPipeKey. Its
 * constructor is package-private.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class NetworkPipes extends NodeMap<Storage, NetworkPipe.NetworkPipeKey, NetworkPipe>
{
    NetworkPipes(final Storage parent)
    {
        super(parent);
    }
}
