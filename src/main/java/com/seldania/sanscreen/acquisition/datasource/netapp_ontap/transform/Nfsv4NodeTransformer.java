/*
 * Builds a datalake payload of per-node NFSv4 metrics from the "nfsv4:node" performance object.
 * transformNfsv4Nodes matches each current row with the matching row of the previous sample and
 * ignores rows that cannot be paired. Each paired row yields one record, tagged by node UUID,
 * holding operation rates and per-operation latencies. Every input is read from the context passed
 * in, and every output is in the returned payload.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

/**
 * A stateless holder for one static method. The row helpers and RowCompare it calls come through
 * OntapPerfTransformerBase or the surrounding package.
 */
public class Nfsv4NodeTransformer extends OntapPerfTransformerBase {
	/**
	 * Depends on ctx.configuration, ctx.ciTsMs, ctx.previousMetrics and ctx.currentMetrics being
	 * set before the call. Each invocation creates and returns its own payload, so nothing is
	 * shared between calls.
	 */
	public static DatalakePayload transformNfsv4Nodes(OntapIntegrationContext ctx) {
		// The label "nfsv4:node" must match the two metric lookups below; if it drifts, the
		// payload names one object while its records come from another. All records share the
		// single ctx.ciTsMs timestamp.
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "nfsv4:node", ctx.ciTsMs);
		
		// The earlier sample is fetched once and reused for every pairing in the loop.
		ZapiPerfObjectInstances nfsv4NodePreviousRows = getRowsOrEmpty(ctx.previousMetrics, "nfsv4:node");
		
