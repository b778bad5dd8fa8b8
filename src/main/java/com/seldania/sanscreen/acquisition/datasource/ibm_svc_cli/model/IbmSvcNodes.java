package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcNodes
        extends NodeMap<IbmSvcCluster, IbmSvcNode.Key, IbmSvcNode>
{

    // package-private constructor
    IbmSvcNodes(IbmSvcCluster parentIbmSvcCluster) 
    {
        super(parentIbmSvcCluster);
    }

    /**
     * Add a new IbmSvcNode to this group.
     *
     * @param ibmSvcNode - the IbmSvcNode to add
     *
     * @return true if new or false if an IbmSvcNode with the same IbmSvcNode.Key was already present
     */
    @Override
    public boolean add(IbmSvcNode ibmSvcNode)
    {
        // put returns the earlier entry for the key, so false means an equal IbmSvcNode.Key was
        // already present.
        return this.put(ibmSvcNode.getKey(), ibmSvcNode) == null;
    }
}
