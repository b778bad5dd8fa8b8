/*
 * Adds NFS exports to the cluster's shared export list, one call per zone. On OneFS 8 and later a
 * zone-filtered JSON listing is read, and each entry becomes an export with paths, description,
 * permission and client lists joined into strings. Version 7 and older clusters instead parse text
 * output from two different commands, and those parsers receive no zone. A simulated device that
 * rejects the zoned command is retried without the zone filter.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.stream;

import com.seldania.sanscreen.acquisition.common.JsonUtils;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.IsilonNFSExportBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.common.IsilonCommon;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonNFSExport;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand.Command;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class IsilonNfsExportStreamBuilder {

	private static final Logger logger = Logger.getLogger(IsilonNfsExportStreamBuilder.class);

	static void build(
		IsilonCluster cluster,
		IsilonSshClient sshClient,
		String zoneName)
	throws DataSourceErrorException, IOException {
		
		if (cluster.isRunningOneFsV8OrGreater()) {
			// for v8 and greater you can try to reduce the output to that for a given zone (without having to read 
			// unrelated info for all zones)
			JSONArray nfsExportJsonObject = null;
			try {
				// A null zoneName is passed through as-is, as happens in the cluster builder's
				// simulation fallback.
				nfsExportJsonObject = sshClient.executeIsilonCommandWithJson(Command.ISI_LIST_NFS_EXPORTS_JSON, zoneName);
			} catch (DataSourceErrorException dsee) {
				// Outside simulation, or for any other message, the error propagates unchanged.
				if (sshClient.isSimulating() && dsee.getMessage().contains("Failed to simulate")) {
					try {
						// Simulated device may not support --zone
						nfsExportJsonObject = sshClient.executeIsilonCommandWithJson(Command.ISI_LIST_NFS_EXPORTS_JSON_WITHOUT_ZONE);
					} catch (DataSourceErrorException ex) {
						 // A failure of the unzoned retry goes to
						 // IsilonCommon.handleAPINotFoundException. If that returns,
						 // nfsExportJsonObject stays null and no exports are added.
						 IsilonCommon.handleAPINotFoundException(ex);
					}			
						
				} else {
					throw dsee;
				}
			}

			if (nfsExportJsonObject != null) {
				Iterator<Object> nfsExportIterator = nfsExportJsonObject.iterator();
				while (nfsExportIterator.hasNext()) {
					JSONObject nfsJson = (JSONObject) nfsExportIterator.next();

					IsilonNFSExport nfsExport = cluster.createNFSExport(JsonUtils.getString(nfsJson, "id"));

					// Exports from every zone accumulate in the same cluster list.
					cluster.getNFSExports().add(nfsExport);
					nfsExport.setPath(parseJsonArrayObject(nfsJson.get("paths")));
					nfsExport.setComment(JsonUtils.getString(nfsJson, "description"));
					Boolean readOnly = JsonUtils.getBooleanObject(nfsJson, "read_only", null);
					// If "read_only" is missing, the default permission is left unset. True maps
					// to "read-only" and false to "read-write".
					if (readOnly != null) {
						nfsExport.setDefaultPermission(readOnly.booleanValue() ? "read-only" : "read-write");
					}
					nfsExport.setClients(parseJsonArrayObject(nfsJson.get("clients")));
					nfsExport.setRootClients(parseJsonArrayObject(nfsJson.get("root_clients")));
					nfsExport.setReadOnlyclients(parseJsonArrayObject(nfsJson.get("read_only_clients")));
					nfsExport.setReadWriteclients(parseJsonArrayObject(nfsJson.get("read_write_clients")));
					nfsExport.setUnresolvedclients(parseJsonArrayObject(nfsJson.get("unresolved_clients")));
				}
			}

		} else if (cluster.isV7orGreater()) {
			try (IsilonCLIReader reader = new IsilonCLIReader(
				sshClient.executeIsilonCommandWithStreamReader(Command.ISI_LIST_NFS_EXPORTS_V7))) {
					IsilonNFSExportBuilder.parseNfsExportV7(reader, cluster);
			}
		} else {
			try (IsilonCLIReader reader = new IsilonCLIReader(
				sshClient.executeIsilonCommandWithStreamReader(Command.ISI_LIST_NFS_EXPORTS))) {
					IsilonNFSExportBuilder.parseNfsExport(reader, cluster);
			}
		}
	}

	private static String parseJsonArrayObject(Object jsonObject) {
		JSONArray jsonArray = (JSONArray) jsonObject;
		if (jsonArray == null || jsonArray.isEmpty()) {
			return null;
		} else {
			return StringUtils.join(jsonArray.iterator(), ',');
		}
	}
}
