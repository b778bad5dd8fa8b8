/*
 * Lists managed disks with sizes in bytes, fetches each one's detail view by its id, and hands
 * that detail to the mdisk handler, which builds the model entry. Mdisks whose list row has mode
 * array also get their lsarray and lsarraymember commands run. Those commands run even while
 * crawling, when the handler itself is skipped.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.command;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.ConfigurationObject;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.IbmSvcMDiskHandler;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transport.IbmSvcSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class IbmSvcMdiskBuilder {

    static void build(IbmSvcSshClient sshClient, IbmSvcRoot modelRoot)
            throws DataSourceErrorException, IOException {
        List<Map<String, String>> mdisks =
                sshClient.executeCommandWithParsingSummary(IbmSvcCommand.SVCINFO_LSMDISK.getCommand());
        for (Map<String, String> mdisk : mdisks) {
            ConfigurationObject properties = sshClient.executeCommandWithParsingDetail(
                    IbmSvcCommand.SVCINFO_LSMDISK.getCommand() + " " + mdisk.get("id"));

            // The mode is read from the summary row, not the detail view. The array commands run
            // without parsing, and their output is not passed to the handler here.
            if ("array".equals(mdisk.get("mode"))) {
                sshClient.executeCommandWithoutParsing(
                        IbmSvcCommand.SVCINFO_LSARRAY.getCommand() + " " + mdisk.get("id"));
                sshClient.executeCommandWithoutParsing(
                        IbmSvcCommand.SVCINFO_LSARRAYMEMBER.getCommand() + " " + mdisk.get("id"));
            }

            if (modelRoot.isCrawling()) {
                continue;
            }

            IbmSvcMDiskHandler.buildMdisk(properties, modelRoot);
        }
    }

}
