/*
 * Requests three ext_cache_obj counters through MetricsIterBase: accesses, disk reads replaced and
 * hit percent. getPerfIds is overridden so that, on the legacy simulator, the instances queried
 * are built from node names instead of the base list.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import java.util.List;
import java.util.stream.Collectors;

public class ExtCacheObjMetricsBuilder extends MetricsIterBase {
    public static final String EC_SUFFIX = ":kernel:ec0";

    // ONTAP input headers
    public static final String ACCESSES = "accesses";
    public static final String DISK_READS_REPLACED = "disk_reads_replaced";
    public static final String HIT_PERCENT = "hit_percent";

    ExtCacheObjMetricsBuilder(PerfContext perfContext) {
        super(perfContext, "ext_cache_obj", new String [] {ACCESSES, DISK_READS_REPLACED, HIT_PERCENT});
    }

    @Override
    List<String> getPerfIds() {
        // The base list is computed first, even in the case where it is then replaced.
        List<String> perfIds = super.getPerfIds();

        // On the legacy simulator, use the individual :kernel:ec0 instance of every controller as perfIds.
        if (perfContext.client.isSimLegacy() && (perfContext.foundationSummary != null)) {
            return perfContext.foundationSummary.getNodeNameToFound().keySet().stream()
                    .map(ExtCacheObjMetricsBuilder::getExtCacheObjPerfUUID)
                    .collect(Collectors.toList());
        }
        return perfIds;
    }

    /**
     * The node name is joined with EC_SUFFIX; for example, "node1" becomes "node1:kernel:ec0".
     */
    private static String getExtCacheObjPerfUUID(String nodeName) {
        return nodeName + EC_SUFFIX;
    }
}
