/*
 * Emits one "token_manager" record for each instance that has a previous sample, tagged only with
 * the tags of its node, which is looked up by name.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

import org.apache.commons.lang3.StringUtils;

public class TokenManagerTransformer extends OntapPerfTransformerBase {
    public static DatalakePayload transformTokenManagers(OntapIntegrationContext ctx) {
        DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "token_manager", ctx.ciTsMs);
        ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "token_manager");
        for(ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "token_manager")) {
            RowCompare rowCompare = getRowCompare(currentRow, previousRows);
            if(rowCompare.hasNoCompare()) {
                continue;
            }
            String             uuid        = currentRow.getKey1();
            // The node name is the part of key1 before the first ':'; StringUtils.split drops
            // empty tokens, so a leading ':' would make the next token the name.
            String             nodeName    = StringUtils.split(uuid, ':')[0];
            String name           = currentRow.getName();
            // The record carries the node tags and no counter fields.
            OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
                    .addNodeTagsByName(ctx, nodeName);
        }
        return payload;
    }
}