		// If getRowsOrEmpty gave null, this for-each would throw a NullPointerException, so the
		// helper must return a collection even for an absent object. Records are added per current
		// row, so rows that exist only in the previous sample produce nothing.
		for (ZapiPerfObjectInstance nfsv4NodeRow: getRowsOrEmpty(ctx.currentMetrics, "nfsv4:node")) {
			// Every rate and latency value in the record below is derived from this one comparison
			// object.
			RowCompare rowCompare = getRowCompare(nfsv4NodeRow, nfsv4NodePreviousRows);
			// Rows for which no comparison exists are skipped before a record is started. Two
			// current rows with only one matched therefore give one record.
			if (rowCompare.hasNoCompare()) {
				// Continuing before newMeasurementRecord means no partially filled record is added
				// for an unmatched row.
				continue;
			}
			
			// Despite the variable's name, it holds the instance UUID, and that UUID is what
			// addNodeTagsByUuid receives. The SVM variant of this transformer tags by name
			// instead.
			String nodeName = nfsv4NodeRow.getUuid();
			
			// The record is added for its side effect and the chain's result is dropped. Rate
			// fields reuse the counter name as the field name. Latency fields are each divided
			// against the matching "_total" count, and "latency" against "total_ops". Unlike the
			// SVM variant, this list has no backchannel_ctl, bind_conn_to_session or close latency
			// fields, so those three appear only as rates here. "read_total" and "write_total" are
			// each added twice with the same arguments.
			OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addNodeTagsByUuid(ctx, nodeName)
					.addField("total_ops", rate(rowCompare, "total_ops"))
					.addField("read_total", rate(rowCompare, "read_total"))
					.addField("write_total", rate(rowCompare, "write_total"))
					.addField("nfs41_throughput", rate(rowCompare, "nfs41_throughput"))
					.addField("nfs41_read_throughput", rate(rowCompare, "nfs41_read_throughput"))
					.addField("nfs41_write_throughput", rate(rowCompare, "nfs41_write_throughput"))
					.addField("access_total", rate(rowCompare, "access_total"))
					.addField("backchannel_ctl_total", rate(rowCompare, "backchannel_ctl_total"))
					.addField("bind_conn_to_session_total", rate(rowCompare, "bind_conn_to_session_total"))
					.addField("close_total", rate(rowCompare, "close_total"))
					.addField("commit_total", rate(rowCompare, "commit_total"))
					.addField("create_session_total", rate(rowCompare, "create_session_total"))
					.addField("create_total", rate(rowCompare, "create_total"))
					.addField("delegpurge_total", rate(rowCompare, "delegpurge_total"))
					.addField("delegreturn_total", rate(rowCompare, "delegreturn_total"))
					.addField("destroy_clientid_total", rate(rowCompare, "destroy_clientid_total"))
					.addField("destroy_session_total", rate(rowCompare, "destroy_session_total"))
					.addField("exchange_id_total", rate(rowCompare, "exchange_id_total"))
					.addField("free_stateid_total", rate(rowCompare, "free_stateid_total"))
					.addField("get_dir_delegation_total", rate(rowCompare, "get_dir_delegation_total"))
					.addField("getattr_total", rate(rowCompare, "getattr_total"))
					.addField("getdeviceinfo_total", rate(rowCompare, "getdeviceinfo_total"))
					.addField("getdevicelist_total", rate(rowCompare, "getdevicelist_total"))
					.addField("getfh_total", rate(rowCompare, "getfh_total"))
					.addField("layoutcommit_total", rate(rowCompare, "layoutcommit_total"))
					.addField("layoutget_total", rate(rowCompare, "layoutget_total"))
					.addField("layoutreturn_total", rate(rowCompare, "layoutreturn_total"))
					.addField("link_total", rate(rowCompare, "link_total"))
					.addField("lock_total", rate(rowCompare, "lock_total"))
					.addField("lockt_total", rate(rowCompare, "lockt_total"))
					.addField("locku_total", rate(rowCompare, "locku_total"))
					.addField("lookup_total", rate(rowCompare, "lookup_total"))
					.addField("lookupp_total", rate(rowCompare, "lookupp_total"))
					.addField("null_total", rate(rowCompare, "null_total"))
					.addField("nverify_total", rate(rowCompare, "nverify_total"))
					.addField("open_downgrade_total", rate(rowCompare, "open_downgrade_total"))
					.addField("open_total", rate(rowCompare, "open_total"))
					.addField("openattr_total", rate(rowCompare, "openattr_total"))
					.addField("putfh_total", rate(rowCompare, "putfh_total"))
					.addField("putpubfh_total", rate(rowCompare, "putpubfh_total"))
					.addField("putrootfh_total", rate(rowCompare, "putrootfh_total"))
					.addField("read_total", rate(rowCompare, "read_total"))
					.addField("readdir_total", rate(rowCompare, "readdir_total"))
					.addField("readlink_total", rate(rowCompare, "readlink_total"))
					.addField("reclaim_complete_total", rate(rowCompare, "reclaim_complete_total"))
					.addField("remove_total", rate(rowCompare, "remove_total"))
					.addField("rename_total", rate(rowCompare, "rename_total"))
					.addField("restorefh_total", rate(rowCompare, "restorefh_total"))
					.addField("savefh_total", rate(rowCompare, "savefh_total"))
					.addField("secinfo_no_name_total", rate(rowCompare, "secinfo_no_name_total"))
					.addField("secinfo_total", rate(rowCompare, "secinfo_total"))
					.addField("sequence_total", rate(rowCompare, "sequence_total"))
					.addField("set_ssv_total", rate(rowCompare, "set_ssv_total"))
					.addField("setattr_total", rate(rowCompare, "setattr_total"))
					.addField("test_stateid_total", rate(rowCompare, "test_stateid_total"))
					.addField("verify_total", rate(rowCompare, "verify_total"))
					.addField("want_delegation_total", rate(rowCompare, "want_delegation_total"))
					.addField("write_total", rate(rowCompare, "write_total"))
					.addField("latency", latency(rowCompare, "latency", "total_ops"))
					.addField("access_avg_latency", latency(rowCompare, "access_avg_latency", "access_total"))
					.addField("commit_avg_latency", latency(rowCompare, "commit_avg_latency", "commit_total"))
					.addField("create_avg_latency", latency(rowCompare, "create_avg_latency", "create_total"))
					.addField("create_session_avg_latency", latency(rowCompare, "create_session_avg_latency", "create_session_total"))
					.addField("delegpurge_avg_latency", latency(rowCompare, "delegpurge_avg_latency", "delegpurge_total"))
					.addField("delegreturn_avg_latency", latency(rowCompare, "delegreturn_avg_latency", "delegreturn_total"))
					.addField("destroy_clientid_avg_latency", latency(rowCompare, "destroy_clientid_avg_latency", "destroy_clientid_total"))
					.addField("destroy_session_avg_latency", latency(rowCompare, "destroy_session_avg_latency", "destroy_session_total"))
					.addField("exchange_id_avg_latency", latency(rowCompare, "exchange_id_avg_latency", "exchange_id_total"))
					.addField("free_stateid_avg_latency", latency(rowCompare, "free_stateid_avg_latency", "free_stateid_total"))
					.addField("get_dir_delegation_avg_latency", latency(rowCompare, "get_dir_delegation_avg_latency", "get_dir_delegation_total"))
					.addField("getattr_avg_latency", latency(rowCompare, "getattr_avg_latency", "getattr_total"))
					.addField("getdeviceinfo_avg_latency", latency(rowCompare, "getdeviceinfo_avg_latency", "getdeviceinfo_total"))
					.addField("getdevicelist_avg_latency", latency(rowCompare, "getdevicelist_avg_latency", "getdevicelist_total"))
					.addField("getfh_avg_latency", latency(rowCompare, "getfh_avg_latency", "getfh_total"))
					.addField("layoutcommit_avg_latency", latency(rowCompare, "layoutcommit_avg_latency", "layoutcommit_total"))
					.addField("layoutget_avg_latency", latency(rowCompare, "layoutget_avg_latency", "layoutget_total"))
					.addField("layoutreturn_avg_latency", latency(rowCompare, "layoutreturn_avg_latency", "layoutreturn_total"))
					.addField("link_avg_latency", latency(rowCompare, "link_avg_latency", "link_total"))
					.addField("lock_avg_latency", latency(rowCompare, "lock_avg_latency", "lock_total"))
					.addField("lockt_avg_latency", latency(rowCompare, "lockt_avg_latency", "lockt_total"))
					.addField("locku_avg_latency", latency(rowCompare, "locku_avg_latency", "locku_total"))
					.addField("lookup_avg_latency", latency(rowCompare, "lookup_avg_latency", "lookup_total"))
					.addField("lookupp_avg_latency", latency(rowCompare, "lookupp_avg_latency", "lookupp_total"))
					.addField("null_avg_latency", latency(rowCompare, "null_avg_latency", "null_total"))
					.addField("nverify_avg_latency", latency(rowCompare, "nverify_avg_latency", "nverify_total"))
					.addField("open_avg_latency", latency(rowCompare, "open_avg_latency", "open_total"))
					.addField("open_downgrade_avg_latency", latency(rowCompare, "open_downgrade_avg_latency", "open_downgrade_total"))
					.addField("openattr_avg_latency", latency(rowCompare, "openattr_avg_latency", "openattr_total"))
					.addField("putfh_avg_latency", latency(rowCompare, "putfh_avg_latency", "putfh_total"))
					.addField("putpubfh_avg_latency", latency(rowCompare, "putpubfh_avg_latency", "putpubfh_total"))
					.addField("putrootfh_avg_latency", latency(rowCompare, "putrootfh_avg_latency", "putrootfh_total"))
					.addField("read_avg_latency", latency(rowCompare, "read_avg_latency", "read_total"))
					.addField("readdir_avg_latency", latency(rowCompare, "readdir_avg_latency", "readdir_total"))
					.addField("readlink_avg_latency", latency(rowCompare, "readlink_avg_latency", "readlink_total"))
					.addField("reclaim_complete_avg_latency", latency(rowCompare, "reclaim_complete_avg_latency", "reclaim_complete_total"))
					.addField("remove_avg_latency", latency(rowCompare, "remove_avg_latency", "remove_total"))
					.addField("rename_avg_latency", latency(rowCompare, "rename_avg_latency", "rename_total"))
					.addField("restorefh_avg_latency", latency(rowCompare, "restorefh_avg_latency", "restorefh_total"))
					.addField("savefh_avg_latency", latency(rowCompare, "savefh_avg_latency", "savefh_total"))
					.addField("secinfo_avg_latency", latency(rowCompare, "secinfo_avg_latency", "secinfo_total"))
					.addField("secinfo_no_name_avg_latency", latency(rowCompare, "secinfo_no_name_avg_latency", "secinfo_no_name_total"))
					.addField("sequence_avg_latency", latency(rowCompare, "sequence_avg_latency", "sequence_total"))
					.addField("set_ssv_avg_latency", latency(rowCompare, "set_ssv_avg_latency", "set_ssv_total"))
					.addField("setattr_avg_latency", latency(rowCompare, "setattr_avg_latency", "setattr_total"))
					.addField("test_stateid_avg_latency", latency(rowCompare, "test_stateid_avg_latency", "test_stateid_total"))
					.addField("verify_avg_latency", latency(rowCompare, "verify_avg_latency", "verify_total"))
					.addField("want_delegation_avg_latency", latency(rowCompare, "want_delegation_avg_latency", "want_delegation_total"))
					.addField("write_avg_latency", latency(rowCompare, "write_avg_latency", "write_total"));
		}
		
		// An empty payload comes back when nothing was paired; the method never returns null.
		return payload;
	}
}
