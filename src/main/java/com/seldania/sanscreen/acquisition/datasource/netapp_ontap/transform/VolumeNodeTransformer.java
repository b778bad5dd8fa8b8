/*
 * Converts paired samples of the "volume:node" performance object into one measurement per node
 * that has a previous counterpart, tagged through the node UUID. For each of CIFS, NFS, iSCSI and
 * FCP it records read and write throughput from the *_data counters, the rates of read, write and
 * other ops, and the latency of each op type weighted by that type's op counter. Rows are handled
 * independently, so a node missing from the previous sample is absent from the payload while the
 * others still report.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

/**
 * Holds only static code; rate and latency come from OntapPerfTransformerBase.
 */
public class VolumeNodeTransformer extends OntapPerfTransformerBase {

    /**
     * Throughput field names are kept as constants, while op and latency fields use inline
     * strings; each throughput value is the rate of the matching *_read_data or *_write_data
     * counter.
     */
    public static final String CIFS_READ_THROUGHPUT = "cifs_read_throughput";
    public static final String CIFS_WRITE_THROUGHPUT = "cifs_write_throughput";
    public static final String NFS_READ_THROUGHPUT = "nfs_read_throughput";
    public static final String NFS_WRITE_THROUGHPUT = "nfs_write_throughput";
    public static final String ISCSI_READ_THROUGHPUT = "iscsi_read_throughput";
    public static final String ISCSI_WRITE_THROUGHPUT = "iscsi_write_throughput";
    public static final String FCP_READ_THROUGHPUT = "fcp_read_throughput";
    public static final String FCP_WRITE_THROUGHPUT = "fcp_write_throughput";

    /**
     * The payload carries the configured category, the measurement name "volume:node" and the
     * cycle timestamp ctx.ciTsMs, and it is returned even when no row produced a record.
     */
    public static DatalakePayload transformVolumeNodes(OntapIntegrationContext ctx) {
        DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "volume:node", ctx.ciTsMs);
        ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "volume:node");
        for(ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "volume:node")) {
            RowCompare rowCompare = getRowCompare(currentRow, previousRows);
            // A row with no previous counterpart yields no deltas, so it is skipped and no record
            // is added for that node.
            if(rowCompare.hasNoCompare())
                continue;
            // Each latency is paired with the op counter of the same protocol and type, for
            // example nfs_read_latency with nfs_read_ops; pairing it with another counter would
            // weight the latency by the wrong number of operations.
            OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
                    .addNodeTagsByUuid(ctx, currentRow.getUuid())
                    .addField(CIFS_READ_THROUGHPUT, rate(rowCompare, "cifs_read_data"))
                    .addField(CIFS_WRITE_THROUGHPUT, rate(rowCompare, "cifs_write_data"))
                    .addField("cifs_read_ops", rate(rowCompare, "cifs_read_ops"))
                    .addField("cifs_write_ops", rate(rowCompare, "cifs_write_ops"))
                    .addField("cifs_other_ops", rate(rowCompare, "cifs_other_ops"))
                    .addField("cifs_read_latency", latency(rowCompare, "cifs_read_latency", "cifs_read_ops"))
                    .addField("cifs_write_latency", latency(rowCompare, "cifs_write_latency", "cifs_write_ops"))
                    .addField("cifs_other_latency", latency(rowCompare, "cifs_other_latency", "cifs_other_ops"))
                    .addField(NFS_READ_THROUGHPUT, rate(rowCompare, "nfs_read_data"))
                    .addField(NFS_WRITE_THROUGHPUT, rate(rowCompare, "nfs_write_data"))
                    .addField("nfs_read_ops", rate(rowCompare, "nfs_read_ops"))
                    .addField("nfs_write_ops", rate(rowCompare, "nfs_write_ops"))
                    .addField("nfs_other_ops", rate(rowCompare, "nfs_other_ops"))
                    .addField("nfs_read_latency", latency(rowCompare, "nfs_read_latency", "nfs_read_ops"))
                    .addField("nfs_write_latency", latency(rowCompare, "nfs_write_latency", "nfs_write_ops"))
                    .addField("nfs_other_latency", latency(rowCompare, "nfs_other_latency", "nfs_other_ops"))
                    .addField(ISCSI_READ_THROUGHPUT, rate(rowCompare, "iscsi_read_data"))
                    .addField(ISCSI_WRITE_THROUGHPUT, rate(rowCompare, "iscsi_write_data"))
                    .addField("iscsi_read_ops", rate(rowCompare, "iscsi_read_ops"))
                    .addField("iscsi_write_ops", rate(rowCompare, "iscsi_write_ops"))
                    .addField("iscsi_other_ops", rate(rowCompare, "iscsi_other_ops"))
                    .addField("iscsi_read_latency", latency(rowCompare, "iscsi_read_latency", "iscsi_read_ops"))
                    .addField("iscsi_write_latency", latency(rowCompare, "iscsi_write_latency", "iscsi_write_ops"))
                    .addField("iscsi_other_latency", latency(rowCompare, "iscsi_other_latency", "iscsi_other_ops"))
                    .addField(FCP_READ_THROUGHPUT, rate(rowCompare, "fcp_read_data"))
                    .addField(FCP_WRITE_THROUGHPUT, rate(rowCompare, "fcp_write_data"))
                    .addField("fcp_read_ops", rate(rowCompare, "fcp_read_ops"))
                    .addField("fcp_write_ops", rate(rowCompare, "fcp_write_ops"))
                    .addField("fcp_other_ops", rate(rowCompare, "fcp_other_ops"))
                    .addField("fcp_read_latency", latency(rowCompare, "fcp_read_latency", "fcp_read_ops"))
                    .addField("fcp_write_latency", latency(rowCompare, "fcp_write_latency", "fcp_write_ops"))
                    .addField("fcp_other_latency", latency(rowCompare, "fcp_other_latency", "fcp_other_ops"));

        }
        // Records were added through newMeasurementRecord(ctx, payload), since the loop keeps no
        // reference to them.
        return payload;
    }
}
