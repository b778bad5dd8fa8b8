/*
 * Collects CIFS, internal and NFS operation counters for qtrees through MetricsIterBase, passing a
 * worker number through to the base. It filters the instance ids the base supplies, dropping any
 * that contain a comma and logging them in one warning.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapDataSource;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class QtreeMetricsBuilder extends MetricsIterBase {
    private static final Logger LOG = Logger.getLogger(QtreeMetricsBuilder.class);
    public static final String CIFS_OPS = "cifs_ops";
    public static final String INTERNAL_OPS = "internal_ops";
    public static final String NFS_OPS = "nfs_ops";

    QtreeMetricsBuilder(PerfContext perfContext, int workerNum) {
        super(perfContext, "qtree", workerNum, new String[] {CIFS_OPS, INTERNAL_OPS, NFS_OPS});
    }

    @Override
    List<String> getPerfIds() {
        List<String> allPerfIds = super.getPerfIds();
        // Both lists are sized to the full input, the most either can hold.
        List<String> validPerfIds = new ArrayList<>(allPerfIds.size());
        List<String> invalidPerfIds = new ArrayList<>(allPerfIds.size());

        // perf ids containing a comma are skipped
        for (String perfId : allPerfIds) {
            // For example, from vol1/q1 and vol1/a,b only vol1/q1 is kept.
            if (StringUtils.contains(perfId, ',')) {
                invalidPerfIds.add(perfId);
                continue;
            }
            validPerfIds.add(perfId);
        }

        // The warning is written only when something was skipped. It gives the count and the
        // skipped ids joined by commas.
        if (!invalidPerfIds.isEmpty()) {
            LOG.warn(NetAppOntapDataSource.buildLogMessage(perfContext.ontapPackage, "skipping " + invalidPerfIds.size() + " invalid qtree name(s): " + StringUtils.join(invalidPerfIds, ',')));
        }

        return validPerfIds;
    }
}
