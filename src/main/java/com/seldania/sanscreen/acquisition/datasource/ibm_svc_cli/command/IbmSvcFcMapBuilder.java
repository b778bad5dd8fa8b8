/*
 * Lists FlashCopy mappings, fetches each mapping's detail view by its id, and passes the result to
 * the FlashCopy map handler, which adds it to the model. While crawling, both commands still run
 * per mapping but no model data is built. A failing command stops the remaining mappings and
 * propagates.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.command;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.ConfigurationObject;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.IbmSvcFlashCopyMapHandler;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transport.IbmSvcSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class IbmSvcFcMapBuilder {

    static void build(IbmSvcSshClient sshClient, IbmSvcRoot modelRoot)
            throws DataSourceErrorException, IOException {
        List<Map<String, String>> fcmaps = sshClient.executeCommandWithParsingSummary(IbmSvcCommand.SVCINFO_LSFCMAP.getCommand());
        for (Map<String, String> fcmap : fcmaps) {
            ConfigurationObject properties = sshClient.executeCommandWithParsingDetail(
                    IbmSvcCommand.SVCINFO_LSFCMAP.getCommand() + " " + fcmap.get("id"));

            if (modelRoot.isCrawling()) {
                continue;
            }

            IbmSvcFlashCopyMapHandler.buildFcMap(properties, modelRoot);
        }
    }

}
