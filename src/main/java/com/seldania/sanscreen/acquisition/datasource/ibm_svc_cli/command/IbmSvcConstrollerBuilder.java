/*
 * Lists storage controllers, fetches each controller's detail view by its id, and passes that
 * detail to the controller handler to add to the model. The list and detail commands run on every
 * call. The handler is skipped while the model root is crawling. An exception from the client
 * propagates to the caller and leaves the remaining controllers unfetched.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.command;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.ConfigurationObject;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.IbmSvcControllerHandler;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transport.IbmSvcSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class IbmSvcConstrollerBuilder {

    static void build(IbmSvcSshClient sshClient, IbmSvcRoot modelRoot)
            throws DataSourceErrorException, IOException {
        List<Map<String, String>> controllers = sshClient
                .executeCommandWithParsingSummary(IbmSvcCommand.SVCINFO_LSCONTROLLER.getCommand());
        for (Map<String, String> controller : controllers) {
            ConfigurationObject properties = sshClient.executeCommandWithParsingDetail(
                    IbmSvcCommand.SVCINFO_LSCONTROLLER.getCommand() + " " + controller.get("id"));

            if (modelRoot.isCrawling()) {
                continue;
            }

            IbmSvcControllerHandler.buildController(properties, modelRoot);
        }
    }

}
