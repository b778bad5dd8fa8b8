package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * This class represents a collection of NetworkPipePortWwns objects
 */
public class NetworkPipePortWWNs extends NodeMap<ProtocolEndPoint, NetworkPipePortWwn.NetworkPipePortWwnKey, NetworkPipePortWwn> {
    /**
     * Network pipe port WWNs of one protocol endpoint, keyed by NetworkPipePortWwnKey.
     */
    NetworkPipePortWWNs(ProtocolEndPoint protocolEndPoint) {
        super(protocolEndPoint);
    }

}
