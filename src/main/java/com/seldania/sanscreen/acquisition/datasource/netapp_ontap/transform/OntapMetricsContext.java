/*
 * Carries everything one performance transform pass needs: the current and previous cluster
 * snapshots, the inventory foundation summary, per-run flags and one sample set per object
 * category. Transformers read counters from the two snapshots and correlate them through
 * foundationSummary. They write results into the public sample sets, which all share the storage
 * key taken from the summary. The nodeMetrics map is the one piece of mutable shared state, and
 * getNodeMetrics fills it on demand.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapFoundationSummaryData;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.framework.datasource.BasePollingPackage;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerDiskSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerInternalVolumeSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerQtreeSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageNodeSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStoragePoolSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageVirtualMachineSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVolumeSampleSet;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;

import java.util.HashMap;
import java.util.Map;

public final class OntapMetricsContext {

	final BasePollingPackage acqPackage;
	final String clusterUuid;
	final String clusterName;
	final Storage.StorageKey storageKey;
	/**
	 * The later snapshot; its counters are diffed against previousMetrics to derive rates.
	 */
	final ZapiCluster currentMetrics;
	final ZapiCluster previousMetrics;
	final NetAppOntapFoundationSummaryData foundationSummary;
	final Map<String, Double> previousNodeOptimalUtilizations;
	/**
	 * Filled on demand by getNodeMetrics rather than in the constructor.
	 */
	final Map<String, OntapNodeTransformer.NodeMetrics> nodeMetrics = new HashMap<>();
	final long ciTsMs;
	/**
	 * Selects the legacy simulator capacity path in the LUN transformer.
	 */
	final boolean isSimLegacy;
	/**
	 * Gates the CSV debug work: when it is off, the transformers get a null debug table.
	 */
	final boolean isDebugCsv;

	public final ServerStorageSampleSet storageSamples;
	public final ServerDiskSampleSet diskSamples;
	public final ServerStoragePoolSampleSet storagePoolSamples;
	/**
	 * A separate set of the same type as storagePoolSamples, so native pool values are kept apart
	 * from the others.
	 */
	public final ServerStoragePoolSampleSet nativeStoragePoolSamples;
	public final ServerInternalVolumeSampleSet intVolSamples;
	public final ServerStorageVirtualMachineSampleSet svmSamples;
	public final ServerQtreeSampleSet qtreeSamples;
	public final ServerVolumeSampleSet volumeSamples;
	public final ServerStorageNodeSampleSet nodeSamples;

	/**
	 * currentMetrics and foundationSummary are dereferenced at once, so neither may be null.
	 * previousMetrics is only stored here.
	 */
	public OntapMetricsContext(
			BasePollingPackage acqPackage,
			ZapiCluster currentMetrics,
			ZapiCluster previousMetrics,
			NetAppOntapFoundationSummaryData foundationSummary,
			Map<String, Double> previousNodeOptimalUtilizations,
			long ciTsMs,
			boolean isSimLegacy,
			boolean isDebugCsv) {

		this.acqPackage = acqPackage;
		this.clusterUuid = currentMetrics.getUuid();
		this.clusterName = foundationSummary.getSummCluster().getName();
		this.currentMetrics = currentMetrics;
		this.previousMetrics = previousMetrics;
		this.foundationSummary = foundationSummary;
		this.previousNodeOptimalUtilizations = previousNodeOptimalUtilizations;

		// Every sample set is created with this key, which ties all samples of the pass to the
		// same storage.
		this.storageKey = foundationSummary.getStorageKey();
		this.diskSamples = new ServerDiskSampleSet(storageKey);
		this.storagePoolSamples = new ServerStoragePoolSampleSet(storageKey);
		this.nativeStoragePoolSamples = new ServerStoragePoolSampleSet(storageKey);
		this.intVolSamples = new ServerInternalVolumeSampleSet(storageKey);
		this.svmSamples = new ServerStorageVirtualMachineSampleSet(storageKey);
		this.storageSamples = new ServerStorageSampleSet(storageKey);
		this.qtreeSamples = new ServerQtreeSampleSet(storageKey);
		this.volumeSamples = new ServerVolumeSampleSet(storageKey);
		this.nodeSamples = new ServerStorageNodeSampleSet(storageKey);

		this.ciTsMs = ciTsMs;
		this.isSimLegacy = isSimLegacy;
		this.isDebugCsv = isDebugCsv;
	}

	public BasePollingPackage getAcqPackage() {
		return acqPackage;
	}

	public long getCiTsMs() {
		return ciTsMs;
	}

	public boolean isSimLegacy() {
		return isSimLegacy;
	}

	/**
	 * Creates an empty NodeMetrics the first time a name is requested and returns that same
	 * instance afterwards, so values added by different callers for one node collect in one
	 * object. A null name works as an ordinary key in the HashMap.
	 */
	OntapNodeTransformer.NodeMetrics getNodeMetrics(String nodeName) {
		if (!nodeMetrics.containsKey(nodeName)) {
			nodeMetrics.put(nodeName, new OntapNodeTransformer.NodeMetrics());
		}
		return nodeMetrics.get(nodeName);
	}
}
