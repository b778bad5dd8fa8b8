/*
 * Emits one "wafl_comp_aggr_bin" record per comparable row, tagged with its node and row name. The
 * labels of the cloud_bin_operation array counter are read once per cycle. For each label index,
 * the record gets the operation and size deltas and the per-operation latency at that index, with
 * each field name suffixed by the lowercased label.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

import java.util.List;

public class WaflCompAggrBinTransformer extends OntapPerfTransformerBase {

    public static final String WAFL_COMP_AGGR_BIN_NAME = "WAFL_COMP_AGGR_BIN_NAME";

    /** Transforms the wafl_comp_aggr_bin rows in the current API cycle */
    public static DatalakePayload transformWaflCompAggrBin(OntapIntegrationContext ctx) {
        DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "wafl_comp_aggr_bin", ctx.ciTsMs);

        ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "wafl_comp_aggr_bin");

        // The index of each label here is the same index read from all three array counters below,
        // so their elements are matched by position.
        List<String> opBinLabels = ctx.currentMetrics.getCounterLabels("wafl_comp_aggr_bin", "cloud_bin_operation");

        for(ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "wafl_comp_aggr_bin")) {
            RowCompare rowCompare = getRowCompare(currentRow, previousRows);
            if(rowCompare.hasNoCompare()) {
                continue;
            }

            String name = currentRow.getName();
            OntapMeasurementRecord aggrBinRecord = OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
                    .addNodeTagsByUuid(ctx, rowCompare.getValue("node_uuid"))
                    .addTag(WAFL_COMP_AGGR_BIN_NAME, name);
            for (int i = 0; i < opBinLabels.size(); i++) {
                // A label such as "Get" becomes "_get", giving field names like
                // cloud_bin_operation_get.
                String opBinLabel = "_" + opBinLabels.get(i).toLowerCase();
                // The operation and size fields are per-element deltas between the two samples, not
                // rates; the latency field is the latency delta per operation.
                aggrBinRecord.addField("cloud_bin_operation" + opBinLabel, subColDelta(rowCompare, "cloud_bin_operation", i));
                aggrBinRecord.addField("cloud_bin_op_size" + opBinLabel, subColDelta(rowCompare, "cloud_bin_op_size", i));
                aggrBinRecord.addField("cloud_bin_op_latency_average" + opBinLabel, subColLatency(rowCompare, "cloud_bin_op_latency_average", "cloud_bin_operation", i));
            }
        }
        return payload;
    }
}
