/*
 * Lists enclosures, fetches the detail view of each one by its id, and hands the parsed properties
 * to the enclosure handler, which builds the model entry. When the model root reports crawling,
 * only the commands are issued and the model is left untouched. Any exception from the SSH client
 * stops the loop and propagates to the caller.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.command;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.ConfigurationObject;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.IbmSvcEnclosureHandler;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transport.IbmSvcSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class IbmSvcEnclosureBuilder {

    static void build(IbmSvcSshClient sshClient, IbmSvcRoot modelRoot)
            throws DataSourceErrorException, IOException {
        List<Map<String, String>> enclosures = sshClient
                .executeCommandWithParsingSummary(IbmSvcCommand.SVCINFO_LSENCLOSURE.getCommand());

        for (Map<String, String> enclosure : enclosures) {
            ConfigurationObject properties = sshClient.executeCommandWithParsingDetail(
                    IbmSvcCommand.SVCINFO_LSENCLOSURE.getCommand() + " " + enclosure.get("id"));

            if (modelRoot.isCrawling()) {
                continue;
            }

            IbmSvcEnclosureHandler.buildEnclosure(properties, modelRoot);
        }
        
    }

}
