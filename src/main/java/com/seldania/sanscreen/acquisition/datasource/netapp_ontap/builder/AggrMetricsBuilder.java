/*
 * Asks MetricsIterBase for metrics of the "aggregate" object, naming the node columns and the
 * read, write, transfer and block counters to fetch.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class AggrMetricsBuilder extends MetricsIterBase {
	public static final String NODE_NAME = "node_name";
	public static final String NODE_UUID = "node_uuid";
	public static final String CP_READ_BLOCKS = "cp_read_blocks";
	public static final String CP_READS = "cp_reads";
	public static final String TOTAL_TRANSFERS = "total_transfers";
	public static final String TOTAL_BLOCKS = "total_blocks";
	public static final String USER_READ_BLOCKS = "user_read_blocks";
	public static final String USER_READS = "user_reads";
	public static final String USER_WRITE_BLOCKS = "user_write_blocks";
	public static final String USER_WRITES = "user_writes";

	/**
	 * The list holds two node identifiers followed by eight counters; each constant names one
	 * column passed in this order to the superclass.
	 */
	AggrMetricsBuilder(PerfContext perfContext) {
		super(perfContext, "aggregate", NODE_NAME, NODE_UUID,
				CP_READ_BLOCKS, CP_READS, TOTAL_TRANSFERS, TOTAL_BLOCKS,
				USER_READ_BLOCKS, USER_READS, USER_WRITE_BLOCKS, USER_WRITES);
	}
}
