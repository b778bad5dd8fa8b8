/*
 * Configures the integration metrics base class with the object name "copy_manager" and an array
 * of the five counter names declared below. The class adds no methods, so all request and parsing
 * behaviour comes from that base.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class CopyManagerIntegrationBuilder extends IntegrationMetricsIterBase {

    // counters
    public static final String BCE_COPY_COUNT_CURR = "bce_copy_count_curr";
    public static final String OCS_COPY_COUNT_CURR = "ocs_copy_count_curr";
    public static final String SCE_COPY_COUNT_CURR = "sce_copy_count_curr";
    public static final String SPINCE_COPY_COUNT_CURR = "spince_copy_count_curr";
    public static final String KB_COPIED = "KB_copied";

    public CopyManagerIntegrationBuilder(PerfContext perfContext) {
        super(perfContext, "copy_manager", new String[]{ BCE_COPY_COUNT_CURR, OCS_COPY_COUNT_CURR, SCE_COPY_COUNT_CURR, SPINCE_COPY_COUNT_CURR, KB_COPIED });
    }
}
