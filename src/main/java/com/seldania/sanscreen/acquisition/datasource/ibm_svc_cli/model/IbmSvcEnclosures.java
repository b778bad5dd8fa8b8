/*
 * Keyed collection of a cluster's enclosures. add returns true only when put reports no earlier
 * enclosure under the same Key.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcEnclosures extends NodeMap<IbmSvcCluster, IbmSvcEnclosure.Key, IbmSvcEnclosure> {
    IbmSvcEnclosures(IbmSvcCluster parent) {
        super(parent);
    }


    @Override
    public boolean add(IbmSvcEnclosure ibmSvcEnclosure) {
        return put(ibmSvcEnclosure.getKey(), ibmSvcEnclosure) == null;
    }
}
