/*
 * Reads iSCSI initiator authentication entries with the iscsi-initiator-auth-get-iter call and
 * turns the current record into a security entry on the parent cluster. The constructor fixes the
 * request and the attributes to fetch, and update reads that record through getVal.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiSecurityEntry;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

public class IscsiInitiatorAuthBuilder extends ZapiIterBase<ZapiCluster> {

    /**
     * Package-visible name of the API call, used only to build this class's request.
     */
    static final String ISCSI_INITIATOR_AUTH_GET_ITER = "iscsi-initiator-auth-get-iter";

    IscsiInitiatorAuthBuilder(ZapiCluster parent, ZapiClient client) {
	super(parent, client, RequestBuilder.requestBuilder(ISCSI_INITIATOR_AUTH_GET_ITER, client.getIteratorMaxRecords())
		.desiredAttrs("iscsi-security-entry-info", "vserver", "initiator", "auth-type", "user-name",
			"outbound-user-name"));
    }

    @Override
    void update() {
	// A new entry is created for each record, and the vserver, initiator and both user names are
	// copied onto it before it is added.
	ZapiIscsiSecurityEntry securityEntry = parent.newIscsiSecurityEntry();
	securityEntry.setvServer(getVal("vserver"));
	securityEntry.setInitiator(getVal("initiator"));
	securityEntry.setUserName(getVal("user-name"));
	securityEntry.setOutboundUserName(getVal("outbound-user-name"));
	// The entry is handed to addUnique only after every field is set, so any comparison made there
	// sees the complete object.
	parent.getIscsiSecurityEntries().addUnique(securityEntry);
    }
}
