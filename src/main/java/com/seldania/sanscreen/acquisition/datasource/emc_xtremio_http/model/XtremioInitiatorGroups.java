/*
 * Holds the cluster's initiator groups, indexed by Long ids.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class XtremioInitiatorGroups extends NodeSet1<XtremioInitiatorGroup, XtremioCluster, Long> {

	public XtremioInitiatorGroups(final XtremioCluster parent) {
		super(parent);
	}
}
