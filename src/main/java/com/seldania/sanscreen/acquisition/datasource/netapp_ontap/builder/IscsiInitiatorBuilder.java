/*
 * Fetches iSCSI initiator sessions with iscsi-initiator-get-iter and records the current entry as
 * an initiator on the parent cluster. It copies the node name, alias, target session id, portal
 * group name and vserver.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiInitiator;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class IscsiInitiatorBuilder extends ZapiIterBase<ZapiCluster> {

    static final String ISCSI_INITIATOR_GET_ITER = "iscsi-initiator-get-iter";

    public IscsiInitiatorBuilder(ZapiCluster parent, ZapiClient client) {
	super(parent, client, RequestBuilder.requestBuilder(ISCSI_INITIATOR_GET_ITER, client.getIteratorMaxRecords())
		.desiredAttrs("iscsi-initiator-list-entry-info", "initiator-nodename", "initiator-aliasname",
			"target-session-id", "tpgroup-name", "vserver"));
    }

    @Override
    void update() {
	ZapiIscsiInitiator initiator = parent.newIscsiInitiator();
	initiator.setNode(getVal("initiator-nodename"));
	initiator.setAliasName(getVal("initiator-aliasname"));
	// The session id is the only numeric field: ParseUtils.parseLong converts the text that getVal
	// returns, and ParseUtils decides what happens when that text is absent or malformed.
	initiator.setTargetSessionId(ParseUtils.parseLong(getVal("target-session-id")));
	initiator.setTpGroupName(getVal("tpgroup-name"));
	initiator.setvServer(getVal("vserver"));
	// The initiator goes through addUnique on the cluster's initiator list only after all five
	// fields are set.
	parent.getIscsiInitiators().addUnique(initiator);
    }
}
