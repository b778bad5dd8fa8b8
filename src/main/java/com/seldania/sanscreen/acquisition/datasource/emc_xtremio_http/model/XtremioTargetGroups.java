/*
 * Keyed collection of XtremioTargetGroup nodes under one cluster, using Long keys; all of its
 * behavior comes from NodeSet1.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class XtremioTargetGroups extends NodeSet1<XtremioTargetGroup, XtremioCluster, Long> {

    public XtremioTargetGroups(XtremioCluster parent) {
        super(parent);
    }
}
