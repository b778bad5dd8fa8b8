package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

/**
 * Sends a diag secd command on a CDOT node to run a netgroup lookup (see NetgroupShell83Builder for the
 * systemshell variant).
 * 
 *
 */
public class NetgroupShell82Builder extends NetgroupShellBuilder {

	/**
	 * Node, vserver and netgroup fill the placeholders in that order, so the constructor must pass
	 * them in the same order. A null argument is formatted as the text "null".
	 */
	static final String CMD_FORMAT =
			"diag secd netgroup show-hosts" +
          						    " -node %s" +
                                    " -vserver %s" +
                                    " -netgroup-name %s";


	public NetgroupShell82Builder(ZapiCluster parent, ZapiClient client,
			String node,
            String vServer,
            String netgroup) {
		super(parent, client,
				String.format(CMD_FORMAT,
						node,
		                vServer,
		                netgroup
						));
	}

	
}
