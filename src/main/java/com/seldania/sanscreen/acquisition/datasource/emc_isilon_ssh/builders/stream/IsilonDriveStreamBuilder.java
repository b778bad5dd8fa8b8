/*
 * Adds drives to one node. On OneFS 8 and later a single JSON device listing for the node's
 * logical number supplies every property. Older clusters take two passes over the text command:
 * the first collects bay numbers, and the second queries each bay and parses that drive's details.
 * Each drive is created by the node and added to the node's drive list before its fields are set.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.stream;

import com.seldania.sanscreen.acquisition.common.JsonUtils;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.IsilonDriveBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonDrive;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonNode;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand.Command;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class IsilonDriveStreamBuilder {

	static void build(
		IsilonCluster cluster, 
		IsilonSshClient sshClient,
		IsilonNode node)
	throws DataSourceErrorException, IOException {

		if (cluster.isRunningOneFsV8OrGreater()) {
			try {
				JSONArray drivesJsonObject =
						sshClient.executeIsilonCommandWithJson(Command.ISI_V8_DEVICES_LIST_JSON, node.getLogicalNodeNum());
				// A null listing leaves the node without drives rather than failing.
				if (drivesJsonObject != null) {
					Iterator<Object> driveIterator = drivesJsonObject.iterator();
					while (driveIterator.hasNext()) {
						JSONObject props = (JSONObject) driveIterator.next();

						IsilonDrive drive = node.createDrive(JsonUtils.getString(props, "baynum"));

						node.getDrives().add(drive);

						drive.setStatus(JsonUtils.getString(props, "ui_state", null));
						String model = JsonUtils.getString(props, "model");
						// The model string is split at its first space. For example, "Maker M100
						// 4TB" gives manufacturer "Maker" and model "M100 4TB". With no space
						// (index -1) or a leading space (index 0), the whole string becomes the
						// model and no manufacturer is set.
						int index = model.indexOf(' ');
						if (index > 0) {
							drive.setManufacturer(model.substring(0, index));
							drive.setModel(model.substring(index + 1));
						} else {
							drive.setModel(model);
						}
						drive.setSerialNumber(JsonUtils.getString(props, "serial", null));
						drive.setBlocks(JsonUtils.getLongObject(props, "blocks", null));
						drive.setLNum(JsonUtils.getLongObject(props, "lnum", null));
						drive.setInterfaceType(JsonUtils.getString(props, "interface_type", null));
						drive.setMediaType(JsonUtils.getString(props, "media_type", null));
						drive.setPurpose(JsonUtils.getString(props, "purpose", null));
						drive.setLogicalBlockLength(JsonUtils.getIntObject(props, "logical_block_length", null));
						drive.setPhysicalBlockLength(JsonUtils.getIntObject(props, "physical_block_length", null));
					}
				}
			} catch (DataSourceErrorException dsee) {
				// Only a simulated client's "Failed to simulate execution" error is swallowed.
				// Drives already added before such a failure stay on the node.
				if (!sshClient.isSimulating() || !dsee.getMessage().contains("Failed to simulate execution")) {
					throw dsee;
				}
			}
		} else {
			List<String> driveBays = new ArrayList<>();
			
			// first allow the builder to populate driveBays 
			try(IsilonCLIReader reader = new IsilonCLIReader(
				sshClient.executeIsilonCommandWithStreamReader(Command.ISI_DEVICES, node.getLogicalNodeNum()))) {
					// The first pass only fills driveBays. Drives are created in the loop below.
					IsilonDriveBuilder.parseDriveBay(reader, node, driveBays);
			}
			// Each bay gets its own command using the qualifier "logicalNode:bay". For example,
			// node 3 with bay "7" queries "3:7".
			for (String driveBayNum : driveBays) {
				// get device information
				String deviceQualifier = node.getLogicalNodeNum().toString() + ":" + driveBayNum;

				IsilonDrive drive = node.createDrive(driveBayNum);
				node.getDrives().add(drive);

				try(IsilonCLIReader reader = new IsilonCLIReader(
					sshClient.executeIsilonCommandWithStreamReader(Command.ISI_DEVICES, deviceQualifier))) {
						IsilonDriveBuilder.parseDrive(reader, node, drive);
				}
			}
		}
	}
}
