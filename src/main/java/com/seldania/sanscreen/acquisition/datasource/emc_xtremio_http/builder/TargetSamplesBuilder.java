/*
 * Builds one target sample for each target that the client returns for the cluster, limited to the
 * FC target ids in the context summary. Each sample is keyed by the target id as a string. It gets
 * its controller id and name from "node-id", the shared sample time, accumulated read and write
 * counts and sizes, and FC link error counters, each as a Numeric.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.XtremioStorageContext;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioTargetSample;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioTargetSampleSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;

public class TargetSamplesBuilder {

	public static XtremioTargetSampleSet build(final XtremioClient client, final XtremioStorageContext context,
			final long sampleTimeMs) throws DataSourceErrorException {

		XtremioTargetSampleSet targetSamples = new XtremioTargetSampleSet(context.getKey().toString());
		Long clusterId = context.getSummary().getClusterId();
		// Passing the FC target ids limits the query to those targets.
		XtremioObjects targets =
				new XtremioObjects(clusterId, XtremioType.TARGETS, client, context.getSummary().getFcTargetIds());
		for (XtremioObject targetJson : targets) {
			// The key is the decimal string of the target id, for example 12 becomes "12".
			XtremioTargetSample targetSample = targetSamples.getCreateSample(Long.toString(targetJson.getId()));

			// The controller id is read at position 2 of "node-id" and the controller name at
			// position 1.
			targetSample.setControllerId(targetJson.getLongAt("node-id", 2, null));
			targetSample.setControllerName(targetJson.getStringAt("node-id", 1, null));
			// Every sample from this call carries the same caller-given time, not a time from the
			// JSON.
			targetSample.setSampleTimeMs(sampleTimeMs);
			// Counters are read as strings and converted by Numeric.valueOf.
			targetSample.setAccNumRead(Numeric.valueOf(targetJson.getString("acc-num-of-rd")));
			targetSample.setAccNumWrite(Numeric.valueOf(targetJson.getString("acc-num-of-wr")));
			targetSample.setAccNumUnalignedRead(Numeric.valueOf(targetJson.getString("acc-num-of-unaligned-rd")));
			targetSample.setAccNumUnalignedWrite(Numeric.valueOf(targetJson.getString("acc-num-of-unaligned-wr")));
			targetSample.setAccSizeReadKb(Numeric.valueOf(targetJson.getString("acc-size-of-rd")));
			targetSample.setAccSizeWriteKb(Numeric.valueOf(targetJson.getString("acc-size-of-wr")));
			targetSample.setFcInvalidCrcCount(Numeric.valueOf(targetJson.getString("fc-invalid-crc-count")));
			targetSample.setFcLinkFailureCount(Numeric.valueOf(targetJson.getString("fc-link-failure-count")));
			targetSample.setFcLossOfSignalCount(Numeric.valueOf(targetJson.getString("fc-loss-of-signal-count")));
			targetSample.setFcLossOfSyncCount(Numeric.valueOf(targetJson.getString("fc-loss-of-sync-count")));
			targetSample.setFcPrimSeqProtErrCount(Numeric.valueOf(targetJson.getString("fc-prim-seq-prot-err-count")));
		}

		return targetSamples;
	}

}
