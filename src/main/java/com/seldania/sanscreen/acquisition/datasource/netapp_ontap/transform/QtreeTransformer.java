package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQtree;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;

import java.util.Map;
import java.util.stream.Collectors;

public class QtreeTransformer extends OntapPerfTransformerBase {

    public static final String QTREE_NAME = "qtree_name";

    /**
     * Emits one qtree record per current perf row that has a previous sample. Each record carries
     * the qtree's configuration tags and, when a tree quota matches, its size fields.
     */
    public static DatalakePayload transformQtrees(OntapIntegrationContext ctx) {

        var facts = new DatalakePayload(ctx.configuration.getCategory(), "qtree", ctx.ciTsMs);
        var previousPerfInstances = getRowsOrEmpty(ctx.previousMetrics, "qtree");

        // Build a map of qtrees by name.
        // The key format depends on the version: before 9.5 it is vserver/volume/qtree,
        // from 9.5 on it is vserver:volume/qtree.
        boolean isLt95 = ctx.currentMetrics.lessThan("9.5");
        // Example for vserver svm1, volume vol1, qtree q1: the key is "svm1/vol1/q1" before 9.5
        // and "svm1:vol1/q1" from 9.5 on. Both maps use this format, so one key serves both
        // lookups.
        final String mapKeyFormat = isLt95 ? "%s/%s/%s" : "%s:%s/%s";

        // Collectors.toMap throws IllegalStateException if two qtrees yield the same key.
        Map<String, ZapiQtree> qtreeMap =  ctx.currentMetrics.getQtrees().stream().collect(Collectors.toMap(
                qtree -> String.format(mapKeyFormat,
                qtree.getVServerName(),
                qtree.getVolumeName(),
                qtree.getQtreeName()),
                qtree -> qtree));

        // Only tree quotas enter this map, so a qtree key never matches a user or group quota.
        var quotaMap = ctx.currentMetrics.getQuotas().stream()
                .filter( q -> QuotaTransformer.QUOTA_TYPE_TREE.equals(q.getQuotaType()))
                .collect(Collectors.toMap(
                        quota -> String.format(mapKeyFormat, quota.getVServer(), quota.getVolume(), quota.getQtree()),
                        quota -> quota));

        for (var currentRecord : getRowsOrEmpty(ctx.currentMetrics, "qtree")) {

            var rowCompare = getRowCompare(currentRecord, previousPerfInstances);

            // Rates need the previous sample, so rows without one produce no record.
            if (rowCompare.hasNoCompare()) {
                continue;
            }

            var qtreeInstanceName = currentRecord.getName();
            var vserverName = rowCompare.getValue("vserver_name");
            var vserverUuid = rowCompare.getValue("vserver_uuid");
            var parentVolume = rowCompare.getValue("parent_vol");

            var builder = OntapMeasurementRecord.newMeasurementRecord(ctx, facts)
                    .addNodeTagsByName(ctx, rowCompare.getValue("node_name"))
                    .addSvmTagsByUuid(ctx, vserverUuid)
                    .addTag(QTREE_NAME, qtreeInstanceName)
                    .addTag("parent_vol", parentVolume)
                    .addField("cifs_ops", rate(rowCompare, "cifs_ops"))
                    .addField("internal_ops", rate(rowCompare, "internal_ops"))
                    .addField("nfs_ops", rate(rowCompare, "nfs_ops"));

            // Before 9.5, instance name "vol1/q1" becomes "svm1/vol1/q1". From 9.5 on, the
            // instance name already matches the map key.
            String key = isLt95 ? String.format("%s/%s", vserverName, qtreeInstanceName) : qtreeInstanceName;
            // Before 9.5 the instance name has no vserver prefix, so it is added for the lookup
            var qTree = qtreeMap.get(key);
            if(qTree != null) {
                builder.addTag("export-policy", qTree.getExportPolicyName())
                        .addTag("security-style", qTree.getSecurityStyle())
                        .addTag("status", qTree.getStatus())
                        .addTag("id", valOrEmpty(qTree.getQtreeId()));

                // Use the qtree name as target with the quota for quota type tree
                var quota = quotaMap.get(key);
                if (quota != null) {

                    QuotaTransformer.addCommonQuotaMetrics(builder, quota);

                    // The OnTAP quota disk limit is described one of two ways...
                    // 1) A "-" indicating there is no limit defined for the qtree
                    // 2) A defined number for the qtree usage limit
                    // This is important when computing a pct used value.
                    Numeric total = null;
                    // A disk limit of "-" means no limit, so the parent volume's total size is
                    // used as the denominator.
                    if (quota.getDiskLimit().equals(QuotaTransformer.UNLIMITED)) {
                        // No fixed limit has been applied to our quota (based on our relationship to Volume).
                        // In this case, we normalize the pct used based on the full size of the Volume.
                        var optVolume = ctx.currentMetrics.getVolumes()
                                .stream()
                                .filter(v -> v.getName().equals(parentVolume) && v.getVServerUuid().equals(vserverUuid))
                                .findFirst();
                        // If no such volume exists, total stays null and no size fields are added.
                        if (optVolume.isPresent()) {
                            total = Numeric.valueOf(optVolume.get().getSizeTotal());
                        }
                    } else {
                        total = Numeric.valueOf(quota.getDiskLimit());
                    }
                    if (total != null) {
                        builder.addField("size-total", total)
                                .addField("size_used_percent", percent(Numeric.valueOf(quota.getDiskUsed()), total));
                    }
                }
            }
        }
        return facts;
    }
}
