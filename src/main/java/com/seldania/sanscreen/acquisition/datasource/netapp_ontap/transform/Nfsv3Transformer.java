/*
 * Converts the per-SVM NFSv3 performance rows (object nfsv3) of the current and previous passes
 * into a datalake payload with one record per row that getRowCompare can pair. The field set
 * matches Nfsv3NodeTransformer: NFSv3 operation and throughput rates, procedure counter rates, and
 * latencies each paired with an operation counter. Only the row key differs: the row name is used
 * as the SVM name for tagging, and no node tags are added.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

public class Nfsv3Transformer extends OntapPerfTransformerBase {

	public static DatalakePayload transformNfsv3s(OntapIntegrationContext ctx) {
		// The same "nfsv3" key names the payload and selects the rows of both passes, keeping the
		// payload label and its data in step.
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "nfsv3", ctx.ciTsMs);
		// Looked up once and reused by getRowCompare for every current row.
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "nfsv3");

		for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "nfsv3")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);
			// Rows for which hasNoCompare holds are skipped rather than emitted with empty fields,
			// so the payload may hold fewer records than there are rows.
			if (rowCompare.hasNoCompare()) continue;

			// Here the row name is the SVM name and goes to addSvmTagsByName; the row UUID is not
			// read.
			String svmName = currentRow.getName();
			// Every field key equals the counter it is built from. The three overall latency
			// fields are paired with nfsv3_ops, nfsv3_read_ops and nfsv3_write_ops, and each
			// per-procedure *_avg_latency is paired with that procedure's *_total counter;
			// read_total and write_total get rates but no latency of their own.
			OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addSvmTagsByName(ctx, svmName)

					.addField("nfsv3_ops", rate(rowCompare, "nfsv3_ops"))
					.addField("nfsv3_read_ops", rate(rowCompare, "nfsv3_read_ops"))
					.addField("nfsv3_write_ops", rate(rowCompare, "nfsv3_write_ops"))
					.addField("nfsv3_throughput", rate(rowCompare, "nfsv3_throughput"))
					.addField("nfsv3_read_throughput", rate(rowCompare, "nfsv3_read_throughput"))
					.addField("nfsv3_write_throughput", rate(rowCompare, "nfsv3_write_throughput"))
					.addField("latency", latency(rowCompare, "latency", "nfsv3_ops"))
					.addField("read_avg_latency", latency(rowCompare, "read_avg_latency", "nfsv3_read_ops"))
					.addField("write_avg_latency", latency(rowCompare, "write_avg_latency", "nfsv3_write_ops"))
					.addField("access_total", rate(rowCompare, "access_total"))
					.addField("commit_total", rate(rowCompare, "commit_total"))
					.addField("create_total", rate(rowCompare, "create_total"))
					.addField("fsinfo_total", rate(rowCompare, "fsinfo_total"))
					.addField("fsstat_total", rate(rowCompare, "fsstat_total"))
					.addField("getattr_total", rate(rowCompare, "getattr_total"))
					.addField("link_total", rate(rowCompare, "link_total"))
					.addField("lookup_total", rate(rowCompare, "lookup_total"))
					.addField("mkdir_total", rate(rowCompare, "mkdir_total"))
					.addField("mknod_total", rate(rowCompare, "mknod_total"))
					.addField("null_total", rate(rowCompare, "null_total"))
					.addField("pathconf_total", rate(rowCompare, "pathconf_total"))
					.addField("read_symlink_total", rate(rowCompare, "read_symlink_total"))
					.addField("read_total", rate(rowCompare, "read_total"))
					.addField("readdir_total", rate(rowCompare, "readdir_total"))
					.addField("readdirplus_total", rate(rowCompare, "readdirplus_total"))
					.addField("remove_total", rate(rowCompare, "remove_total"))
					.addField("rename_total", rate(rowCompare, "rename_total"))
					.addField("rmdir_total", rate(rowCompare, "rmdir_total"))
					.addField("setattr_total", rate(rowCompare, "setattr_total"))
					.addField("symlink_total", rate(rowCompare, "symlink_total"))
					.addField("write_total", rate(rowCompare, "write_total"))
					.addField("access_avg_latency", latency(rowCompare,"access_avg_latency", "access_total"))
					.addField("commit_avg_latency", latency(rowCompare, "commit_avg_latency", "commit_total"))
					.addField("create_avg_latency", latency(rowCompare, "create_avg_latency", "create_total"))
					.addField("fsinfo_avg_latency", latency(rowCompare, "fsinfo_avg_latency", "fsinfo_total"))
					.addField("fsstat_avg_latency", latency(rowCompare, "fsstat_avg_latency", "fsstat_total"))
					.addField("getattr_avg_latency", latency(rowCompare, "getattr_avg_latency", "getattr_total"))
					.addField("link_avg_latency", latency(rowCompare, "link_avg_latency", "link_total"))
					.addField("lookup_avg_latency", latency(rowCompare, "lookup_avg_latency", "lookup_total"))
					.addField("mkdir_avg_latency", latency(rowCompare, "mkdir_avg_latency", "mkdir_total"))
					.addField("mknod_avg_latency", latency(rowCompare, "mknod_avg_latency", "mknod_total"))
					.addField("null_avg_latency", latency(rowCompare, "null_avg_latency", "null_total"))
					.addField("pathconf_avg_latency", latency(rowCompare, "pathconf_avg_latency", "pathconf_total"))
					.addField("read_symlink_avg_latency", latency(rowCompare, "read_symlink_avg_latency", "read_symlink_total"))
					.addField("readdir_avg_latency", latency(rowCompare, "readdir_avg_latency", "readdir_total"))
					.addField("readdirplus_avg_latency", latency(rowCompare, "readdirplus_avg_latency", "readdirplus_total"))
					.addField("remove_avg_latency", latency(rowCompare, "remove_avg_latency", "remove_total"))
					.addField("rename_avg_latency", latency(rowCompare, "rename_avg_latency", "rename_total"))
					.addField("rmdir_avg_latency", latency(rowCompare, "rmdir_avg_latency", "rmdir_total"))
					.addField("setattr_avg_latency", latency(rowCompare, "setattr_avg_latency", "setattr_total"))
					.addField("symlink_avg_latency", latency(rowCompare, "symlink_avg_latency", "symlink_total"));
		}
		// Returned even when every row was skipped, in which case it holds no records.
		return payload;
	}
}
