/*
 * Turns the quota list of the current collection into "quota" payload records, one for each user
 * or group quota, tagged with volume, target, quota type and a comma-joined user list. Tree quotas
 * are skipped here; QtreeTransformer matches them to qtrees itself, using QUOTA_TYPE_TREE and
 * UNLIMITED, and adds their usage through the same addCommonQuotaMetrics. The "-" value of a limit
 * decides which percentage fields get written, so every record has the used values but only some
 * have percentages.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQuota;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQuotas;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;

import java.util.stream.Collectors;

public class QuotaTransformer extends OntapPerfTransformerBase {

    private static final String SIZE_USED = "size_used";
    /**
     * Each percentage field is written only when its matching limit is set, that is, not "-".
     */
    private static final String SIZE_USED_SOFT_LIMIT_PERCENT =
            "size_used_soft_limit_percent";
    private static final String SIZE_USED_HARD_LIMIT_PERCENT =
            "size_used_hard_limit_percent";
    private static final String FILES_USED = "files_used";
    private static final String FILES_USED_SOFT_LIMIT_PERCENT =
            "files_used_soft_limit_percent";
    private static final String FILES_USED_HARD_LIMIT_PERCENT =
            "files_used_hard_limit_percent";
    private static final String QUOTA_TYPE = "quota_type";
    private static final String TARGET = "target";
    private static final String VOLUME = "volume";
    private static final String USERS = "users";
    private static final String QUOTA_TYPE_USER = "user";
    private static final String QUOTA_TYPE_GROUP = "group";
    /**
     * Public because QtreeTransformer keeps only quotas of this type when it builds its map of
     * quotas by qtree.
     */
    public static final String QUOTA_TYPE_TREE = "tree";
    /**
     * Marker for a limit that is not set; QtreeTransformer compares the disk limit with it, and
     * addCommonQuotaMetrics checks the same "-" literal.
     */
    public static final String UNLIMITED = "-";
    public static final String DEFAULT_QUOTA_TARGET = "*";


    public static DatalakePayload transformQuotas(OntapIntegrationContext ctx) {

        var facts = new DatalakePayload(ctx.configuration.getCategory(), "quota", ctx.ciTsMs);
        ZapiQuotas quotas = ctx.currentMetrics.getQuotas();

        // The type test ignores case, so "USER" or "Group" pass; tree quotas and any other type
        // are skipped.
        for (var quota : quotas) {

            // Only user and group quotas are reported here
            if (!quota.getQuotaType().equalsIgnoreCase(QUOTA_TYPE_USER) && !quota.getQuotaType().equalsIgnoreCase(QUOTA_TYPE_GROUP)) {
                continue;
            }

            var builder = OntapMeasurementRecord.newMeasurementRecord(ctx, facts)
                    .addTag(VOLUME, quota.getVolume())
                    .addTag(TARGET, quota.getTarget())
                    .addTag(QUOTA_TYPE, quota.getQuotaType());
                addCommonQuotaMetrics(builder, quota);
                // Starts as an empty string, not null, so the users tag is still added when the
                // quota lists no users; users u1 and u2 give "u1,u2".
                String users = "";
                if (!quota.getQuotaUsers().isEmpty())
                    users = quota.getQuotaUsers().stream().map(u -> u.getUserName()).collect(Collectors.joining(","));
                builder.addTag(USERS, users);
        }

        return facts;
    }

    /**
     * Always adds size_used and files_used, then each of the four percentages only when its limit
     * is not "-", passing the used value and the limit to percent. For example, disk used 500 with
     * soft disk limit "-" and disk limit 1000 adds only size_used_hard_limit_percent, from 500 and
     * 1000. Protected so QtreeTransformer, in the same package, can add these fields to a qtree
     * record.
     */
    protected static void addCommonQuotaMetrics(OntapMeasurementRecord builder, ZapiQuota quota) {
            builder.addField(SIZE_USED, Numeric.valueOf(quota.getDiskUsed()))
                    .addField(FILES_USED, Numeric.valueOf(quota.getFilesUsed()));
            if (!quota.getSoftDiskLimit().equals("-"))
                builder.addField(SIZE_USED_SOFT_LIMIT_PERCENT, percent(Numeric.valueOf(quota.getDiskUsed()), Numeric.valueOf(quota.getSoftDiskLimit())));
            if (!quota.getDiskLimit().equals("-"))
                builder.addField(SIZE_USED_HARD_LIMIT_PERCENT, percent(Numeric.valueOf(quota.getDiskUsed()), Numeric.valueOf(quota.getDiskLimit())));
            if (!quota.getSoftFileLimit().equals("-"))
                builder.addField(FILES_USED_SOFT_LIMIT_PERCENT, percent(Numeric.valueOf(quota.getFilesUsed()), Numeric.valueOf(quota.getSoftFileLimit())));
            if (!quota.getFileLimit().equals("-"))
                builder.addField(FILES_USED_HARD_LIMIT_PERCENT, percent(Numeric.valueOf(quota.getFilesUsed()), Numeric.valueOf(quota.getFileLimit())));

    }
}
