/*
 * Names the seven cluster counters that ClusterObjectPerformanceJsonHandler copies into each raw
 * sample.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

enum ClusterObjectPerformanceCounters
{
    rd_bw, wr_bw, rd_latency, wr_latency, rd_iops, wr_iops, unaligned_iops;
}
