/*
 * Collects processor counters (domain busy, processor busy and elapsed time) through
 * MetricsIterBase, overriding how the instance ids to query are chosen. Without a foundation
 * summary it falls back to ids held in the cluster model. With one, it builds an id for every CPU
 * of every node from the summary's per-node CPU counts.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProcessorMetricsBuilder extends MetricsIterBase {

    /**
     * Filled with a node name and a zero-based CPU index. For example, node a1 with 2 CPUs yields
     * a1:kernel:processor0 and a1:kernel:processor1.
     */
    private static final String CPU_PERF_ = "%s:kernel:processor%d";
    public static final String PROCESSOR_BUSY = "processor_busy";
    public static final String PROCESSOR_ELAPSED_TIME = "processor_elapsed_time";
    public static final String DOMAIN_BUSY = "domain_busy";
    public static final String KAHUNA = "kahuna";

    ProcessorMetricsBuilder(PerfContext perfContext) {
        super(perfContext, "processor", new String[] {
                DOMAIN_BUSY, PROCESSOR_BUSY, PROCESSOR_ELAPSED_TIME
        });
    }

    // processor instance names are built by iterating over nodes and cpus.

    @Override
    List<String> getPerfIds() {
        // Without a summary there are no CPU counts to expand, so the processor ids already stored
        // on the cluster model are used.
        if (null == perfContext.foundationSummary) {
            return getPerfIdsFromModel(perfContext.cluster, "processor");
        } else {
            Map<String, Integer> nodeNameToCpu = perfContext.foundationSummary.getNodeNameToCpuCount();

            // Four per node is only a starting capacity; the list grows if nodes report more CPUs.
            List<String> cpuPerfIds = new ArrayList<>(nodeNameToCpu.size() * 4);

            for (Map.Entry<String, Integer> e : nodeNameToCpu.entrySet()) {
                String nodeName = e.getKey();
                Integer cpuCount = e.getValue();
                // A count of zero adds nothing for that node.
                for (int i = 0; i < cpuCount; i++) {
                    String cpuPerfKey = String.format(CPU_PERF_, nodeName, i);
                    if (perfContext.client.isSimLegacy()) {
                        // legacy simulator expects lowercase instance names
                        cpuPerfKey = cpuPerfKey.toLowerCase();
                    }
                    cpuPerfIds.add(cpuPerfKey);
                }
            }

            return cpuPerfIds;
        }
    }
}
