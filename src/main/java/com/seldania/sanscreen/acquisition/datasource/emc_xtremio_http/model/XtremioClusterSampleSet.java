/*
 * Collects XtremioClusterSample instances for one device, identified by its key string. All
 * instances share one static metadata object that ties the storage element type for the cluster to
 * the sample class the set holds.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.performance.samples.DeviceType;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.performance.samples.SampleSet;

public class XtremioClusterSampleSet extends SampleSet<XtremioClusterSample> {

	/**
	 * The trailing braces create an anonymous subclass of ElementType, built once and shared by
	 * every set.
	 */
	private static final ElementType XTREMIO_CLUSTER_TYPE = new ElementType(DeviceType.STORAGE, "xtremioCluster", "xtremioClusterData") {};
	private static final SampleMetadata<XtremioClusterSample> XTREMIO_CLUSTER_SAMPLE_METADATA = new SampleMetadata<>(XTREMIO_CLUSTER_TYPE, XtremioClusterSample.class);

	public XtremioClusterSampleSet(final String deviceKeyString) {
		super(deviceKeyString, XTREMIO_CLUSTER_SAMPLE_METADATA);
	}
}
