/*
 * Turns the ONTAP "lun" performance counters of two collection passes into one datalake payload of
 * per-LUN records. For each current row that getRowCompare can pair with the previous pass, it
 * tags the record with node, SVM and LUN path, and adds rate fields for throughput, IOPS and error
 * counters plus latency fields scaled by ONTAP version. When the LUN inventory has an entry under
 * the row's UUID, it then adds configuration tags and size fields. Rows for which hasNoCompare
 * holds yield no record.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLun;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLuns;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;

public class LunTransformer extends OntapPerfTransformerBase {

	/**
	 * Tag key carrying the performance row's name; it is separate from the inventory "path" tag
	 * added further down.
	 */
	public static final String LUN_PATH = "lun_path";

	/**
	 * Field keys for the aggregate metrics and the read/write throughput; all other fields in the
	 * record use inline literal keys.
	 */
	public static final String TOTAL_IOPS = "total_iops";
	public static final String TOTAL_LATENCY = "total_latency";
	public static final String TOTAL_THROUGHPUT = "total_throughput";
	public static final String READ_THROUGHPUT = "read_throughput";
	public static final String WRITE_THROUGHPUT = "write_throughput";

	public static DatalakePayload transformLuns(OntapIntegrationContext ctx) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "lun", ctx.ciTsMs);
		// Read once before the loop and searched by getRowCompare for each current row, so every
		// record compares the same two passes.
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "lun");
		ZapiLuns luns = ctx.currentMetrics.getLuns();

		for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "lun")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);
			// A skipped row is dropped whole, inventory tags included, even when its LUN exists in
			// luns.
			if (rowCompare.hasNoCompare()) continue;

			// The UUID only keys the inventory lookup below, while the name becomes the LUN_PATH
			// tag.
			String lunUuid = currentRow.getUuid();
			String lunName = currentRow.getName();

			// Latency unit scale depends on the ONTAP version
			Numeric numeric = ctx.currentMetrics.lessThan("9.7") ? Numeric.ONE : ONE_ONE_THOUSANDTH;

			// Each latency counter is passed with the operation counter it is paired with, for
			// example avg_read_latency with read_ops, and all four use the same version scale.
			Numeric avgReadLatency = latency(rowCompare, numeric, "avg_read_latency", "read_ops");
			Numeric avgWriteLatency = latency(rowCompare, numeric, "avg_write_latency", "write_ops");
			Numeric avgXcopyLatency = latency(rowCompare, numeric, "avg_xcopy_latency", "xcopy_reqs");
			Numeric totalLatency = latency(rowCompare, numeric, "avg_latency", "total_ops");

			OntapMeasurementRecord lunRecord =
					OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
							.addNodeTagsByName(ctx, rowCompare.getValue("node_name"))
							.addSvmTagsByName(ctx, rowCompare.getValue("vserver_name"))
							.addTag(LUN_PATH, lunName)

							// Throughput
							.addField(READ_THROUGHPUT, rate(rowCompare, "read_data"))
							.addField(WRITE_THROUGHPUT, rate(rowCompare, "write_data"))
							.addField(TOTAL_THROUGHPUT, rate(rowCompare, "total_data"))
							.addField("remote_bytes", rate(rowCompare, "remote_bytes"))

							// IOPS
							.addField("read_ops", rate(rowCompare, "read_ops"))
							.addField("write_ops", rate(rowCompare, "write_ops"))
							.addField(TOTAL_IOPS, rate(rowCompare, "total_ops"))
							.addField("remote_ops", rate(rowCompare, "remote_ops"))
							.addField("xcopy_reqs", rate(rowCompare, "xcopy_reqs"))
							.addField("writesame_reqs", rate(rowCompare, "writesame_reqs"))
							.addField("writesame_unmap_reqs", rate(rowCompare, "writesame_unmap_reqs"))
							.addField("caw_reqs", rate(rowCompare, "caw_reqs"))
							.addField("unmap_reqs", rate(rowCompare, "unmap_reqs"))

							// Errors
							.addField("enospc", rate(rowCompare, "enospc"))
							.addField("queue_full", rate(rowCompare, "queue_full"))

							// Latency
							.addField("avg_read_latency", avgReadLatency)
							.addField("avg_write_latency", avgWriteLatency)
							.addField("avg_xcopy_latency", avgXcopyLatency)
							.addField(TOTAL_LATENCY, totalLatency)

							.addField("read_partial_blocks", rate(rowCompare, "read_partial_blocks"))
							.addField("write_partial_blocks", rate(rowCompare, "write_partial_blocks"));

			ZapiLun lun = luns.get(lunUuid);
			// A LUN missing from the inventory still keeps its performance record, and only the
			// tags and size fields below are left out. Block size, space reservation and mapped go
			// through valOrEmpty, while the other values are passed as returned.
			if (lun != null) {
				lunRecord
						.addTag("alignment", lun.getAlignment())
						.addTag("block-size", valOrEmpty(lun.getBlockSize()))
						.addTag("comment", lun.getComment())
						.addTag("is-space-reservation-enabled", valOrEmpty(lun.getSpaceReservationEnabled()))
						.addTag("mapped", valOrEmpty(lun.getMapped()))
						.addTag("multiprotocol-type", lun.getMultiprotocolType())
						.addTag("path", lun.getPath())
						.addTag("qtree", lun.getQTree())
						.addTag("serial-number", lun.getSerialNumber())
						.addTag("state", lun.getState())
						.addTag("volume", lun.getVolumeName())
						.addField("size", lun.getSize())
						.addField("size-used", lun.getSizeUsed());
			}
		}

		return payload;
	}
}
