/*
 * Lists every Fibre Channel port as a summary over SSH, then sends the same listing command once
 * per port id to get that port's detailed properties. Those properties go to the port handler,
 * which builds the port into the model root. While the root is crawling, every detail command is
 * still sent, but no port is built.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.command;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.ConfigurationObject;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.IbmSvcPortFcHandler;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transport.IbmSvcSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class IbmSvcPortFcBuilder {
	static void build(IbmSvcSshClient sshClient, IbmSvcRoot modelRoot) throws DataSourceErrorException, IOException {
		// First get an overview list of the ports
		List<Map<String, String>> ports = sshClient.executeCommandWithParsingSummary(IbmSvcCommand.SVCINFO_LSPORTFC.getCommand());
		
		
		// Iterate through the list of ports and get the details of each port
		for (Map<String, String> port : ports) {						
			// The detail query is the listing command, a space and the port id, so a port with id
			// "3" is queried with the command followed by " 3".
			ConfigurationObject portProperties = sshClient.executeCommandWithParsingDetail(IbmSvcCommand.SVCINFO_LSPORTFC.getCommand() + ' '  + port.get("id"));
			
			// The check comes after the detail command, so a crawl still issues one query per
			// port.
			if (modelRoot.isCrawling()) {
				continue;
			}
						
			IbmSvcPortFcHandler.buildFcPort(portProperties, modelRoot);			
		}				
	}
}
