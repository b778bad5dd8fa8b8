/*
 * Builds one Datalake payload of "nfsv4" measurements from the current collection, with the
 * "nfsv4" rows of the previous collection as the baseline. Each current row is matched to its
 * previous counterpart by the inherited getRowCompare, and only rows that have something to
 * compare yield a record. Each record carries the SVM tags looked up from the row's instance name.
 * Count and throughput fields come from the inherited rate helper, and latency fields from the
 * inherited latency helper, which takes a latency counter together with the count counter it is
 * measured against. The only inputs are the context's configuration, timestamp and two metric
 * collections; nothing is kept between calls.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

/**
 * Holds a single static entry point and no state. getRowsOrEmpty, getRowCompare, rate and latency
 * are called unqualified and come from OntapPerfTransformerBase, so changes to how rates or
 * latencies are derived belong there, not here.
 */
public class Nfsv4Transformer extends OntapPerfTransformerBase {

    /**
     * Reads ctx.configuration for the category, ctx.ciTsMs for the payload time, and
     * ctx.previousMetrics and ctx.currentMetrics for the rows. When getRowsOrEmpty yields no
     * current rows, the loop body never runs and the payload comes back with no records. The
     * object name "nfsv4" is used for both the payload and both row lookups, so all three must
     * change together.
     */
    public static DatalakePayload transformNfsv4s(OntapIntegrationContext ctx) {
        // Generate a Datalake payload
        DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "nfsv4", ctx.ciTsMs);

