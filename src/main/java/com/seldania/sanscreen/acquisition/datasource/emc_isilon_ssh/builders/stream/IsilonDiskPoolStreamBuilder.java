/*
 * Fills disk pool usage for the cluster, and is called only for clusters that did not answer the
 * OneFS 8 version query. For version 7 or later it runs GET_NODEGROUP_USAGES and parses node
 * groups. Older clusters get GET_DISKPOOL_USAGES with the disk-pool parser instead. Each reader is
 * closed by try-with-resources after IsilonDiskPoolBuilder parses it into the cluster.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.stream;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.IsilonDiskPoolBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand.Command;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;

/**
 * Extract disk pool data from device and populate Isilon model.
 */
class IsilonDiskPoolStreamBuilder {

	static void build(IsilonCluster cluster, IsilonSshClient sshClient)
	throws DataSourceErrorException, IOException {

		if (cluster.isV7orGreater()) {
			try (IsilonCLIReader reader = new IsilonCLIReader(
				sshClient.executeIsilonCommandWithStreamReader(Command.GET_NODEGROUP_USAGES))) {
					IsilonDiskPoolBuilder.parseNodeGroupUsage(reader, cluster);
			}
		} 
		else {
			try (IsilonCLIReader reader = new IsilonCLIReader(
				sshClient.executeIsilonCommandWithStreamReader(Command.GET_DISKPOOL_USAGES))) {
					IsilonDiskPoolBuilder.parseDiskPoolUsage(reader, cluster);
			}
		}
	}
}
