/*
 * Turns the current and previous fpolicy_server performance samples into one data-lake payload,
 * with one measurement record per server instance that has a comparison. Each current row is
 * paired with its previous row through getRowCompare, and rows that report hasNoCompare are
 * skipped. The instance name is split into the SVM and server address used as tags. Two counters
 * are parsed directly as longs, while latency and rates come from the inherited helpers.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

import org.apache.commons.lang3.StringUtils;

public class FpolicyServerTransformer extends OntapPerfTransformerBase {

	public static final String SERVER_ADDRESS = "server_address";
	public static final String FPOLICY_SERVER_NAME = "fpolicy_server_name";

	public static DatalakePayload transformFpolicyServers(OntapIntegrationContext ctx) {

		String objectName = "fpolicy_server";

		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), objectName, ctx.ciTsMs);

		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, objectName);

		for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, objectName)) {

			RowCompare rowCompare = getRowCompare(currentRow, previousRows);

			if (rowCompare.hasNoCompare())
				continue;

			// instance name has the form <svm>:<server address>
			String fpolicyServerName = currentRow.getName();
			String[] arr = StringUtils.split(fpolicyServerName, ':');
			String svmName = arr[0];
			String serverAddres = arr[1];

			// Long.parseLong throws NumberFormatException on a non-numeric counter. Nothing here
			// catches it, so it leaves the method and no payload is returned.
			OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addSvmTagsByName(ctx, svmName)
					.addTag(FPOLICY_SERVER_NAME, fpolicyServerName)
					.addTag(SERVER_ADDRESS, serverAddres)
					.addField("max_request_latency", Long.parseLong(rowCompare.getValue("max_request_latency")))
					.addField("outstanding_requests", Long.parseLong(rowCompare.getValue("outstanding_requests")))
					.addField("request_latency", latency(rowCompare, "request_latency", "request_latency_base"))
					.addField("request_sent_rate", rate(rowCompare, "request_sent_rate"))
					.addField("response_received_rate", rate(rowCompare, "response_received_rate"));

		}

		return payload;

	}

}
