package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Collector of one or more {@link XtremioVolume}s.
 * 
 */
public class XtremioVolumes extends NodeSet1<XtremioVolume, XtremioCluster, Long> {

    /**
     * Holds the volumes of one cluster; the third type argument is Long.
     */
    public XtremioVolumes(XtremioCluster parent) {
        super(parent);
    }
}
