/*
 * Turns the ONTAP "nfsv4_1:node" performance rows from the current and previous polls into one
 * datalake payload, with one measurement record per node that can be paired across the two polls.
 * The single static entry point reads both snapshots from the integration context and builds the
 * payload under the configured category, stamped with the context's timestamp. For each current
 * row, it uses the base class's row comparison to find the previous sample of the same instance.
 * It tags the record with node tags looked up by the row's UUID, then adds per-counter rate fields
 * and per-operation latency fields computed from that comparison.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

/**
 * NFSv4.1 *node* perf metrics.
 *
 * Per-operation rates and average latencies, computed from the difference
 * between the current and previous samples of each node.
 */
public class Nfsv41NodeTransformer extends OntapPerfTransformerBase {

    /**
     * Reads only ctx.configuration, ctx.ciTsMs, ctx.previousMetrics and ctx.currentMetrics, and
     * never changes them. The whole result is the returned payload, so calling this twice with the
     * same context builds an equivalent payload.
     */
    public static DatalakePayload transformNfsv41Nodes(OntapIntegrationContext ctx) {
        // The payload is created before any row is looked at. A poll with no usable rows therefore
        // still yields a payload, with the same object name and timestamp and simply no records.
        DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "nfsv4_1:node", ctx.ciTsMs);
        // The previous rows are fetched once, outside the loop. Every current instance is matched
        // against this same set rather than the set being looked up again per node.
        ZapiPerfObjectInstances prevInsts = getRowsOrEmpty(ctx.previousMetrics, "nfsv4_1:node");
        // Only rows from the current poll drive the loop. A node that is present only in the
        // previous snapshot is never visited and gets no record.
        for (ZapiPerfObjectInstance inst : getRowsOrEmpty(ctx.currentMetrics, "nfsv4_1:node")) {
            // Pairs this row with its counterpart in prevInsts. Both the rate(...) and
            // latency(...) helpers below read from this one comparison, so every field in a record
            // comes from the same pair of samples.
            RowCompare compare = getRowCompare(inst, prevInsts);
            // When the comparison reports no usable pair, the node is dropped for this cycle with
            // no partial record and no tags. Without this guard the rate and latency helpers would
            // be asked to work from a comparison that has nothing to compare.
            if (compare.hasNoCompare()) {
                continue;
            }

            // The UUID comes from the current row, not the previous one. It is used only to look
            // up node tags for the record, not to do the matching that getRowCompare already did.
            final String uuid = inst.getUuid();
            // The record is created against payload and the value the chain returns is never kept,
            // so the record reaches the payload only through the arguments given to
            // newMeasurementRecord. Each rate field reads a counter with the same name as the
            // field; for example, "getattr_total" is read from the "getattr_total" counter. Each
            // latency field instead pairs a latency counter with the operation-count counter it is
            // measured against. For example, "read_avg_latency" is paired with "read_total", and
            // the overall "latency" is paired with "total_ops". When a field is added or renamed,
            // the latency field's second argument must name that operation's count counter, not
            // its latency counter.
            OntapMeasurementRecord.newMeasurementRecord(ctx, payload).addNodeTagsByUuid(ctx, uuid)
                    .addField("total_ops", rate(compare, "total_ops"))
                    .addField("read_total", rate(compare, "read_total"))
                    .addField("write_total", rate(compare, "write_total"))
                    .addField("nfs41_throughput", rate(compare, "nfs41_throughput"))
                    .addField("nfs41_read_throughput", rate(compare, "nfs41_read_throughput"))
                    .addField("nfs41_write_throughput", rate(compare, "nfs41_write_throughput"))
                    .addField("access_total", rate(compare, "access_total"))
                    .addField("backchannel_ctl_total", rate(compare, "backchannel_ctl_total"))
                    .addField("bind_conn_to_session_total", rate(compare, "bind_conn_to_session_total"))
                    .addField("close_total", rate(compare, "close_total"))
                    .addField("commit_total", rate(compare, "commit_total"))
                    .addField("create_total", rate(compare, "create_total"))
                    .addField("create_session_total", rate(compare, "create_session_total"))
                    .addField("delegpurge_total", rate(compare, "delegpurge_total"))
                    .addField("delegreturn_total", rate(compare, "delegreturn_total"))
                    .addField("destroy_clientid_total", rate(compare, "destroy_clientid_total"))
                    .addField("destroy_session_total", rate(compare, "destroy_session_total"))
                    .addField("exchange_id_total", rate(compare, "exchange_id_total"))
                    .addField("free_stateid_total", rate(compare, "free_stateid_total"))
                    .addField("get_dir_delegation_total", rate(compare, "get_dir_delegation_total"))
                    .addField("getattr_total", rate(compare, "getattr_total"))
                    .addField("getdeviceinfo_total", rate(compare, "getdeviceinfo_total"))
                    .addField("getdevicelist_total", rate(compare, "getdevicelist_total"))
                    .addField("getfh_total", rate(compare, "getfh_total"))
                    .addField("layoutcommit_total", rate(compare, "layoutcommit_total"))
                    .addField("layoutget_total", rate(compare, "layoutget_total"))
                    .addField("layoutreturn_total", rate(compare, "layoutreturn_total"))
                    .addField("link_total", rate(compare, "link_total"))
                    .addField("lock_total", rate(compare, "lock_total"))
                    .addField("lockt_total", rate(compare, "lockt_total"))
                    .addField("locku_total", rate(compare, "locku_total"))
                    .addField("lookup_total", rate(compare, "lookup_total"))
                    .addField("lookupp_total", rate(compare, "lookupp_total"))
                    .addField("null_total", rate(compare, "null_total"))
                    .addField("nverify_total", rate(compare, "nverify_total"))
                    .addField("open_downgrade_total", rate(compare, "open_downgrade_total"))
                    .addField("open_total", rate(compare, "open_total"))
                    .addField("openattr_total", rate(compare, "openattr_total"))
                    .addField("putfh_total", rate(compare, "putfh_total"))
                    .addField("putpubfh_total", rate(compare, "putpubfh_total"))
                    .addField("putrootfh_total", rate(compare, "putrootfh_total"))
                    .addField("read_total", rate(compare, "read_total"))
                    .addField("readdir_total", rate(compare, "readdir_total"))
                    .addField("readlink_total", rate(compare, "readlink_total"))
                    .addField("reclaim_complete_total", rate(compare, "reclaim_complete_total"))
                    .addField("remove_total", rate(compare, "remove_total"))
                    .addField("rename_total", rate(compare, "rename_total"))
                    .addField("restorefh_total", rate(compare, "restorefh_total"))
                    .addField("savefh_total", rate(compare, "savefh_total"))
                    .addField("secinfo_no_name_total", rate(compare, "secinfo_no_name_total"))
                    .addField("secinfo_total", rate(compare, "secinfo_total"))
                    .addField("sequence_total", rate(compare, "sequence_total"))
                    .addField("set_ssv_total", rate(compare, "set_ssv_total"))
                    .addField("setattr_total", rate(compare, "setattr_total"))
                    .addField("test_stateid_total", rate(compare, "test_stateid_total"))
                    .addField("verify_total", rate(compare, "verify_total"))
                    .addField("want_delegation_total", rate(compare, "want_delegation_total"))
                    .addField("write_total", rate(compare, "write_total"))

                    .addField("latency", latency(compare, "latency", "total_ops"))
                    .addField("access_avg_latency", latency(compare, "access_avg_latency", "access_total"))
                    .addField("backchannel_ctl_avg_latency",
                            latency(compare, "backchannel_ctl_avg_latency", "backchannel_ctl_total"))
                    .addField("bind_conn_to_session_avg_latency",
                            latency(compare, "bind_conn_to_session_avg_latency", "bind_conn_to_session_total"))
                    .addField("close_avg_latency", latency(compare, "close_avg_latency", "close_total"))
                    .addField("commit_avg_latency", latency(compare, "commit_avg_latency", "commit_total"))
                    .addField("create_avg_latency", latency(compare, "create_avg_latency", "create_total"))
                    .addField("create_session_avg_latency",
                            latency(compare, "create_session_avg_latency", "create_session_total"))
                    .addField("delegpurge_avg_latency",
                            latency(compare, "delegpurge_avg_latency", "delegpurge_total"))
                    .addField("delegreturn_avg_latency",
                            latency(compare, "delegreturn_avg_latency", "delegreturn_total"))
                    .addField("destroy_clientid_avg_latency",
                            latency(compare, "destroy_clientid_avg_latency", "destroy_clientid_total"))
                    .addField("destroy_session_avg_latency",
                            latency(compare, "destroy_session_avg_latency", "destroy_session_total"))
                    .addField("exchange_id_avg_latency",
                            latency(compare, "exchange_id_avg_latency", "exchange_id_total"))
                    .addField("free_stateid_avg_latency",
                            latency(compare, "free_stateid_avg_latency", "free_stateid_total"))
                    .addField("get_dir_delegation_avg_latency",
                            latency(compare, "get_dir_delegation_avg_latency", "get_dir_delegation_total"))
                    .addField("getattr_avg_latency", latency(compare, "getattr_avg_latency", "getattr_total"))
                    .addField("getdeviceinfo_avg_latency",
                            latency(compare, "getdeviceinfo_avg_latency", "getdeviceinfo_total"))
                    .addField("getdevicelist_avg_latency",
                            latency(compare, "getdevicelist_avg_latency", "getdevicelist_total"))
                    .addField("getfh_avg_latency", latency(compare, "getfh_avg_latency", "getfh_total"))
                    .addField("layoutcommit_avg_latency",
                            latency(compare, "layoutcommit_avg_latency", "layoutcommit_total"))
                    .addField("layoutget_avg_latency", latency(compare, "layoutget_avg_latency", "layoutget_total"))
                    .addField("layoutreturn_avg_latency",
                            latency(compare, "layoutreturn_avg_latency", "layoutreturn_total"))
                    .addField("link_avg_latency", latency(compare, "link_avg_latency", "link_total"))
                    .addField("lock_avg_latency", latency(compare, "lock_avg_latency", "lock_total"))
                    .addField("lockt_avg_latency", latency(compare, "lockt_avg_latency", "lockt_total"))
                    .addField("locku_avg_latency", latency(compare, "locku_avg_latency", "locku_total"))
                    .addField("lookup_avg_latency", latency(compare, "lookup_avg_latency", "lookup_total"))
                    .addField("lookupp_avg_latency", latency(compare, "lookupp_avg_latency", "lookupp_total"))
                    .addField("null_avg_latency", latency(compare, "null_avg_latency", "null_total"))
                    .addField("nverify_avg_latency", latency(compare, "nverify_avg_latency", "nverify_total"))
                    .addField("open_avg_latency", latency(compare, "open_avg_latency", "open_total"))
                    .addField("open_downgrade_avg_latency",
                            latency(compare, "open_downgrade_avg_latency", "open_downgrade_total"))
                    .addField("openattr_avg_latency", latency(compare, "openattr_avg_latency", "openattr_total"))
                    .addField("putfh_avg_latency", latency(compare, "putfh_avg_latency", "putfh_total"))
                    .addField("putpubfh_avg_latency", latency(compare, "putpubfh_avg_latency", "putpubfh_total"))
                    .addField("putrootfh_avg_latency", latency(compare, "putrootfh_avg_latency", "putrootfh_total"))
                    .addField("read_avg_latency", latency(compare, "read_avg_latency", "read_total"))
                    .addField("readdir_avg_latency", latency(compare, "readdir_avg_latency", "readdir_total"))
                    .addField("readlink_avg_latency", latency(compare, "readlink_avg_latency", "readlink_total"))
                    .addField("reclaim_complete_avg_latency",
                            latency(compare, "reclaim_complete_avg_latency", "reclaim_complete_total"))
                    .addField("remove_avg_latency", latency(compare, "remove_avg_latency", "remove_total"))
                    .addField("rename_avg_latency", latency(compare, "rename_avg_latency", "rename_total"))
                    .addField("restorefh_avg_latency", latency(compare, "restorefh_avg_latency", "restorefh_total"))
                    .addField("savefh_avg_latency", latency(compare, "savefh_avg_latency", "savefh_total"))
                    .addField("secinfo_avg_latency", latency(compare, "secinfo_avg_latency", "secinfo_total"))
                    .addField("secinfo_no_name_avg_latency",
                            latency(compare, "secinfo_no_name_avg_latency", "secinfo_no_name_total"))
                    .addField("sequence_avg_latency", latency(compare, "sequence_avg_latency", "sequence_total"))
                    .addField("set_ssv_avg_latency", latency(compare, "set_ssv_avg_latency", "set_ssv_total"))
                    .addField("setattr_avg_latency", latency(compare, "setattr_avg_latency", "setattr_total"))
                    .addField("test_stateid_avg_latency",
                            latency(compare, "test_stateid_avg_latency", "test_stateid_total"))
                    .addField("verify_avg_latency", latency(compare, "verify_avg_latency", "verify_total"))
                    .addField("want_delegation_avg_latency",
                            latency(compare, "want_delegation_avg_latency", "want_delegation_total"))
                    .addField("write_avg_latency", latency(compare, "write_avg_latency", "write_total"))
            ;
        }
        // Holds every record added in the loop, in the order the current rows were iterated. If no
        // row could be compared, it holds no records.
        return payload;
    }

}
