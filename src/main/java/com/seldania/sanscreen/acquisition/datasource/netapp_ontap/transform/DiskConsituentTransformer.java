/*
 * Builds the "disk:constituent" payload: one record per comparable constituent row, with node and
 * disk-name tags, op counts, per-kind latencies and busy percent. When the row UUID matches a disk
 * in the current inventory, the record also gets that disk's location, identity, ownership and
 * container tags, plus its rpm and sector fields.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDisk;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDisks;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

public class DiskConsituentTransformer extends OntapPerfTransformerBase {
	public static final String TOTAL_IOPS = "total_iops";

	public static DatalakePayload transformDiskConstituents(OntapIntegrationContext ctx) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "disk:constituent", ctx.ciTsMs);

		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "disk:constituent");
		// The inventory is read once per call, and each row looks it up by its UUID.
		ZapiDisks disks = ctx.currentMetrics.getDisks();

		for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "disk:constituent")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);
			if (rowCompare.hasNoCompare()) {
				continue;
			}

			String diskUid = currentRow.getUuid();

			// Node tags come from the node_name counter, and disk-name is the row name. Each
			// latency uses the op counter of its own kind as its base, for example
			// user_read_latency over user_reads. disk_busy uses the same disk_busy over
			// base_for_disk_busy percent that calculateAggrMetricsFromDisks takes as aggregate
			// utilization.
			OntapMeasurementRecord diskConstituentRecord = OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addNodeTagsByName(ctx, rowCompare.getValue("node_name"))
					.addTag("disk-name", currentRow.getName())

					.addField("user_reads", rate(rowCompare, "user_reads"))
					.addField("user_writes", rate(rowCompare, "user_writes"))
					.addField("cp_reads", rate(rowCompare, "cp_reads"))
					.addField(TOTAL_IOPS, rate(rowCompare, "total_transfers"))

					.addField("user_read_latency", latency(rowCompare, "user_read_latency", "user_reads"))
					.addField("user_write_latency", latency(rowCompare, "user_write_latency", "user_writes"))
					.addField("cp_read_latency", latency(rowCompare, "cp_read_latency", "cp_reads"))

					.addField("disk_busy", percent(rowCompare, "disk_busy", "base_for_disk_busy"))
					;

			// Constituents with no inventory entry keep only their performance fields. The boolean
			// failed flag becomes a tag through valOrEmpty.
			ZapiDisk disk = disks.get(diskUid);
			if (disk != null) {
				diskConstituentRecord
						.addTag("shelf", disk.getShelf())
						.addTag("shelf-bay", disk.getBay())
						.addTag("vendor", disk.getVendor())
						.addTag("model", disk.getModel())
						.addTag("serial-number", disk.getSerialNum())
						.addTag("is-failed", valOrEmpty(disk.getFailed()))
						.addTag("owner-node-name", disk.getOwnerNodeName())
						.addTag("container-type", disk.getContainerType())
						.addTag("effective-disk-type", disk.getEffectiveDiskType())
						.addTag("position", disk.getPosition())
						.addTag("aggregate-name", disk.getAggregateName())
						.addTag("raid-group-name", disk.getRaidGroupName())
						.addTag("storage-pool", disk.getStoragePool())

						.addField("rpm", disk.getRpm())

						.addField("bytes-per-sector", disk.getBytesPerSector())
						.addField("capacity-sectors", disk.getCapacitySectors());
			}
		}

		return payload;
	}
}
