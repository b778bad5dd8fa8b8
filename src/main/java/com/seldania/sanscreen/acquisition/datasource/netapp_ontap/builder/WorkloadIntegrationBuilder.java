/*
 * Declares the counter set for the "workload" object. It starts with identity fields that tie each
 * workload to a policy group, aggregate, node and data object. These are followed by operation,
 * data, latency and sequential I/O counters. Each name is a public constant, and the same
 * constants fill the array passed to the base constructor.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class WorkloadIntegrationBuilder extends IntegrationMetricsIterBase {
  /**
   * Identity fields cover the policy group, data object, aggregate and node, including a data
   * object file handle that the volume builder does not request.
   */
  public static final String POLICY_GROUP_NAME = "policy_group_name";
  public static final String POLICY_GROUP_UUID = "policy_group_uuid";
  public static final String DATA_OBJECT_NAME = "data_object_name";
  public static final String DATA_OBJECT_TYPE = "data_object_type";
  public static final String DATA_OBJECT_UUID = "data_object_uuid";
  public static final String DATA_OBJECT_FILE_HANDLE = "data_object_file_handle";
  public static final String AGGR_NAME = "aggr_name";
  public static final String AGGR_UUID = "aggr_uuid";
  public static final String NODE_NAME = "node_name";
  public static final String NODE_UUID = "node_uuid";
  /**
   * Operation counts, data totals and latencies, each split into overall, read and write values.
   */
  public static final String OPS = "ops";
  public static final String READ_OPS = "read_ops";
  public static final String WRITE_OPS = "write_ops";
  public static final String TOTAL_DATA = "total_data";
  public static final String READ_DATA = "read_data";
  public static final String WRITE_DATA = "write_data";
  public static final String LATENCY = "latency";
  public static final String READ_LATENCY = "read_latency";
  public static final String WRITE_LATENCY = "write_latency";
  /**
   * Each ratio counter is paired with a _base counter that comes right after it in the array.
   */
  public static final String READ_IO_TYPE = "read_io_type";
  public static final String READ_IO_TYPE_BASE = "read_io_type_base";
  public static final String SEQUENTIAL_READS = "sequential_reads";
  public static final String SEQUENTIAL_READS_BASE = "sequential_reads_base";
  public static final String SEQUENTIAL_WRITES = "sequential_writes";
  public static final String SEQUENTIAL_WRITES_BASE = "sequential_writes_base";

  /**
   * The array lists policy group, aggregate and node fields before the data object fields, an
   * order that differs from the constant declarations, and puts all metrics after them.
   */
  public WorkloadIntegrationBuilder(PerfContext perfContext, int workerNum) {
    super(
        perfContext,
        "workload",
        workerNum,
        new String[] {
          POLICY_GROUP_NAME,
          POLICY_GROUP_UUID,
          AGGR_NAME,
          AGGR_UUID,
          NODE_NAME,
          NODE_UUID,
          DATA_OBJECT_NAME,
          DATA_OBJECT_TYPE,
          DATA_OBJECT_UUID,
          DATA_OBJECT_FILE_HANDLE,
          OPS,
          READ_OPS,
          WRITE_OPS,
          TOTAL_DATA,
          READ_DATA,
          WRITE_DATA,
          LATENCY,
          READ_LATENCY,
          WRITE_LATENCY,
          READ_IO_TYPE,
          READ_IO_TYPE_BASE,
          SEQUENTIAL_READS,
          SEQUENTIAL_READS_BASE,
          SEQUENTIAL_WRITES,
          SEQUENTIAL_WRITES_BASE
        });
  }
}
