/*
 * Adds the Fibre Channel target ports of the default local cluster to the model, but only when
 * that cluster reports a microcode version of 7.7.0 or later. The node IDs already in the cluster
 * are collected first, and the target ports are listed once. For each port, a ConfigurationObject
 * carrying node_id, WWPN and status goes to the port handler, and the virtualized and host IO
 * flags are then set on the port it returns. A simulator "Failed to simulate" error ends the
 * method quietly; any other data source error propagates.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.command;

import com.seldania.sanscreen.acquisition.common.VersionComparator;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.ConfigurationObject;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.IbmSvcPortFcHandler;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcNode;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcStorageWWPN;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transport.IbmSvcSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

// SVCINFO_LSTARGETPORTFC
class IbmSvcTargetPortFcBuilder {
	
	static void build(IbmSvcSshClient sshClient, IbmSvcRoot modelRoot) throws DataSourceErrorException {
		// An empty or missing microcode version means the version gate below cannot be judged, so
		// nothing is built.
		IbmSvcCluster ibmSvcCluster = modelRoot.getDefaultLocalCluster();
		
		//Check to see if it is supposed to have this target port
		if (StringUtils.isEmpty(ibmSvcCluster.getMicroCodeVersion())) {
			return;
		}
		
		if (VersionComparator.compareVersions(ibmSvcCluster.getMicroCodeVersion(), "7.7.0") < 0) {
			// Only for version 7.7.0 and above will this be available
			return;
		}
		
		// These are the node IDs of the nodes already in the model, used below to drop inactive
		// ports whose owning node is unknown.
		HashSet<String> nodeIds = new HashSet<>();
		for (IbmSvcNode ibmSvcNode : ibmSvcCluster.getIbmSvcNodes()) {
			nodeIds.add(ibmSvcNode.getKey().getNodeID());
		}
		
		try {
			List<Map<String, String>> targetPorts = sshClient.executeCommandWithParsingSummary(IbmSvcCommand.SVCINFO_LSTARGETPORTFC.getCommand());

			// Crawling returns right after the single summary command, because no per-port detail
			// command is issued here.
			if (modelRoot.isCrawling()) {
				return;
			}
			
			for (Map<String, String> targetPort: targetPorts){
				ConfigurationObject configurationObject = new ConfigurationObject(targetPort.get("id"));
				
				String nodeId;
				String status;
				// A port with a current node counts as active on that node; otherwise it is
				// recorded against its owning node as inactive.
				if (StringUtils.isNotEmpty(targetPort.get("current_node_id"))) {
					nodeId = targetPort.get("current_node_id");
					status = "active";
				} else {
					nodeId = targetPort.get("owning_node_id");
					status = "inactive";
				}
				
				// Only inactive ports on unknown nodes are skipped. An active port is still built
				// even if its current node is not among the collected IDs.
				if (!nodeIds.contains(nodeId)) {
					if ("inactive".equals(status)) {
						// Just ignore
						continue;
					}
				}

				configurationObject.addPropertyValue("node_id", nodeId);
				configurationObject.addPropertyValue("WWPN", targetPort.get("WWPN"));
				configurationObject.addPropertyValue("status", status);

				IbmSvcStorageWWPN port = IbmSvcPortFcHandler.buildFcPort(configurationObject, modelRoot);
				if (port != null) {
					// Only the exact text "yes" sets either flag; any other value, or a missing
					// one, sets it false.
					port.setVirtualized("yes".equals( targetPort.get("virtualized")));
					port.setHostIoPermitted("yes".equals( targetPort.get("host_io_permitted")));
				}
			}
		} catch (DataSourceErrorException ex) {
			if (sshClient.isSimulating() && ex.getMessage().contains("Failed to simulate")) {
				// Just ignore, because the simulator won't have the proper data 
				return;
			}
			
			throw ex;
		}
		
	}

}
