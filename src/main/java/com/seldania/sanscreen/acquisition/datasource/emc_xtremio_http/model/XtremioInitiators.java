/*
 * Holds the cluster's initiators, indexed by Long ids.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class XtremioInitiators extends NodeSet1<XtremioInitiator, XtremioCluster, Long> {

	public XtremioInitiators(XtremioCluster parent) {
		super(parent);
	}
}
