/*
 * Lists nodes, fetches each node's detail view by its id, and uses that detail twice: first to
 * build the node, then to build that node's ports. While crawling, the commands still run but
 * neither build step happens. A client exception ends the loop and propagates.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.command;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.ConfigurationObject;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.IbmSvcNodeHandler;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcNode;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transport.IbmSvcSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class IbmSvcNodeBuilder {

    static void build(IbmSvcSshClient sshClient, IbmSvcRoot modelRoot)
            throws DataSourceErrorException, IOException {
        List<Map<String, String>> nodes =
                sshClient.executeCommandWithParsingSummary(IbmSvcCommand.SVCINFO_LSNODE.getCommand());
        for (Map<String, String> node : nodes) {
            ConfigurationObject properties = sshClient.executeCommandWithParsingDetail(
                    IbmSvcCommand.SVCINFO_LSNODE.getCommand() + " " + node.get("id"));

            if (modelRoot.isCrawling()) {
                continue;
            }

            // The node returned here is passed to buildNodePort with the same properties, so the
            // node has to be built before its ports.
            IbmSvcNode svcNode = IbmSvcNodeHandler.buildNode(properties, modelRoot);
            IbmSvcNodeHandler.buildNodePort(properties, modelRoot, svcNode);
        }
    }

}
