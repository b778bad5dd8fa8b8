/*
 * Requests the aggr-object-store-config-get-iter listing, paged by client.getIteratorMaxRecords(),
 * and turns each returned record into a ZapiAggrObjectStoreConfig attached to the parent cluster.
 * The second constructor accepts a ready RequestBuilder, so a caller can supply its own request in
 * place of the default one built here.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrObjectStoreConfig;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class AggregateObjectStoreConfigBuilder extends ZapiIterBase<ZapiCluster> {
	static final String AGGR_OBJECT_STORE_CONFIG_BUILDER = "AggregateObjectStoreConfigBuilder";
	
	AggregateObjectStoreConfigBuilder(ZapiCluster cluster, ZapiClient client) {
		super(cluster, client,
				RequestBuilder.requestBuilder("aggr-object-store-config-get-iter", client.getIteratorMaxRecords())
				.desiredAttrs(".aggr-object-store-config-info",
						"object-store-name",
						"object-store-uuid",
						"s3-name",
						"server",
						"used-space",
						"provider-type",
						"license-used-percent"));
	}
	AggregateObjectStoreConfigBuilder(ZapiCluster cluster, ZapiClient client, RequestBuilder requestBuilder	) {
		super(cluster, client, requestBuilder);
	}

	@Override
	void update() {
		// The config object is created through the parent cluster and joins the cluster's
		// collection only at the addUnique call at the end.
		ZapiAggrObjectStoreConfig objectStoreConfig = parent.newZapiAggrObjectStoreConfig();
		objectStoreConfig.setObjectStoreName(getVal("object-store-name"));
		// used-space is parsed to a long with ParseUtils.parseLong, while name, UUID, s3-name and
		// server are stored as the raw strings.
		objectStoreConfig.setObjectStoreUsedSpace(ParseUtils.parseLong(getVal("used-space")));
		objectStoreConfig.setObjectStoreUuid(getVal("object-store-uuid"));
		objectStoreConfig.setS3Name(getVal("s3-name"));
		objectStoreConfig.setServer(getVal("server"));
		parent.getObjectStoreConfigs().addUnique(objectStoreConfig);
	}
}
