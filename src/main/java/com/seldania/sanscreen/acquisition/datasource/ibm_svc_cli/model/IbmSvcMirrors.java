package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcMirrors
        extends NodeMap<IbmSvcCluster, IbmSvcMirror.Key, IbmSvcMirror>
{

    // package-private constructor
    IbmSvcMirrors(IbmSvcCluster parent) 
    {
        super(parent);
    }

    /**
     * Add a new IbmSvcMirror to this group.
     *
     * @param newIbmSvcMirror
     * @return true if the IbmSvcMirror was added, false if one with the same Key was already there.
     */
    @Override
    public boolean add(IbmSvcMirror newIbmSvcMirror)
    {
        // put returns the earlier entry for this key, so a non-null result means Key.equals found
        // a duplicate.
        return this.put(newIbmSvcMirror.getKey(), newIbmSvcMirror) == null;
    }
}
