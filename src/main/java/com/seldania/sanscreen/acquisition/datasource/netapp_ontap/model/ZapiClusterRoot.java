/*
 * Top of the model tree for one collection run, holding a package name, the set of ZapiCluster
 * nodes and an error aggregate. Clusters enter through createAndAddCluster or addCluster, and both
 * go through addUnique on the same set. getKeyString and getCluster both take the first cluster in
 * that set's iteration order, or treat the set as empty.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelRoot;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;

public class ZapiClusterRoot extends BaseModelRoot {

	private static final long serialVersionUID = -4117047848205574396L;

	@NodeAttribute
	final private String packageName;
	@NodeChild
	final private ZapiClusters zapiClusters;

	/**
	 * Created with 64 as its constructor argument and replaceable through setZapiErrors; unlike
	 * the other fields it is not marked as a node attribute or child.
	 */
	private AggregatedDataSourceErrorsException zapiErrors = new AggregatedDataSourceErrorsException(64);

	public ZapiClusterRoot(String packageName) {
		this.packageName = packageName;
		this.zapiClusters = new ZapiClusters(this);
	}

	@Override
	public String getKeyString() {
		// Example: packageName "p" with no clusters gives "p_", and with a first cluster keyed K
		// gives "p_K".
		return packageName + '_' + (zapiClusters.isEmpty() ? "" : zapiClusters.iterator().next().getKey1());
	}

	public ZapiCluster createAndAddCluster(String clusterUuid) {
		ZapiCluster cluster = new ZapiCluster(this, clusterUuid);
		zapiClusters.addUnique(cluster);
		return cluster;
	}

	public ZapiCluster addCluster(ZapiCluster cluster) {
		zapiClusters.addUnique(cluster);
		return cluster;
	}

	public ZapiClusters getClusters() {
		return zapiClusters;
	}

	public ZapiCluster getCluster() {
		return zapiClusters.isEmpty() ? null : zapiClusters.iterator().next();
	}

	public AggregatedDataSourceErrorsException getZapiErrors() {
		return zapiErrors;
	}

	public void setZapiErrors(AggregatedDataSourceErrorsException zapiErrors) {
		this.zapiErrors = zapiErrors;
	}
}
