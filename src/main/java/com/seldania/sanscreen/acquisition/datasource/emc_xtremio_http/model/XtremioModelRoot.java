/*
 * Serves as the top of the model for one cluster: it stores the cluster id, management host and
 * URL attributes, and at most one cluster child. createCluster builds a cluster node, and
 * setCluster attaches it; the two are separate steps.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.BaseModelRoot;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;

public class XtremioModelRoot extends BaseModelRoot {

	@NodeAttribute
	private final Long clusterId;
	@NodeAttribute
	private String xmsHost = null;
	@NodeAttribute
	private String xmsUrl = null;
	@NodeChild
	private XtremioCluster cluster = null;

	public XtremioModelRoot(final Long clusterId) {
		this.clusterId = clusterId;
	}

	/**
	 * clusterId must not be null, because unboxing it for Long.toString would throw; e.g. 7 gives
	 * "7".
	 */
	@Override
	public String getKeyString() {
		return Long.toString(clusterId);
	}

	public String getXmsHost() {
		return xmsHost;
	}

	public void setXmsHost(String xmsHost) {
		this.xmsHost = xmsHost;
	}

	public String getXmsUrl() {
		return xmsUrl;
	}

	public void setXmsUrl(String xmsUrl) {
		this.xmsUrl = xmsUrl;
	}

	public XtremioCluster getCluster() {
		return cluster;
	}

	public void setCluster(XtremioCluster cluster) {
		this.cluster = cluster;
	}

	/**
	 * Only builds the node and sets its id; pass the result to setCluster to make getCluster
	 * return it.
	 */
	public final XtremioCluster createCluster(long id) {
		XtremioCluster cluster = new XtremioCluster(this);
		cluster.setId(id);
		return cluster;
	}
}
