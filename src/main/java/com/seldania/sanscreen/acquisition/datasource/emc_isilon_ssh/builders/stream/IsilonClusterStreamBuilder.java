/*
 * Collects a cluster's identity, version, status, licenses and contents over SSH and fills the
 * Isilon model. The cluster GUID is read and validated first, and a test run stops there. A full
 * run then fills the version and OneFS 8 flag, then status, then licenses, because later steps
 * branch on that flag and on the licensed-module map. Zones come next: SMB shares, NFS exports
 * and, when SMARTQUOTAS is licensed, quotas are built for each zone. Snapshots, nodes, disk pools
 * before OneFS 8, smart pools and file systems are built last, all on the same cluster object.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.stream;

import com.seldania.sanscreen.acquisition.common.JsonUtils;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.IsilonClusterBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.common.IsilonCommon;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonZone;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand.Command;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.io.IOException;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class IsilonClusterStreamBuilder {

	private static final Logger logger = Logger.getLogger(IsilonClusterStreamBuilder.class);

	static void build(
		IsilonClusterRoot modelRoot,
		IsilonSshClient sshClient,
		boolean isTest)
	throws DataSourceErrorException, IOException {
		
		// The cluster must exist and be registered on the model root before anything else, because
		// every later builder receives this instance.
		IsilonCluster cluster = buildClusterGuid(modelRoot, sshClient);
		
		// we would stop here if we only test the device.
		if(isTest) {
			return;
		}
		
		// Version must come first: it sets the OneFS 8 flag that the license, zone, disk pool and
		// child builders branch on.
		buildClusterVersion(cluster, sshClient);		
		buildClusterStatus(cluster, sshClient);				
		// Licenses are read before zones and snapshots because both steps look up entries in
		// getLicensedModules().
		buildClusterLicense(cluster, sshClient);
		
		buildSharesNfsAndQuotasForEachZone(cluster, sshClient);
	
		// A module missing from the map yields null, which counts as unlicensed. The identity test
		// works for the entries put here from autoboxed booleans, since autoboxing returns the
		// shared Boolean.TRUE constant.
		if (Boolean.TRUE == cluster.getLicensedModules().get("SNAPSHOTIQ")) {
			buildClusterSnapshotReserve(cluster, sshClient);
			IsilonSnapshotStreamBuilder.build(cluster, sshClient);
		} else {
			// Without SnapshotIQ the reserve is set to zero explicitly and no snapshot data is
			// gathered.
			cluster.setSnapshotReserve(0.0f);
		}
			
		IsilonNodeStreamBuilder.build(cluster, sshClient);

		// Disk pools are read only for clusters where the OneFS 8 JSON version query failed.
		if (!cluster.isRunningOneFsV8OrGreater()) {
			// Build disk pools in cluster.
			IsilonDiskPoolStreamBuilder.build(cluster, sshClient);			
		}
		// Build smart pools in cluster.
		IsilonSmartPoolStreamBuilder.build(cluster, sshClient);			
		
		// Build mounted file systems in cluster.
		IsilonFileSystemStreamBuilder.build(cluster, sshClient);			
	}

	private static void buildClusterSnapshotReserve(
		IsilonCluster cluster,
		IsilonSshClient sshClient) 
	throws DataSourceErrorException, IOException {
		// The command and the label searched for in its output are both chosen by the same
		// isV7orGreater test, so they always match each other.
		Command snapshotReserveCommand = cluster.isV7orGreater() ?
			Command.ISI_SNAPSHOT_RESERVE_V7 : Command.ISI_SNAPSHOT_RESERVE;
		String snapshotReserveKeyword = cluster.isV7orGreater()
			? "Reserve"
			: "Snapshot reserve percentage"; 
		
		try (IsilonCLIReader reader = new IsilonCLIReader(
			sshClient.executeIsilonCommandWithStreamReader(snapshotReserveCommand))) {
				// parse the output
				cluster.setSnapshotReserve(
					IsilonClusterBuilder.parseSnapshotReserve(
						reader,
						snapshotReserveKeyword));
		} catch (DataSourceErrorException ex) {
			// On failure the error goes to IsilonCommon.handleAPINotFoundException instead of
			// propagating directly, and setSnapshotReserve is not called.
			IsilonCommon.handleAPINotFoundException(ex);
		}
	}

	/**
	 * Every zone builds into the same cluster, so shares, exports and quotas from all zones end up
	 * in the cluster's shared collections, each build call tagged with its zone name.
	 */
	private static void buildSharesNfsAndQuotasForEachZone(
		IsilonCluster cluster,
		IsilonSshClient sshClient
		) throws DataSourceErrorException, IOException {
		
		try {
			// get zone list
			JSONArray zoneJsonArray = sshClient.executeIsilonCommandWithJson(Command.ISI_ZONE_LIST_JSON);

			if (zoneJsonArray != null) {
				// fill IsilonZone objects
				Iterator<Object> zoneJsonIterator = zoneJsonArray.iterator();
				while (zoneJsonIterator.hasNext()) {
					JSONObject props = (JSONObject) zoneJsonIterator.next();

					IsilonZone zone = cluster.createZone(JsonUtils.getString(props, "name"));

					cluster.getZones().add(zone);
					zone.setName(JsonUtils.getString(props, "name"));
					zone.setPath(JsonUtils.getString(props, "path"));
					
					IsilonSmbShareStreamBuilder.build(cluster, sshClient, zone.getName());
					IsilonNfsExportStreamBuilder.build(cluster, sshClient, zone.getName());
					if (Boolean.TRUE == cluster.getLicensedModules().get("SMARTQUOTAS")) {
						// get quota configuration for the zone
						IsilonQuotaStreamBuilder.build(cluster, sshClient, zone.getName());
					}
				}
			}
		} catch (DataSourceErrorException | IOException dsee) {
			
			// Only a simulated client whose error message contains "Failed to simulate" is handled
			// here. The child builders then run once with a null zone name. Any other failure is
			// rethrown.
			if (sshClient.isSimulating() && dsee.getMessage().contains("Failed to simulate")) {
				/* A simulated device may fail to simulate the zone list; build without a zone instead */
				IsilonSmbShareStreamBuilder.build(cluster, sshClient, null);
				IsilonNfsExportStreamBuilder.build(cluster, sshClient, null);
				if (Boolean.TRUE == cluster.getLicensedModules().get("SMARTQUOTAS")) {
					IsilonQuotaStreamBuilder.build(cluster, sshClient, null);
				}	
			} else {
				// The multi-catch rethrows the original type, which stays within the method's
				// throws clause.
				throw dsee;
			}
		}
	}

	private static void buildClusterLicense(
		IsilonCluster cluster,
		IsilonSshClient sshClient)
	throws IOException, DataSourceErrorException {
		
		// get license information
		if (cluster.isRunningOneFsV8OrGreater()) {
			if (cluster.isRunningOneFsV81OrGreater()) {
				// This API returns a JSON with a double level of contents:
				// "licenses": [
				// 	"licenses" : [
				// 	{JsonObject}
				// 	]
				// ]

				JSONArray licensesJsonArray = sshClient.executeIsilonCommandWithJson(Command.ISI_V81_LICENSE_LIST_JSON);
				// iterate over each module, in IsilonCluster-licensedModules 
				if (licensesJsonArray == null) {
					// On 8.1 and later a null license list is an error. On 8.0, null just leaves
					// the map empty.
					throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE
						, "Unexpected license data"
						, "Unexpected license data");
				}
				for (Object licensesJsonObject : licensesJsonArray) {
					// for each module_object, get its 'licenses'
					JSONObject licenses = (JSONObject) licensesJsonObject;
					// Each outer element carries its own "licenses" array, so modules come from
					// the inner arrays.
					JSONArray licensesArray = (JSONArray) licenses.get("licenses");
					for (Object licenseObject : licensesArray) {
						JSONObject license = (JSONObject) licenseObject;
						// IDs are upper-cased so the later lookups of "SNAPSHOTIQ" and
						// "SMARTQUOTAS" match whatever case the device returns. A repeated ID
						// overwrites the earlier entry.
						String moduleName = JsonUtils.getString(license, "id").toUpperCase();
						boolean isLicensed = "Licensed".equalsIgnoreCase(JsonUtils.getString(license, "status"));
						cluster.getLicensedModules().put(moduleName, isLicensed);
					}
				}
			} else {
				JSONArray licenseJsonObject = sshClient.executeIsilonCommandWithJson(Command.ISI_V8_LICENSE_LIST_JSON);

				if (licenseJsonObject != null) {
					Iterator<Object> licenseJsonIterator = licenseJsonObject.iterator();
					while (licenseJsonIterator.hasNext()) {
						JSONObject license = (JSONObject) licenseJsonIterator.next();
						String moduleName = JsonUtils.getString(license, "id").toUpperCase();
						String licenseStatus = JsonUtils.getString(license, "status");
						// For example, a status of "Evaluation" stores true and "Expired" stores
						// false. The comparison ignores case.
						boolean isActivated = "Activated".equalsIgnoreCase(licenseStatus);
						// using Evaluation as open, otherwise the evaluation licensed features are not collected
						boolean isEvaluation = "Evaluation".equalsIgnoreCase(licenseStatus);
						cluster.getLicensedModules().put(moduleName, isActivated || isEvaluation);
					}
				}
			}
		} else {
			// get license status - returns output without json
			try(IsilonCLIReader reader = new IsilonCLIReader(
				sshClient.executeIsilonCommandWithStreamReader(Command.ISI_LICENSE_STATUS))) {
					
				// parse the output
				IsilonClusterBuilder.parseClusterLicenses(reader, cluster);
			}
		}
	}
	
	/**
	 * Reads the GUID from the first line of GET_GUID, rejects it unless every character is a hex
	 * digit, then creates the cluster from the trimmed value and sets it on the root.
	 */
	private static IsilonCluster buildClusterGuid(IsilonClusterRoot modelRoot, IsilonSshClient sshClient)
	throws DataSourceErrorException {

		// get GUID
		String guid = sshClient.getFirstLine(Command.GET_GUID);
		checkValidGuid(guid);
		IsilonCluster cluster = modelRoot.createCluster(guid.trim());
		modelRoot.setCluster(cluster);
		return cluster;
	}

	private static void checkValidGuid(String guid) throws DataSourceErrorException {
		// For example, "0a1B" passes, while "0a-1" throws at the '-' character with
		// INTERNAL_ERROR.
		for (char c : guid.toCharArray()) {
			if (((c < '0') || (c > '9')) && ((c < 'a') || (c > 'f')) && ((c < 'A') || (c > 'F'))) {
				String error = "Invalid cluster GUID - " + guid;
				throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, error, error);
			}
		}
	}

	private static void buildClusterVersion(
		IsilonCluster cluster, 
		IsilonSshClient sshClient)
	throws IOException, DataSourceErrorException {
		
		// get version
		// run a simple JSON command to check if this is a 8.x cluster or newer
		try {
			JSONArray versionJsonObject = sshClient.executeIsilonCommandWithJson(Command.ISI_V8_VERSION_JSON);
			// This throw is caught by the catch below, so a null or empty reply also falls back to
			// the 7.x command.
			if (versionJsonObject == null || versionJsonObject.isEmpty()) {
				throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE
					, "Unexpected version data"
					, "Unexpected version data");
			}
			// Only the first element is read, and a missing "release" key yields a null version.
			JSONObject versionRoot = (JSONObject) versionJsonObject.get(0);
			cluster.setVersion(JsonUtils.getString(versionRoot, "release", null));
			cluster.setRunningOneFsV8OrGreater(true);
		} catch (DataSourceErrorException e) {
			// The catch covers every DataSourceErrorException from the JSON attempt. In that case
			// setRunningOneFsV8OrGreater(true) is never called.
			logger.info("Failed to query cluster version using [" + Command.ISI_V8_VERSION_JSON
				+ "], trying 7.x command instead ");
			// obtain version string using ISI_OS_RELEASE for clusters older than 8.x
			cluster.setVersion(sshClient.getFirstLine(Command.ISI_OS_RELEASE));
		}
	}

	private static void buildClusterStatus(
		IsilonCluster cluster, 
		IsilonSshClient sshClient)
	throws DataSourceErrorException, IOException {
		
		// Try-with-resources closes the command's reader even if parsing throws.
		try (IsilonCLIReader reader = new IsilonCLIReader(
			sshClient.executeIsilonCommandWithStreamReader(Command.ISI_CLUSTER_STATUS))) {
				
			// parse the output
			IsilonClusterBuilder.parseClusterStatus(reader, cluster);
		}
	}
}