        // Initialize source instances
        ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "nfsv4");
        // previousRows is fetched once before the loop, so every current row is matched against
        // the same previous collection. A row for which hasNoCompare is true is skipped entirely:
        // none of its tags or fields are written, not even the counters that would not need a
        // baseline.
        for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "nfsv4")) {
            // Initialize row comparator
            OntapPerfTransformerBase.RowCompare rowCompare = getRowCompare(currentRow, previousRows);
            // Skip if we don't have any compares to calculate
            if (rowCompare.hasNoCompare()) { continue; }

            // Initialize basic data
            String svmName = currentRow.getName();

            // The record is created against payload, which this method returns, and the chain's
            // own result is not kept. Each output field keeps the exact name of the counter it is
            // read from. Every per-operation latency is paired with that operation's own count:
            // for example "close_avg_latency" is measured against "close_total" and
            // "lookup_avg_latency" against "lookup_total". Only the overall "latency" uses
            // "total_ops". Adding an operation therefore means one rate line for its _total
            // counter and one latency line whose base is that same _total counter.
            OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
                    .addSvmTagsByName(ctx, svmName)

                    .addField("total_ops", rate(rowCompare, "total_ops"))
                    .addField("read_total", rate(rowCompare, "read_total"))
                    .addField("write_total", rate(rowCompare, "write_total"))

                    .addField("nfs4_throughput",rate(rowCompare, "nfs4_throughput"))
                    .addField("nfs4_read_throughput",rate(rowCompare, "nfs4_read_throughput"))
                    .addField("nfs4_write_throughput", rate(rowCompare, "nfs4_write_throughput"))

                    .addField("access_total", rate(rowCompare, "access_total"))
                    .addField("close_total", rate(rowCompare, "close_total"))
                    .addField("commit_total", rate(rowCompare, "commit_total"))
                    .addField("create_total", rate(rowCompare, "create_total"))
                    .addField("delegpurge_total", rate(rowCompare, "delegpurge_total"))
                    .addField("delegreturn_total", rate(rowCompare, "delegreturn_total"))
                    .addField("getattr_total", rate(rowCompare, "getattr_total"))
                    .addField("getfh_total", rate(rowCompare, "getfh_total"))
                    .addField("link_total", rate(rowCompare, "link_total"))
                    .addField("lock_total", rate(rowCompare, "lock_total"))
                    .addField("lockt_total", rate(rowCompare, "lockt_total"))
                    .addField("locku_total", rate(rowCompare, "locku_total"))
                    .addField("lookup_total", rate(rowCompare, "lookup_total"))
                    .addField("lookupp_total", rate(rowCompare, "lookupp_total"))
                    .addField("null_total", rate(rowCompare, "null_total"))
                    .addField("nverify_total", rate(rowCompare, "nverify_total"))
                    .addField("open_confirm_total", rate(rowCompare, "open_confirm_total"))
                    .addField("open_downgrade_total", rate(rowCompare, "open_downgrade_total"))
                    .addField("open_total", rate(rowCompare, "open_total"))
                    .addField("openattr_total", rate(rowCompare, "openattr_total"))
                    .addField("putfh_total", rate(rowCompare, "putfh_total"))
                    .addField("putpubfh_total", rate(rowCompare, "putpubfh_total"))
                    .addField("putrootfh_total", rate(rowCompare, "putrootfh_total"))
                    .addField("read_total", rate(rowCompare, "read_total"))
                    .addField("readdir_total", rate(rowCompare, "readdir_total"))
                    .addField("readlink_total", rate(rowCompare, "readlink_total"))
                    .addField("release_lock_owner_total", rate(rowCompare, "release_lock_owner_total"))
                    .addField("remove_total", rate(rowCompare, "remove_total"))
                    .addField("rename_total", rate(rowCompare, "rename_total"))
                    .addField("renew_total", rate(rowCompare, "renew_total"))
                    .addField("restorefh_total", rate(rowCompare, "restorefh_total"))
                    .addField("savefh_total", rate(rowCompare, "savefh_total"))
                    .addField("secinfo_total", rate(rowCompare, "secinfo_total"))
                    .addField("setattr_total", rate(rowCompare, "setattr_total"))
                    .addField("setclientid_confirm_total", rate(rowCompare, "setclientid_confirm_total"))
                    .addField("setclientid_total", rate(rowCompare, "setclientid_total"))
                    .addField("verify_total", rate(rowCompare, "verify_total"))
                    .addField("write_total", rate(rowCompare, "write_total"))

                    .addField("latency" , latency(rowCompare, "latency", "total_ops"))

                    .addField("close_avg_latency" , latency(rowCompare,"close_avg_latency","close_total"))
                    .addField("access_avg_latency" , latency(rowCompare,"access_avg_latency","access_total"))
                    .addField("commit_avg_latency" , latency(rowCompare,"commit_avg_latency","commit_total"))
                    .addField("create_avg_latency" , latency(rowCompare,"create_avg_latency","create_total"))
                    .addField("delegpurge_avg_latency" , latency(rowCompare,"delegpurge_avg_latency","delegpurge_total"))
                    .addField("delegreturn_avg_latency" , latency(rowCompare,"delegreturn_avg_latency","delegreturn_total"))
                    .addField("getattr_avg_latency" , latency(rowCompare,"getattr_avg_latency","getattr_total"))
                    .addField("getfh_avg_latency" , latency(rowCompare,"getfh_avg_latency","getfh_total"))
                    .addField("link_avg_latency" , latency(rowCompare,"link_avg_latency","link_total"))
                    .addField("lock_avg_latency" , latency(rowCompare,"lock_avg_latency","lock_total"))
                    .addField("lockt_avg_latency" , latency(rowCompare,"lockt_avg_latency","lockt_total"))
                    .addField("locku_avg_latency" , latency(rowCompare,"locku_avg_latency","locku_total"))
                    .addField("lookup_avg_latency" , latency(rowCompare,"lookup_avg_latency","lookup_total"))
                    .addField("lookupp_avg_latency" , latency(rowCompare,"lookupp_avg_latency","lookupp_total"))
                    .addField("open_confirm_avg_latency" , latency(rowCompare,"open_confirm_avg_latency","open_confirm_total"))
                    .addField("null_avg_latency" , latency(rowCompare,"null_avg_latency","null_total"))
                    .addField("nverify_avg_latency" , latency(rowCompare,"nverify_avg_latency","nverify_total"))
                    .addField("open_avg_latency" , latency(rowCompare,"open_avg_latency","open_total"))
                    .addField("open_downgrade_avg_latency" , latency(rowCompare,"open_downgrade_avg_latency","open_downgrade_total"))
                    .addField("openattr_avg_latency" , latency(rowCompare,"openattr_avg_latency","openattr_total"))
                    .addField("putfh_avg_latency" , latency(rowCompare,"putfh_avg_latency","putfh_total"))
                    .addField("putpubfh_avg_latency" , latency(rowCompare,"putpubfh_avg_latency","putpubfh_total"))
                    .addField("putrootfh_avg_latency" , latency(rowCompare,"putrootfh_avg_latency","putrootfh_total"))
                    .addField("read_avg_latency" , latency(rowCompare,"read_avg_latency","read_total"))
                    .addField("readdir_avg_latency" , latency(rowCompare,"readdir_avg_latency","readdir_total"))
                    .addField("readlink_avg_latency" , latency(rowCompare,"readlink_avg_latency","readlink_total"))
                    .addField("release_lock_owner_avg_latency" , latency(rowCompare,"release_lock_owner_avg_latency","release_lock_owner_total"))
                    .addField("remove_avg_latency" , latency(rowCompare,"remove_avg_latency","remove_total"))
                    .addField("rename_avg_latency" , latency(rowCompare,"rename_avg_latency","rename_total"))
                    .addField("renew_avg_latency" , latency(rowCompare,"renew_avg_latency","renew_total"))
                    .addField("restorefh_avg_latency" , latency(rowCompare,"restorefh_avg_latency","restorefh_total"))
                    .addField("savefh_avg_latency" , latency(rowCompare,"savefh_avg_latency","savefh_total"))
                    .addField("secinfo_avg_latency" , latency(rowCompare,"secinfo_avg_latency","secinfo_total"))
                    .addField("setattr_avg_latency" , latency(rowCompare,"setattr_avg_latency","setattr_total"))
                    .addField("setclientid_avg_latency" , latency(rowCompare,"setclientid_avg_latency","setclientid_total"))
                    .addField("setclientid_confirm_avg_latency" , latency(rowCompare,"setclientid_confirm_avg_latency","setclientid_confirm_total"))
                    .addField("verify_avg_latency" , latency(rowCompare,"verify_avg_latency","verify_total"))
                    .addField("write_avg_latency" , latency(rowCompare,"write_avg_latency","write_total"))
            ;

        }
        // Holds zero or more records, one per current row that had a comparison.
        return payload;
    }
}
