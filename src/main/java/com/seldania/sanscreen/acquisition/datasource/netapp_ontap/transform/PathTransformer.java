/*
 * Builds a datalake "path" payload with one measurement record for each path instance that has a
 * previous row to compare with. Each record is tagged by node, found by node uuid, and by path
 * name, and carries read, write and total throughput, IOPS and latency.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

/**
 * Path Transformer
 */
public class PathTransformer extends OntapPerfTransformerBase {
  /**
   * Tag key holding the path instance name.
   */
  public static final String PATH_NAME = "path_name";

  /**
   * Field names for the throughput values; the other fields use literal names.
   */
  public static final String READ_THROUGHPUT = "read_throughput";
  public static final String WRITE_THROUGHPUT = "write_throughput";
  public static final String TOTAL_THROUGHPUT = "total_throughput";

  public static DatalakePayload transformPaths(final OntapIntegrationContext ctx) {
    final DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "path", ctx.ciTsMs);

    final ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "path");
    ctx.currentMetrics.getQosPolicyGroups();
    for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "path")) {
      // Rows without a previous partner are skipped, because every field is derived from the pair.
      final RowCompare rowCompare = getRowCompare(currentRow, previousRows);
      if (rowCompare.hasNoCompare()) {
        continue;
      }

      final String pathName = currentRow.getName();
      // Each latency field is computed against its matching iops counter, so read_latency uses
      // read_iops as its base.
      OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
        .addNodeTagsByUuid(ctx, rowCompare.getValue("node_uuid"))
        .addTag(PATH_NAME, pathName)
        .addField(READ_THROUGHPUT, rate(rowCompare, "read_data"))
        .addField("read_iops", rate(rowCompare, "read_iops"))
        .addField("read_latency", latency(rowCompare, "read_latency", "read_iops"))
        .addField(WRITE_THROUGHPUT, rate(rowCompare, "write_data"))
        .addField("write_iops", rate(rowCompare, "write_iops"))
        .addField("write_latency", latency(rowCompare, "write_latency", "write_iops"))
        .addField(TOTAL_THROUGHPUT, rate(rowCompare, "total_data"))
        .addField("total_iops", rate(rowCompare, "total_iops"))
        .addField("total_latency", latency(rowCompare, "total_latency", "total_iops"));
    }
    // Holds one record per compared path row; it is empty if neither poll has path rows.
    return payload;
  }
}
