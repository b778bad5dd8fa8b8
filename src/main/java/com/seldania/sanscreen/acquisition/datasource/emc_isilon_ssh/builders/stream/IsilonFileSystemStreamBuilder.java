package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.stream;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.builders.IsilonFileSystemBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand.Command;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;
import java.io.Reader;

/**
 * Extract File System data from device and populate Isilon model.
 */
class IsilonFileSystemStreamBuilder {

	static void build(IsilonCluster cluster, IsilonSshClient sshClient) 
	throws DataSourceErrorException, IOException {

		// get file system usages
		try (IsilonCLIReader reader = new IsilonCLIReader(
			sshClient.executeIsilonCommandWithStreamReader(Command.DF), sshClient.isSimulating())) {

				IsilonFileSystemBuilder.parseFileSystem(reader, cluster);
		}
		
		// Call but ignore DF_H for hard drive usages
		try {
			// DF_H output is never read, and the reader is closed at once. Any failure, including
			// a null reader, is swallowed so this step can never fail the build.
			Reader reader = sshClient.executeIsilonCommandWithStreamReader(Command.DF_H);
			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			// ignore any exception in this optional phase of the build
		}
	}
}
