/*
 * Target performance counters, in the order their values follow the four fixed columns of each
 * row.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

enum TargetObjectPerformanceCounters {
	rd_bw,
	wr_bw,
	rd_latency,
	wr_latency,
	rd_iops,
	wr_iops,
}
