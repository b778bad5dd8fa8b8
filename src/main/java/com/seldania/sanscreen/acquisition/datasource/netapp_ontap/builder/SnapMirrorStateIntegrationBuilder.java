/*
 * Configures the snapmirror-get-iter request that SnapMirrorBuilder uses, taking the cluster and
 * client from a PerfContext. The inherited code then handles snapmirror relationship records. The
 * string constants are attribute names inside snapmirror-info. The constructor passes twenty-six
 * of them as desired attributes, so each record is limited to those fields. Nothing is overridden,
 * so record handling stays with SnapMirrorBuilder.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class SnapMirrorStateIntegrationBuilder extends SnapMirrorBuilder {
    /**
     * Spelled exactly as the API names them. A misspelled name is still a valid string, so the
     * compiler will not catch it.
     */
    public static final String CURRENT_TRANSFER_TYPE = "current-transfer-type";
    public static final String DESTINATION_CLUSTER = "destination-cluster";
    public static final String DESTINATION_VOLUME = "destination-volume";
    public static final String DESTINATION_VSERVER = "destination-vserver";
    public static final String DESTINATION_LOCATION = "destination-location";
    public static final String SOURCE_CLUSTER = "source-cluster";
    public static final String SOURCE_VOLUME = "source-volume";
    public static final String SOURCE_VSERVER = "source-vserver";
    public static final String SOURCE_LOCATION = "source-location";
    public static final String MIRROR_STATE = "mirror-state";
    public static final String RELATIONSHIP_ID = "relationship-id";
    public static final String RELATIONSHIP_TYPE = "relationship-type";
    public static final String IS_HEALTHY = "is-healthy";
    public static final String LAG_TIME = "lag-time";
    public static final String MAX_TRANSFER_RATE = "max-transfer-rate";
    public static final String SCHEDULE = "schedule";
    public static final String TOTAL_TRANSFER_BYTES = "total-transfer-bytes";
    public static final String LAST_TRANSFER_SIZE = "last-transfer-size";
    public static final String LAST_TRANSFER_DURATION = "last-transfer-duration";
    public static final String LAST_TRANSFER_END_TIMESTAMP = "last-transfer-end-timestamp";
    public static final String RELATIONSHIP_STATUS = "relationship-status";
    public static final String POLICY_TYPE = "policy-type";
    public static final String UPDATE_FAILED_COUNT = "update-failed-count";
    public static final String UPDATE_SUCCESSFUL_COUNT = "update-successful-count";
    public static final String RESYNC_FAILED_COUNT = "resync-failed-count";
    public static final String RESYNC_SUCCESSFUL_COUNT = "resync-successful-count";
    public static final String TOTAL_FAILED_COUNT = "total-failed-count";
    public static final String TOTAL_SUCCESSFUL_COUNT = "total-successful-count";
    public static final String LAST_TRANSFER_THROUGHPUT = "last-transfer-throughput";

    /**
     * The request is built inside the super call, so it can only use the constructor argument and
     * not any fields of this object.
     */
    public SnapMirrorStateIntegrationBuilder(PerfContext perfContext) {
        // The page size comes from the client's getIteratorMaxRecords. expandTrue receives the
        // cluster before desiredAttrs names snapmirror-info as the record element. The attributes
        // are grouped as transfer type, destination, source, mirror state and identity, health and
        // lag, rate and schedule, last transfer, status and policy, and then update and resync
        // counts.
        super(perfContext.cluster, perfContext.client,
                RequestBuilder.requestBuilder("snapmirror-get-iter", perfContext.client.getIteratorMaxRecords())
                        .expandTrue(perfContext.cluster)
                        .desiredAttrs("snapmirror-info",
                                CURRENT_TRANSFER_TYPE, DESTINATION_CLUSTER, DESTINATION_VOLUME,
                                DESTINATION_VSERVER, DESTINATION_LOCATION,
                                SOURCE_CLUSTER, SOURCE_VOLUME, SOURCE_VSERVER,
                                SOURCE_LOCATION, MIRROR_STATE,
                                RELATIONSHIP_ID, RELATIONSHIP_TYPE,
                                IS_HEALTHY, LAG_TIME,
                                MAX_TRANSFER_RATE, SCHEDULE, TOTAL_TRANSFER_BYTES,
                                LAST_TRANSFER_SIZE, LAST_TRANSFER_DURATION, LAST_TRANSFER_END_TIMESTAMP,
                                RELATIONSHIP_STATUS, POLICY_TYPE,
                                UPDATE_FAILED_COUNT, UPDATE_SUCCESSFUL_COUNT,
                                RESYNC_FAILED_COUNT, RESYNC_SUCCESSFUL_COUNT));
    };
}
