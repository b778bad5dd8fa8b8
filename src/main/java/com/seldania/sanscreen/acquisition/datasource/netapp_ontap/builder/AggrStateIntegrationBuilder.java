/*
 * Reuses the record handling inherited from AggregateBuilder with a narrower aggr-get-iter
 * request. The request covers the aggregate uuid, node names, ownership, type, the root flag and
 * space figures.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class AggrStateIntegrationBuilder extends AggregateBuilder {
	public static final String TYPE = "type";
	public static final String OWNER_ID = "owner-id";
	public static final String OWNER_NAME = "owner-name";

	public static final String SIZE_TOTAL = "size-total";
	public static final String SIZE_USED = "size-used";
	public static final String SIZE_USED_PERCENT = "size-used-percent";
	public static final String DATA_COMPACT_SPACE_SAVED = "data-compaction-space-saved";
	public static final String DATA_COMPACT_SPACE_SAVED_PERCENT = "data-compaction-space-saved-percent";
	public static final String TOTAL_RESERVED_SPACE = "total-reserved-space";

	/**
	 * The ownership attributes requested here are the source for the owner-id and owner-name reads
	 * in the inherited update. The node-name entries feed the node list that the parent builds as
	 * each node-name tag closes.
	 */
	public AggrStateIntegrationBuilder(PerfContext perfContext) {
		super(perfContext.cluster, perfContext.client,
				RequestBuilder.requestBuilder(AGGR_GET_ITER, perfContext.client.getIteratorMaxRecords())
						.desiredAttrs("aggr-attributes", AggregateBuilder.AGGREGATE_UUID)
						.desiredAttrs("aggr-attributes.nodes", "node-name")
						.desiredAttrs("aggr-attributes.aggr-ownership-attributes", OWNER_ID, OWNER_NAME)
						.desiredAttrs("aggr-attributes.aggr-fs-attributes", TYPE)
						.desiredAttrs("aggr-attributes.aggr-raid-attributes", "is-root-aggregate")
						.desiredAttrs("aggr-attributes.aggr-space-attributes",
								DATA_COMPACT_SPACE_SAVED, DATA_COMPACT_SPACE_SAVED_PERCENT,
								SIZE_TOTAL, SIZE_USED, TOTAL_RESERVED_SPACE));
	}
}
