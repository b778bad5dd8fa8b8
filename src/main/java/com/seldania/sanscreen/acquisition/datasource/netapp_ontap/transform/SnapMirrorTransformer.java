/*
 * Turns the SnapMirror relationships of the current collection into "snapmirror" records, one per
 * relationship, with no comparison against a previous collection. Text values such as clusters,
 * volumes, vservers, states and schedule become tags, and counts, sizes and durations become
 * fields. Three fields are derived: the last transfer's throughput from its size and duration, and
 * total failed and total successful counts from the update and resync counts. The last transfer
 * end time is turned into a readable date tag.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiSnapMirror;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.math.Numerics;
import com.seldania.sanscreen.acquisition.performance.math.TimeUnit;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SnapMirrorTransformer extends OntapPerfTransformerBase {

    public static DatalakePayload transformSnapMirrors(OntapIntegrationContext ctx){

        var facts = new DatalakePayload(ctx.configuration.getCategory(), "snapmirror", ctx.ciTsMs);
        var snapMirrors = ctx.currentMetrics.getSnapMirrors();
        // SimpleDateFormat is not thread-safe, so one is made per call and stays local; it formats
        // in the JVM's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        // The end timestamp is multiplied by 1000 because Date takes milliseconds; 1000 seconds
        // becomes 1000000 ms. A null timestamp leaves the tag value null instead of formatting
        // anything.
        for (ZapiSnapMirror sm : snapMirrors){
            // The end timestamp is in seconds
            var lastTransferEndDt = sm.getLastTransferEndTimestamp() == null ? null : sdf.format(new Date(sm.getLastTransferEndTimestamp().longValue() * 1000L));
            // last-transfer-throughput passes last-transfer-size over last-transfer-duration to
            // ratePs with seconds as the unit. total-failed-count combines update and resync
            // failures through sumDefined, and total-successful-count does the same for successes.
            // is-healthy goes through valOrEmpty.
            OntapMeasurementRecord.newMeasurementRecord(ctx, facts)
                            .addTag("current-transfer-type", sm.getCurrentTransferType())
                            .addTag("destination-cluster", sm.getDestinationCluster())
                            .addTag("destination-volume", sm.getDestinationVolume())
                            .addTag("destination-vserver", sm.getDestinationVServer())
                            .addTag("destination-location", sm.getDestLocation())
                            .addTag("source-cluster", sm.getSourceCluster())
                            .addTag("source-volume", sm.getSourceVolume())
                            .addTag("source-vserver", sm.getSourceVServer())
                            .addTag("source-location", sm.getSourceLocation())
                            .addTag("mirror-state", sm.getMirrorState())
                            .addTag("relationship-id", sm.getRelationshipId())
                            .addTag("relationship-type", sm.getRelationshipType())
                            .addTag("is-healthy", valOrEmpty(sm.getHealthy()))
                            .addField("lag-time", sm.getLagTime())
                            .addField("max-transfer-rate", sm.getMaxTransferRate())
                            .addTag("schedule", sm.getSchedule())
                            .addField("total-transfer-bytes", sm.getTotalTransferBytes())
                            .addField("last-transfer-size", sm.getLastTransferSize())
                            .addField("last-transfer-duration", sm.getLastTransferDuration())
                            .addField("last-transfer-throughput", Numerics.ratePs(
                                    Numeric.valueOf(sm.getLastTransferSize()), Numeric.valueOf(sm.getLastTransferDuration()), TimeUnit.SECONDS))
                            .addTag("last-transfer-end-timestamp", lastTransferEndDt)
                            .addTag("relationship-status", sm.getRelationshipStatus())
                            .addTag("policy-type", sm.getPolicyType())
                            .addField("update-failed-count", sm.getUpdateFailedCount())
                            .addField("update-successful-count", sm.getUpdateSuccessfulCount())
                            .addField("resync-failed-count", sm.getResyncFailedCount())
                            .addField("resync-successful-count", sm.getResyncSuccessfulCount())
                            .addField("total-failed-count", Numerics.sumDefined(
                                    Numeric.valueOf(sm.getUpdateFailedCount()),
                                    Numeric.valueOf(sm.getResyncFailedCount())))
                            .addField("total-successful-count", Numerics.sumDefined(
                                    Numeric.valueOf(sm.getUpdateSuccessfulCount()),
                                    Numeric.valueOf(sm.getResyncSuccessfulCount())));
        }

        return facts;
    }
}
