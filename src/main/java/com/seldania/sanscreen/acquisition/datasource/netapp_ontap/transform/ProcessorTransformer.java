/*
 * Builds a datalake "processor" payload with one measurement record for each processor instance
 * that has a previous row to compare with. Each record is tagged by node uuid and processor name
 * and carries overall busy percent. It also carries one busy percent per domain, read position by
 * position from the comma-separated domain_busy counter using the counter's labels. All
 * percentages are taken against the elapsed processor time delta.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;

import java.util.List;

/**
 * Processor Transformer
 */
public class ProcessorTransformer extends OntapPerfTransformerBase {
  /**
   * Tag key holding the processor instance name.
   */
  public static final String PROCESSOR_NAME = "processor_name";

  public static DatalakePayload transformProcessors(final OntapIntegrationContext ctx) {
    final DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "processor", ctx.ciTsMs);

    // Convert raw domain busy counters to domain busy percent
    final ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "processor");
    // One label per position in the comma-separated domain_busy values; labels and values are
    // matched by index.
    final List<String> domainBusyLabels = ctx.currentMetrics.getCounterLabels("processor", "domain_busy");
    for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "processor")) {
      final RowCompare rowCompare = getRowCompare(currentRow, previousRows);
      if (rowCompare.hasNoCompare()) {
        continue;
      }

      final String procName = currentRow.getName();
      final OntapMeasurementRecord procRecord = OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
        .addNodeTagsByUuid(ctx, rowCompare.getValue("node_uuid"))
        .addTag(PROCESSOR_NAME, procName);

      // CPU time ensures all domains account for idle time.
      final Numeric deltaCpuTime = delta(rowCompare, "processor_elapsed_time");

      // Processor busy time as a percent of elapsed processor time between the two polls.
      final Numeric procUtil = percent(rowCompare, "processor_busy", "processor_elapsed_time");
      procRecord.addField("processor_busy", procUtil);

      // Advances once per label, so the nth label reads the nth comma-separated value of both
      // rows.
      int idx = 0;
      // A missing counter reads as an empty string.
      final String currentValsCsv = rowCompare.getValueOrEmpty("domain_busy");
      final String previousValsCsv = rowCompare.getPreviousValueOrEmpty("domain_busy");
      for (String domainBusyLabel : domainBusyLabels) {
        try {
          // Example: current "900,300", previous "400,100" and an elapsed delta of 1000 give the
          // second domain a delta of 200, which is 20 percent.
          final Numeric currentVal = Numeric.valueOf(csvAt(currentValsCsv, idx));
          final Numeric previousVal = Numeric.valueOf(csvAt(previousValsCsv, idx));

          // CPU time ensures all domains account for idle time.
          final Numeric deltaVal = delta(currentVal, previousVal);
          // Divided by elapsed processor time rather than the sum of domain deltas, so domain
          // percents need not add up to 100.
          final Numeric domainUtil = percent(deltaVal, deltaCpuTime);
          procRecord.addField(domainBusyLabel, domainUtil);
        } finally {
          ++idx;
        }
      }
    }
    return payload;
  }
}
