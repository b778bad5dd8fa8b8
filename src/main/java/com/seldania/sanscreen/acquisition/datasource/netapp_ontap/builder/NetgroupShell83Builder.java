package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

/**
 * Sends a systemshell command on a CDOT node to run a netgroup lookup (see NetgroupShell82Builder for the
 * diag secd variant).
 *
 */
public class NetgroupShell83Builder extends NetgroupShellBuilder {

	/**
	 * This takes a vserver id rather than a vserver name. Node, vserver id and netgroup fill the
	 * placeholders in that order.
	 */
	public static final String CMD_FORMAT = "systemshell -node %s -command getXXbyYY getnetgr_bulk -c %s 4096 %s";


	NetgroupShell83Builder(ZapiCluster parent, ZapiClient client,
			String node,
            String vServerId,
            String netgroup) {
		super(parent, client,
				String.format(CMD_FORMAT, node, vServerId, netgroup));
	}

	
}
