/*
 * Records each object store attached to an aggregate from the paged aggr-object-store-get-iter
 * reply. Every object-store-information entry becomes one model object on the parent cluster. The
 * three-argument constructor lets subclasses send a different request while keeping update.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrObjectStore;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class AggregateObjectStoreBuilder extends ZapiIterBase<ZapiCluster> {
	static final String AGGR_OBJECT_STORE_BUILDER = "AggregateObjectStoreBuilder";

	AggregateObjectStoreBuilder(ZapiCluster cluster, ZapiClient client) {
		this(cluster, client, RequestBuilder.requestBuilder("aggr-object-store-get-iter",
				client.getIteratorMaxRecords())
				.desiredAttrs("object-store-information", "aggregate", "aggregate-uuid",
						"object-store-name", "object-store-uuid", "used-space", "license-used-percent",
						"object-store-availability", "provider-type", "size-limit",
						"tiering-fullness-threshold", "mirror-type"));
	}

	/**
	 * Subclasses that request fewer attributes still run the same update, which reads all eleven
	 * attribute names.
	 */
	AggregateObjectStoreBuilder(ZapiCluster cluster, ZapiClient client, RequestBuilder requestBuilder) {
		super(cluster, client, requestBuilder);
	}

	@Override
	void update() {
		// A new object is made for every entry, and each setter below takes its value from one
		// requested attribute of that entry.
		final ZapiAggrObjectStore objectStore = parent.newZapiAggrObjectStore();
		objectStore.setAggregateName(getVal("aggregate"));
		objectStore.setAggregateUuid(getVal("aggregate-uuid"));
		objectStore.setObjectStoreName(getVal("object-store-name"));
		objectStore.setObjectStoreUuid(getVal("object-store-uuid"));
		// Sizes and the two percentage or threshold values go through ParseUtils. The remaining
		// fields are stored as the text returned.
		objectStore.setObjectStoreUsedSpaceInByte(ParseUtils.parseLong(getVal("used-space")));
		objectStore.setLicenseUsedPercent(ParseUtils.parseInteger(getVal("license-used-percent")));
		objectStore.setObjectStoreAvailability(getVal("object-store-availability"));
		objectStore.setObjectStoreProviderType(getVal("provider-type"));
		objectStore.setObjectStoreSizeLimit(ParseUtils.parseLong(getVal("size-limit")));
		objectStore.setObjectStoreTieringFullnessThreshold(ParseUtils.parseInteger(getVal("tiering-fullness-threshold")));
		objectStore.setObjectStoreMirrorType(getVal("mirror-type"));
		parent.getObjectStores().addUnique(objectStore);
	}
}
