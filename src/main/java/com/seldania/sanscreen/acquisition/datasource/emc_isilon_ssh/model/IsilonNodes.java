package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Represents a mapping of all the nodes to an Isilon instance.
 */
public class IsilonNodes extends NodeMap<IsilonCluster, IsilonNode.IsilonNodeKey, IsilonNode> {

    IsilonNodes(IsilonCluster parent) {
        super(parent);
    }

    @Override
    public boolean add(IsilonNode node) {
        // Keyed by node id. Returns false when put reports an earlier node with the same id.
        return put(node.getKey(), node) == null;
    }
}
