/*
 * Builds the "nvmf_fc_lif" payload: one record per logical interface row that can be compared with
 * the previous collection. Each record carries node and SVM tags, the interface name, its port id
 * and a total throughput rate. When the row names its SVM, the interface's inventory entry is
 * looked up by SVM and interface name, and its configuration details are added as tags.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNvmfFcLif;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNvmfFcLifs;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiXmlNode;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

import org.apache.commons.lang3.StringUtils;

public class NvmfFcLifTransformer extends OntapPerfTransformerBase {

    /**
     * Tag key for the interface name taken from the row's instance name.
     */
    public static final String NVMF_FC_LIF_NAME = "nvmf_fc_lif_name";
    public static final String TOTAL_THROUGHPUT = "total_throughput";

    public static DatalakePayload transformNvmfFcLifs(OntapIntegrationContext ctx) {
        DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "nvmf_fc_lif", ctx.ciTsMs);

        ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "nvmf_fc_lif");
        // Inventory fetched once and reused for every row's lookup.
        ZapiNvmfFcLifs nvmfFcLifs = ctx.currentMetrics.getNvmfFcLifs();
        for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "nvmf_fc_lif")) {
            // Initialize row comparator
            OntapPerfTransformerBase.RowCompare rowCompare = getRowCompare(currentRow, previousRows);
            // Skip if we don't have any compares to calculate
            if (rowCompare.hasNoCompare()) { continue; }

            // Initialize basic data
            String lifName = currentRow.getName();
            // The SVM UUID drives the SVM tags, while the SVM name is used only to build the
            // inventory key.
            String svmUuid = rowCompare.getValue("vserver_uuid");
            String svmName = rowCompare.getValue("vserver_name");
            String nodeName = rowCompare.getValue("node_name");

            OntapMeasurementRecord lifRecord = OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
                    .addNodeTagsByName(ctx, nodeName)
                    .addSvmTagsByUuid(ctx, svmUuid)
                    .addTag(NVMF_FC_LIF_NAME, lifName)
                    .addTag("port_id", rowCompare.getValue("port_id"))
                    .addField(TOTAL_THROUGHPUT, rate(rowCompare, "total_data"));

            // With no SVM name no key is built, and the record keeps only the performance tags and
            // field.
            if (StringUtils.isNotEmpty(svmName)) {
                String nvmfFcLifKey = ZapiXmlNode.buildKey(svmName, lifName);
                ZapiNvmfFcLif nvmfFcLif = nvmfFcLifs.get(nvmfFcLifKey);
                // An interface missing from the inventory just lacks the detail tags; the record
                // is still part of the payload.
                if (nvmfFcLif != null) {
                    lifRecord.addTag("comment", nvmfFcLif.getComment())
                            .addTag("fc-wwnn", nvmfFcLif.getFcWwnn())
                            .addTag("fc-wwpn", nvmfFcLif.getFcWwpn())
                            .addTag("home-node", nvmfFcLif.getHomeNode())
                            .addTag("home-port", nvmfFcLif.getHomePort())
                            .addTag("lif-uuid", nvmfFcLif.getLifUuid())
                            .addTag("physical-protocol", nvmfFcLif.getPhysicalProtocol())
                            .addTag("status-admin", nvmfFcLif.getStatusAdmin())
                            .addTag("transport-address", nvmfFcLif.getTransportAddress())
                            .addTag("transport-protocols", nvmfFcLif.getTransportProtocolList())
                    ;
                }
            }
        }

        return payload;
    }
}
