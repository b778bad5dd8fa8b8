/*
 * Lists the clusters, fetches each cluster's detail view by its id, and hands that detail to the
 * cluster handler, which adds it to the model. The lssystem commands are also issued, once at list
 * level and once per id. Their results are not read here, and any exception from them is caught
 * and dropped, so a system that rejects them still yields clusters. While the model root is
 * crawling, every command still runs but nothing is added to the model.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.command;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.ConfigurationObject;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.IbmSvcClusterHandler;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transport.IbmSvcSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class IbmSvcClusterBuilder {

    static void build(IbmSvcSshClient sshClient, IbmSvcRoot modelRoot)
            throws DataSourceErrorException, IOException {

        List<Map<String, String>> clusters = sshClient
                .executeCommandWithParsingSummary(IbmSvcCommand.SVCINFO_LSCLUSTER.getCommand());
        try {
            sshClient.executeCommandWithoutParsing(IbmSvcCommand.SVCINFO_LSSYSTEM.getCommand());
        } catch (Exception e) {
            // do nothing
        }

        for (Map<String, String> cluster : clusters) {
            ConfigurationObject properties = sshClient.executeCommandWithParsingDetail(
                    IbmSvcCommand.SVCINFO_LSCLUSTER.getCommand() + " " + cluster.get("id"));
            try {
                sshClient.executeCommandWithParsingDetail(
                        IbmSvcCommand.SVCINFO_LSSYSTEM.getCommand() + " " + cluster.get("id"));
            } catch (Exception e) {
                // do nothing
            }

            if (modelRoot.isCrawling()) {
                continue;
            }
            IbmSvcClusterHandler.buildCluster(properties, modelRoot);
        }
        
    }

}
