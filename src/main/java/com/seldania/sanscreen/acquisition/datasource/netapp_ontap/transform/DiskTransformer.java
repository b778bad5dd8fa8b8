/*
 * Turns the disk performance counter rows of the current collection into a Datalake payload of
 * measurement records, one per disk row that getRowCompare can pair with a row from the previous
 * collection. Counter fields come from the base class helpers rate, latency and percent applied to
 * that pair. Each latency is given the operation counter it belongs to, and disk_busy is given
 * base_for_disk_busy. Inventory data from ZapiDisks, looked up by the row's UUID, then adds shelf,
 * model, ownership and capacity details to the same record.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDisk;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDisks;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

/**
 * Bridges raw ZAPI disk objects to Datalake JSON format.
 */
@SuppressWarnings("java:S1192")
public class DiskTransformer extends OntapPerfTransformerBase {
	/**
	 * Field name under which the total_transfers rate is published; the counter and the field have
	 * different names.
	 */
	public static final String TOTAL_IOPS = "total_iops";

	public DiskTransformer() {
	}

	public static DatalakePayload transformDisks(OntapIntegrationContext ctx) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "disk", ctx.ciTsMs);
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "disk");
		ZapiDisks disks = ctx.currentMetrics.getDisks();
		for(ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "disk")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);
			// Rows without a usable previous sample produce no record at all, rather than a record
			// with empty fields.
			if(rowCompare.hasNoCompare()) {
				continue;
			}				

			// The UUID is both the disk-uid tag and the key into the inventory map, which is how
			// counter rows and inventory are joined.
			String diskUid = currentRow.getUuid();
			// Node tags are resolved from the counter row's node_name value, independent of the
			// inventory lookup below.
			OntapMeasurementRecord diskRecord = OntapMeasurementRecord.newMeasurementRecord(ctx,payload)
					.addNodeTagsByName(ctx,rowCompare.getValue("node_name"))
					.addTag("disk-name",currentRow.getName())
					.addTag("disk-uid", diskUid)
					.addField("user_reads",rate(rowCompare,"user_reads"))
					.addField("user_writes",rate(rowCompare,"user_writes"))
					.addField("cp_reads",rate(rowCompare,"cp_reads"))
					.addField(TOTAL_IOPS,rate(rowCompare,"total_transfers"))
					.addField("user_read_latency",latency(rowCompare,"user_read_latency","user_reads"))
					.addField("user_write_latency",latency(rowCompare,"user_write_latency","user_writes"))
					.addField("cp_read_latency",latency(rowCompare,"cp_read_latency","cp_reads"))
					.addField("disk_busy",percent(rowCompare,"disk_busy","base_for_disk_busy"))
					;

			// When the inventory has no disk for this UUID, the record keeps only the
			// counter-based tags and fields added above.
			ZapiDisk disk = disks.get(diskUid);
			if(disk != null) {
				// These calls extend the same record built above; rpm, bytes-per-sector and
				// capacity-sectors are fields, and the other attributes are tags.
				diskRecord
				.addTag("shelf", disk.getShelf())
				.addTag("shelf-bay", disk.getBay())
				.addTag("vendor", disk.getVendor())
				.addTag("model", disk.getModel())
				.addTag("serial-number",disk.getSerialNum())
				.addTag("is-failed",valOrEmpty(disk.getFailed()))
				.addTag("owner-node-name",disk.getOwnerNodeName())
				.addTag("container-type",disk.getContainerType())
				.addTag("effective-disk-type",disk.getEffectiveDiskType())
				.addTag("position",disk.getPosition())
				.addTag("aggregate-name", disk.getAggregateName())
				.addTag("raid-group-name", disk.getRaidGroupName())
				.addTag("storage-pool",disk.getStoragePool())
				.addField("rpm",disk.getRpm())
				.addField("bytes-per-sector",disk.getBytesPerSector())
				.addField("capacity-sectors",disk.getCapacitySectors())
				;
			}
		}
		return payload;
	}
}
