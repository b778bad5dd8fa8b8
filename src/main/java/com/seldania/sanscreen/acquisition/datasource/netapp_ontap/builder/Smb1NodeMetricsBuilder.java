/*
 * Lists the counter names for the "smb1:node" object and passes them, with the PerfContext, to the
 * MetricsIterBase constructor; the class adds no methods. Each latency name sits directly before
 * its _base name in the array.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class Smb1NodeMetricsBuilder extends MetricsIterBase {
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
	 * Package-private, so only code in this package can create it.
	 */
	Smb1NodeMetricsBuilder(PerfContext perfContext) {
		super(perfContext, "smb1:node",
				new String[] {
						LATENCY, LATENCY_BASE,
						READ_LATENCY, READ_LATENCY_BASE,
						WRITE_LATENCY, WRITE_LATENCY_BASE,
						OPS, READ_OPS, WRITE_OPS
				});
	}

}
