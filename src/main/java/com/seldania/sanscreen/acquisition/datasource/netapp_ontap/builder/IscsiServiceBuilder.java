/*
 * Lists iSCSI services with iscsi-service-get-iter and adds the current entry as a service on the
 * parent cluster's list. The service carries the node, alias, availability and vserver.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiService;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class IscsiServiceBuilder extends ZapiIterBase<ZapiCluster> {

    static final String ISCSI_SERVICE_GET_ITER = "iscsi-service-get-iter";

    IscsiServiceBuilder(ZapiCluster parent, ZapiClient client) {
	super(parent, client, RequestBuilder.requestBuilder(ISCSI_SERVICE_GET_ITER, client.getIteratorMaxRecords())
		.desiredAttrs("iscsi-service-info", "alias-name", "is-available", "node-name", "vserver"));
    }

    @Override
    void update() {
	ZapiIscsiService iscsiService = parent.newIscsiService();
	iscsiService.setNode(getVal("node-name"));
	iscsiService.setAlias(getVal("alias-name"));
	// is-available arrives as text, and ParseUtils.parseBoolean converts it before it is stored.
	iscsiService.setAvailable(ParseUtils.parseBoolean(getVal("is-available")));
	iscsiService.setVServer(getVal("vserver"));
	parent.getIscsiServices().addUnique(iscsiService);
    }
}
