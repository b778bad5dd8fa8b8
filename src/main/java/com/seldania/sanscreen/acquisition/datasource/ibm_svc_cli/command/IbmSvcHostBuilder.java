/*
 * Lists hosts, fetches each host's detail view by the id from its list row, and gives that detail
 * to the host handler to build model data. In crawling mode the commands are still sent but the
 * handler is skipped. An exception from the client ends the loop and propagates.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.command;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.ConfigurationObject;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.IbmSvcHostHandler;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transport.IbmSvcSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class IbmSvcHostBuilder {

    static void build(IbmSvcSshClient sshClient, IbmSvcRoot modelRoot)
            throws DataSourceErrorException, IOException {
        List<Map<String, String>> hosts =
                sshClient.executeCommandWithParsingSummary(IbmSvcCommand.SVCINFO_LSHOST.getCommand());
        for (Map<String, String> host : hosts) {
            ConfigurationObject properties = sshClient.executeCommandWithParsingDetail(
                    IbmSvcCommand.SVCINFO_LSHOST.getCommand() + " " + host.get("id"));

            if (modelRoot.isCrawling()) {
                continue;
            }

            IbmSvcHostHandler.buildHost(properties, modelRoot);
        }
    }

}
