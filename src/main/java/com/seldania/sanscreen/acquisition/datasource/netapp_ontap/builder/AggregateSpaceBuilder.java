/*
 * Fills in space figures for the aggregate object stores already held by the cluster, using the
 * aggr-space-get-iter listing. The constructor indexes the cluster's existing ZapiAggrObjectStore
 * entries by aggregate name, so those stores must be loaded on the parent before this builder is
 * created, and stores added later are not seen. Each record is then matched by its aggregate name,
 * and its numeric fields are copied onto every matching non-mirror store.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggrObjectStore;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AggregateSpaceBuilder extends ZapiIterBase<ZapiCluster> {
	static final String AGGR_SPACE_BUILDER = "AggregateSpaceBuilder";
	/**
	 * Maps an aggregate name to the object stores on that aggregate; it is filled once in the
	 * constructor and only read afterwards.
	 */
	Map<String, List<ZapiAggrObjectStore>>aggrToNameToObjectStore = new HashMap<>(); 
	
	AggregateSpaceBuilder(ZapiCluster cluster, ZapiClient client) {
		super(cluster, client,
				RequestBuilder.requestBuilder("aggr-space-get-iter", client.getIteratorMaxRecords())
				.desiredAttrs("space-information", 
				"aggregate",
				"object-store-metadata",
				"object-store-physical-used",
				"object-store-referenced-capacity",
				"object-store-sis-space-saved",
				"object-store-size",
				"object-store-unreclaimed-space",
				"tier-name"));
		// Runs after super(), so parent is set; the index reflects the parent's object stores as
		// they stand at construction time.
		establishAggrToObjectStreMapping();
	}
	
	private void establishAggrToObjectStreMapping() {
		for(ZapiAggrObjectStore zapiAggrObjectStore : parent.getObjectStores()) {
			// Several stores can share one aggregate, so each key holds a list, e.g. two stores on
			// aggr1 give aggr1 -> [storeA, storeB].
			aggrToNameToObjectStore.computeIfAbsent(zapiAggrObjectStore.getAggregateName(), k -> new ArrayList<ZapiAggrObjectStore>()).add(zapiAggrObjectStore);
		}
	}

	@Override
	void update() {
		String aggrName = getVal("aggregate");
		String objectStoreMetadata = getVal("object-store-metadata");
		String objectStorePhysicalUsed = getVal("object-store-physical-used");
		String objectStoreReferencedCapacity = getVal("object-store-referenced-capacity");
		String objectStoreSisSavedCapacity = getVal("object-store-sis-space-saved");
		String objectStoreCapacity = getVal("object-store-size");
		String objectStoreUnreclaimedCapacity = getVal("object-store-unreclaimed-space");
		String tierName = getVal("tier-name");
		// A record for an aggregate with no indexed store is ignored; this lookup is exact and
		// case-sensitive, unlike the name check inside the loop.
		if (aggrToNameToObjectStore.get(aggrName) == null) {
			return;
		}
		for(ZapiAggrObjectStore aggrObjectStore : aggrToNameToObjectStore.get(aggrName)) {
			if (aggrObjectStore != null) {
				// Stores whose mirror type is mirror, in any letter case, are skipped, so only the
				// other stores receive the figures.
				if("mirror".equalsIgnoreCase(aggrObjectStore.getObjectStoreMirrorType())){
					continue;
				}
				// Skips a store whose own aggregate name is blank or differs, ignoring case, from
				// the record's aggregate name.
				if (!(StringUtils.isNotBlank(aggrObjectStore.getAggregateName()) && aggrObjectStore.getAggregateName().equalsIgnoreCase(aggrName))) {
					continue;
				}
				// Each field is written only when the record has a non-empty value, so a missing
				// attribute leaves the store's earlier value in place instead of overwriting it.
				if (StringUtils.isNotEmpty(objectStoreMetadata)) {
					aggrObjectStore.setObjectStoreMetadataSpaceInByte(ParseUtils.parseLong(objectStoreMetadata));
				}
				if (StringUtils.isNotEmpty(objectStorePhysicalUsed)) {
					aggrObjectStore.setObjectStorePhysicalUsedSpaceInByte(ParseUtils.parseLong(objectStorePhysicalUsed));
				}
				if (StringUtils.isNotEmpty(objectStoreReferencedCapacity)) {
					aggrObjectStore.setObjectStoreReferencedSpaceInByte(ParseUtils.parseLong(objectStoreReferencedCapacity));
				}
				if (StringUtils.isNotEmpty(objectStoreSisSavedCapacity)) {
					aggrObjectStore.setObjectStoreSisSpaceSavedInByte(ParseUtils.parseLong(objectStoreSisSavedCapacity));
				}
				if (StringUtils.isNotEmpty(objectStoreCapacity)) {
					aggrObjectStore.setObjectStoreSizeInByte(ParseUtils.parseLong(objectStoreCapacity));
				}
				if (StringUtils.isNotEmpty(objectStoreUnreclaimedCapacity)) {
					aggrObjectStore.setObjectStoreUnreclaimedSpaceInByte(ParseUtils.parseLong(objectStoreUnreclaimedCapacity));
				}
				if (StringUtils.isNotEmpty(tierName)) {					
					aggrObjectStore.setTierName(tierName);
				}
			}
		}
	}
}
