/*
 * Passes the same nine counter names as Smb1NodeMetricsBuilder, but for the "smb2:node" object, to
 * the MetricsIterBase constructor; it adds no methods. Each latency name is placed directly before
 * its _base name.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class Smb2NodeMetricsBuilder extends MetricsIterBase {
	// TODO: make these pkg-private
	public static final String LATENCY = "latency";
	public static final String LATENCY_BASE = "latency_base";
	public static final String READ_LATENCY = "read_latency";
	public static final String READ_LATENCY_BASE = "read_latency_base";
	public static final String WRITE_LATENCY = "write_latency";
	public static final String WRITE_LATENCY_BASE = "write_latency_base";
	public static final String OPS = "ops";
	public static final String READ_OPS = "read_ops";
	public static final String WRITE_OPS = "write_ops";


	/**
	 * Package-private, unlike the public constructors of the integration builders here, so only
	 * code in this package can create it.
	 */
	Smb2NodeMetricsBuilder(PerfContext perfContext) {
		super(perfContext, "smb2:node",
				new String[] {
						LATENCY, LATENCY_BASE,
						READ_LATENCY, READ_LATENCY_BASE,
						WRITE_LATENCY, WRITE_LATENCY_BASE,
						OPS, READ_OPS, WRITE_OPS
				});
	}

}
