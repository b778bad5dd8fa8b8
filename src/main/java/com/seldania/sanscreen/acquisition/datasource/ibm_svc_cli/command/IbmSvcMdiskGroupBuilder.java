/*
 * Lists mdisk groups with sizes in bytes, fetches each group's detail view by its id, fills in a
 * missing name, and passes the properties to the mdisk group handler, which builds the model
 * entry. While crawling, only the commands run: neither the name fill-in nor the handler takes
 * place.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.command;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.ConfigurationObject;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.IbmSvcMDiskGroupHandler;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transport.IbmSvcSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

class IbmSvcMdiskGroupBuilder {

    static void build(IbmSvcSshClient sshClient, IbmSvcRoot modelRoot)
            throws DataSourceErrorException, IOException {
        List<Map<String, String>> mdiskGroups = sshClient
                .executeCommandWithParsingSummary(IbmSvcCommand.SVCINFO_LSMDISKGRP.getCommand());

        for (Map<String, String> mdiskGroup : mdiskGroups) {
            ConfigurationObject properties = sshClient
                    .executeCommandWithParsingDetail(IbmSvcCommand.SVCINFO_LSMDISKGRP.getCommand() + " "
                            + mdiskGroup.get("id"));

            if (modelRoot.isCrawling()) {
                continue;
            }

            adjustMdiskGroupProperties(properties);
            IbmSvcMDiskGroupHandler.buildMdiskGroup(properties, modelRoot);
        }
    }
    
    /**
     * When name is null or empty, adds the parent_mdisk_grp_name value as the name, so the handler
     * has a name to use. For example, an empty name with parent_mdisk_grp_name "pool0" gets name
     * "pool0". A group that already has a name is left unchanged.
     */
    private static void adjustMdiskGroupProperties(ConfigurationObject properties) {
        if (StringUtils.isEmpty(properties.getPropertyOnlyValue("name"))) {
            properties.addPropertyValue("name", properties.getPropertyOnlyValue("parent_mdisk_grp_name"));
        }
    }
}
