/*
 * Builds lif measurement records from paired current and previous performance rows, skipping rows
 * with no comparison. Each record is tagged with node, SVM, vserver_id and LIF name, and carries
 * received, sent and total throughput, error and packet rates. The SVM and LIF names form the key
 * into the current LIF inventory, which adds address, status, placement, protocol and service tags
 * when an entry matches.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLif;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLifs;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiXmlNode;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

public class LifTransformer extends OntapPerfTransformerBase {

	/**
	 * These constants hold the same strings as the literal tag and field names used in
	 * transformLifs, so a rename must change both.
	 */
	public static final String LIF_NAME = "lif_name";
	public static final String TOTAL_THROUGHPUT = "total_throughput";
	public static final String RECV_THROUGHPUT = "recv_throughput";
	public static final String SENT_THROUGHPUT = "sent_throughput";

	public static DatalakePayload transformLifs(OntapIntegrationContext ctx) {

		String objectName = "lif";

		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), objectName, ctx.ciTsMs);

		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, objectName);

		// LIF inventory from the current snapshot, looked up once per row by SVM and LIF name.
		ZapiLifs zapiLifs = ctx.currentMetrics.getLifs();

		for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, objectName)) {

			RowCompare rowCompare = getRowCompare(currentRow, previousRows);

			if (rowCompare.hasNoCompare())
				continue;

			String lifName = currentRow.getName();

			// lif lookup key is built from the vserver name and the lif name
			String svmName = rowCompare.getValue("vserver_name");

			// Throughput fields are renamed from their counters: recv_data becomes
			// recv_throughput, sent_data becomes sent_throughput and total_data becomes
			// total_throughput. Error and packet counters keep their names.
			OntapMeasurementRecord record = OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addNodeTagsByName(ctx, rowCompare.getValue("node_name"))
					.addSvmTagsByName(ctx, svmName)
					.addTag("vserver_id", rowCompare.getValue("vserver_id"))
					.addTag("lif_name", lifName)
					.addField("recv_throughput", rate(rowCompare, "recv_data"))
					.addField("recv_errors", rate(rowCompare, "recv_errors"))
					.addField("recv_packet", rate(rowCompare, "recv_packet"))
					.addField("sent_throughput", rate(rowCompare, "sent_data"))
					.addField("sent_errors", rate(rowCompare, "sent_errors"))
					.addField("sent_packet", rate(rowCompare, "sent_packet"))
					.addField("total_throughput", rate(rowCompare, "total_data"))
					.addField("total_errors", rate(rowCompare, "total_errors"))
					.addField("total_packet", rate(rowCompare, "total_packet"));

			// Adding lif properties
			String lifKey = ZapiXmlNode.buildKey(svmName, lifName);
			// The SVM name in the key is the same vserver_name value used for the SVM tags above,
			// tying both lookups to one SVM.
			ZapiLif zapiLif = zapiLifs.get(lifKey);

			// With no inventory match, the record keeps only its performance fields and the node,
			// SVM, vserver_id and LIF name tags.
			if (zapiLif != null) {

				record
						.addTag("lif-uuid", zapiLif.getLifUuid())
						.addTag("address", zapiLif.getIpAddress())
						.addTag("administrative-status", zapiLif.getAdminStatus())
						.addTag("comment", zapiLif.getComment())
						.addTag("current-node", zapiLif.getCurrentNode())
						.addTag("current-port", zapiLif.getCurrentPort())
						.addTag("data-protocols", zapiLif.getDataProtocolList())
						.addTag("dns-domain-name", zapiLif.getDnsDomainName())
						.addTag("home-node", zapiLif.getHomeNode())
						.addTag("home-port", zapiLif.getHomePort())
						.addTag("netmask", zapiLif.getNetmask())
						.addTag("operational-status", zapiLif.getOperStatus())
						.addTag("role", zapiLif.getRole())
						.addTag("service-names", zapiLif.getServiceNameList());

			}

		}

		return payload;

	}

}
