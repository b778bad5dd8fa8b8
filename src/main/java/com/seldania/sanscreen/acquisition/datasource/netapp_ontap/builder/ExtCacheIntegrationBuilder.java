/*
 * Declares the integration metrics request for the ext_cache_obj object and hands its column list
 * to IntegrationMetricsIterBase, adding no behaviour of its own. The columns cover disk reads
 * replaced, accesses, hit percent, inserts, evicts, invalidates and usage, plus hits and misses,
 * each also split into normal level 0, metadata file, directory and indirect.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class ExtCacheIntegrationBuilder extends IntegrationMetricsIterBase {

    // ONTAP input headers
    public static final String DISK_READS_REPLACED = "disk_reads_replaced";
    public static final String ACCESSES = "accesses";
    public static final String HIT_PERCENT = "hit_percent";
    public static final String INSERTS = "inserts";
    public static final String EVICTS = "evicts";
    public static final String INVALIDATES = "invalidates";
    public static final String USAGE = "usage";
    public static final String HIT = "hit";
    public static final String HIT_NORMAL_LEV0 = "hit_normal_lev0";
    public static final String HIT_METADATA_FILE = "hit_metadata_file";
    public static final String HIT_DIRECTORY = "hit_directory";
    public static final String HIT_INDIRECT = "hit_indirect";
    public static final String MISS = "miss";
    public static final String MISS_NORMAL_LEV0 = "miss_normal_lev0";
    public static final String MISS_METADATA_FILE = "miss_metadata_file";
    public static final String MISS_DIRECTORY = "miss_directory";
    public static final String MISS_INDIRECT = "miss_indirect";

    public ExtCacheIntegrationBuilder(PerfContext perfContext) {
        // This array's order is the order the base class receives. node_name and node_uuid are
        // given as literals and come before all the counters.
        super(perfContext, "ext_cache_obj", new String [] {"node_name", "node_uuid", DISK_READS_REPLACED, ACCESSES, HIT_PERCENT, INSERTS, EVICTS, INVALIDATES, USAGE, HIT, HIT_NORMAL_LEV0, HIT_METADATA_FILE, HIT_DIRECTORY, HIT_INDIRECT, MISS, MISS_NORMAL_LEV0, MISS_METADATA_FILE, MISS_DIRECTORY, MISS_INDIRECT});
    }
}
