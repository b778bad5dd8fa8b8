/*
 * Lists the remote-copy relationships, then queries each one by id for its details. Each result
 * goes to the mirror relationship handler, which adds the relationship to the model root. While
 * crawling, only the commands run.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.command;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.ConfigurationObject;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.IbmSvcMirrorRelationshipHandler;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transport.IbmSvcSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class IbmSvcRcRelationshipBuilder {
	
	static void build(IbmSvcSshClient sshClient,	IbmSvcRoot modelRoot) throws DataSourceErrorException, IOException {
		// Each summary row must carry an "id" entry, because that value becomes the argument of
		// the detail command below.
		List<Map<String, String>> rcRelationships = sshClient.executeCommandWithParsingSummary(IbmSvcCommand.SVCINFO_LSRCRELATIONSHIP.getCommand());
	
		for (Map<String, String> rcRelationship: rcRelationships) {
			//Get the detail of rc relationship
			ConfigurationObject rcRelationshipProperties = sshClient.executeCommandWithParsingDetail(IbmSvcCommand.SVCINFO_LSRCRELATIONSHIP.getCommand() + ' '  + rcRelationship.get("id"));
			
			// The check follows the detail command, so a crawl still sends one detail query per
			// relationship and only the model building is skipped.
			if (modelRoot.isCrawling()) {
				continue;
			}			

			IbmSvcMirrorRelationshipHandler.buildMirrorRelationship(rcRelationshipProperties, modelRoot);
			
		}
	}
}
