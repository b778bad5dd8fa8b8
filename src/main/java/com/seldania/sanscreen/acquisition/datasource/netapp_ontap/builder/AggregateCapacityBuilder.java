/*
 * Reuses AggregateBuilder's parsing for a capacity-focused aggr-get-iter request: name, uuid, type
 * and space figures.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class AggregateCapacityBuilder extends AggregateBuilder {
	final static String AGGR_CAPACITY_BUILDER = "AggregateCapacityBuilder";

	/**
	 * The space list adds the two performance-tier-inactive-user-data values to the sizes that
	 * AggregateBuilder.update reads.
	 */
	AggregateCapacityBuilder(PerfContext perfContext) {
		super(perfContext.cluster, perfContext.client,
				RequestBuilder.requestBuilder("aggr-get-iter", perfContext.client.getIteratorMaxRecords())
						.desiredAttrs("aggr-attributes", AGGREGATE_NAME, AGGREGATE_UUID)
						.desiredAttrs("aggr-attributes.aggr-fs-attributes", "type")
						.desiredAttrs("aggr-attributes.aggr-space-attributes",
								"data-compaction-space-saved", "data-compaction-space-saved-percent",
								"size-total", "size-used", "total-reserved-space",
								"performance-tier-inactive-user-data",
								"performance-tier-inactive-user-data-percent"));
	}
}
