/*
 * Holds a host's iSCSI nodes in a NodeMap indexed by each node's key; add stores the node through
 * put and returns true only when put gives back null.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcHostIscsiNodes extends NodeMap<IbmSvcHost, IbmSvcHostIscsiNode.Key, IbmSvcHostIscsiNode> {

    IbmSvcHostIscsiNodes(IbmSvcHost parent) {
        super(parent);
    }

    @Override
    public boolean add(IbmSvcHostIscsiNode ibmSvcHostIscsiNode) {
        return put(ibmSvcHostIscsiNode.getKey(), ibmSvcHostIscsiNode) == null;
    }
}
