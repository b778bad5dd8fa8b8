/*
 * Fetches export policies with the export-policy-get-iter call, asking only for policy id, policy
 * name and vserver under export-policy-info. Each update call turns the values read through getVal
 * into one ZapiExportPolicy and adds it to the parent cluster's export-policy collection.
 * filterDsee tells the base iteration which error messages to skip.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiExportPolicy;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds {@link ZapiExportPolicy} objects.
 */
public class ExportPolicyBuilder extends ZapiIterBase<ZapiCluster> {
    static final String EXPORT_POLICY_GET_ITER = "export-policy-get-iter";

    /**
     * Page size comes from client.getIteratorMaxRecords(). desiredAttrs limits the returned
     * export-policy-info fields to exactly the three that update reads.
     */
    ExportPolicyBuilder(ZapiCluster parent, ZapiClient client) {
        super(parent, client, //
            RequestBuilder.requestBuilder(EXPORT_POLICY_GET_ITER, client.getIteratorMaxRecords()) //
                .desiredAttrs("export-policy-info", "policy-id", "policy-name", "vserver") //
        );
    }

    /**
     * Ignores errors reporting an invalid ruleset name.
     */
    @Override
    protected boolean filterDsee(DataSourceErrorException dsee) {
        // This is a case-insensitive substring match anywhere in the message. StringUtils returns
        // false for a null message, so an error without a message is not filtered.
        return StringUtils.containsIgnoreCase(dsee.getMessage(), "Invalid ruleset name provided.");
    }

    /** {@inheritDoc} */
    @Override
    void update() {
        ZapiExportPolicy exportPolicy = parent.newExportPolicy();
        // The id arrives as text, so ParseUtils.parseLong converts it before it is stored.
        exportPolicy.setId(ParseUtils.parseLong(getVal("policy-id")));
        exportPolicy.setName(getVal("policy-name"));
        exportPolicy.setVServer(getVal("vserver"));
        parent.getExportPolicies().addUnique(exportPolicy);
    }
}
