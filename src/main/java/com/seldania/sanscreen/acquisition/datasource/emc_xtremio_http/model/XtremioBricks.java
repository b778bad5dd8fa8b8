/*
 * The collection type for a cluster's bricks, adding nothing to its NodeSet1 base.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class XtremioBricks extends NodeSet1<XtremioBrick, XtremioCluster, Long>
{

    public XtremioBricks(XtremioCluster parent)
    {
        super(parent);
    }

}
