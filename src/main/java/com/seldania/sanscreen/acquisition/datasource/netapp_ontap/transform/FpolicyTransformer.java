/*
 * Builds the data-lake payload for the fpolicy performance object from the current and previous
 * samples in the context. It writes one record per row that has a comparison. Each record is
 * tagged with the SVM found by the row's instance name and carries parsed counters, a latency and
 * two rates. A row whose counters fail number parsing is logged and skipped instead of ending the
 * whole transform.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;

public class FpolicyTransformer extends OntapPerfTransformerBase {

	private static final Logger logger = Logger.getLogger(FpolicyTransformer.class);

	public static DatalakePayload transformFpolicies(OntapIntegrationContext ctx) {

		String objectName = "fpolicy";

		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), objectName, ctx.ciTsMs);

		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, objectName);

		for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, objectName)) {

			RowCompare rowCompare = getRowCompare(currentRow, previousRows);

			if (rowCompare.hasNoCompare())
				continue;

			// The fpolicy instance name is used as is as the SVM name for the tag lookup.
			String svmName = currentRow.getName();

			// Only NumberFormatException is caught, whether from the two Long.parseLong calls or
			// from any helper that throws it. The row is logged and the loop goes on, so one bad
			// counter drops only its own row.
			try {

				OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
						.addSvmTagsByName(ctx, svmName)
						.addField("max_request_latency", Long.parseLong(rowCompare.getValue("max_request_latency")))
						.addField("outstanding_requests", Long.parseLong(rowCompare.getValue("outstanding_requests")))
						.addField("request_latency", latency(rowCompare, "request_latency", "request_latency_base"))
						.addField("requests_dispatched_rate", rate(rowCompare, "requests_dispatched_rate"))
						.addField("requests_received_rate", rate(rowCompare, "requests_received_rate"));

			} catch (NumberFormatException ex) {
				logger.warn(String.format("Ignored fpolicy %s due to : %s", svmName, ExceptionUtils.getStackTrace(ex)));
			}
		}

		return payload;

	}
}
