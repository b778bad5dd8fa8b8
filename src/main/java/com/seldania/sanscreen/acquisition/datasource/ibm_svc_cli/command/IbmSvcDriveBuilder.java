/*
 * Lists drives with sizes in bytes, fetches each drive's detail view by the id from its list row,
 * and lets the drive handler turn that detail into model data. While crawling, the SSH commands
 * still run but the handler is not called. A client failure aborts the loop and propagates.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.command;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.ConfigurationObject;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.IbmSvcDriveHandler;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transport.IbmSvcSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class IbmSvcDriveBuilder {

    static void build(IbmSvcSshClient sshClient, IbmSvcRoot modelRoot)
            throws DataSourceErrorException, IOException {
        List<Map<String, String>> drives = sshClient.executeCommandWithParsingSummary(IbmSvcCommand.SVCINFO_LSDRIVE.getCommand());
        for (Map<String, String> drive : drives) {
            ConfigurationObject properties = sshClient.executeCommandWithParsingDetail(
                    IbmSvcCommand.SVCINFO_LSDRIVE.getCommand() + " " + drive.get("id"));

            if (modelRoot.isCrawling()) {
                continue;
            }

            IbmSvcDriveHandler.buildDrive(properties, modelRoot);
        }
    }

}
