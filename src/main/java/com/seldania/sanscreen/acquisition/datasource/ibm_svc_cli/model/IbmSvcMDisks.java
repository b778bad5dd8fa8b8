/*
 * Holds the MDisks of one cluster keyed by MDisk key; add reports true only when put returns null,
 * so a second MDisk with an equal key yields false.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcMDisks extends NodeMap<IbmSvcCluster, IbmSvcMDisk.Key, IbmSvcMDisk> {

    IbmSvcMDisks(final IbmSvcCluster parentIbmSvcCluster) {
        super(parentIbmSvcCluster);
    }

    @Override
    public boolean add(final IbmSvcMDisk ibmSvcMDisk) {
        return put(ibmSvcMDisk.getKey(), ibmSvcMDisk) == null;
    }
}
