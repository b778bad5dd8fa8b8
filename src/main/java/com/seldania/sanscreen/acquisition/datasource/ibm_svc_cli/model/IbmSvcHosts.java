/*
 * Holds the hosts of a cluster in a NodeMap keyed by each host's key; add reports true only when
 * put returns null.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcHosts extends NodeMap<IbmSvcCluster, IbmSvcHost.Key, IbmSvcHost> {

    IbmSvcHosts(IbmSvcCluster parentIbmSvcCluster) {
        super(parentIbmSvcCluster);
    }

    @Override
    public boolean add(IbmSvcHost ibmSvcHost) {
        return put(ibmSvcHost.getKey(), ibmSvcHost) == null;
    }
}
