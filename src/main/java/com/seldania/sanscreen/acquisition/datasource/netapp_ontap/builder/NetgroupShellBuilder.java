/*
 * Subclasses supply only a formatted command string. Before delegating to SystemCliBuilder, build
 * looks up the stored output of "set -privilege diagnostic" in the parent's CLI outputs and fails
 * with a CONFIGURATION error unless that output exists and does not begin with the
 * insufficient-privileges text.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCliOutput;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract class that provides privilege level check for builders that send a shell command for 
 * running a netgroup lookup.
 *
 */
abstract class NetgroupShellBuilder extends SystemCliBuilder {

	/**
	 * Compared only as a prefix of the privilege command's output, and case-sensitively.
	 */
	public static final String INSUFF_PRIVGS = "Insufficient privileges";
	public static final String INSUFF_PRIVGS_REASON = "Reason: Insufficient privileges. The diagnostic level is required to run the netgroup lookup commands.";

	public NetgroupShellBuilder(ZapiCluster parent, ZapiClient client,
			String cliCommand) {
		super(parent, client, cliCommand);
	}
	
	@Override
	void build() throws DataSourceErrorException {
		// Relies on the privilege command having already been run and its output stored under this
		// exact key. A missing entry is treated the same as insufficient privileges.
		ZapiCliOutput diagPrivOutput = parent.getCliOutputs().get("set -privilege diagnostic");
		if (diagPrivOutput == null || StringUtils.startsWith(diagPrivOutput.getCliOutput(), INSUFF_PRIVGS)) {
			throw new DataSourceErrorException(DataSourceErrorType.CONFIGURATION, INSUFF_PRIVGS_REASON, INSUFF_PRIVGS_REASON);
		}
		super.build();
	}
	
}
