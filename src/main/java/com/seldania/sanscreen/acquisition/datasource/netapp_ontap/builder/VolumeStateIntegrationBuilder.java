package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

/**
 * Builder for volume state data model population.  This builder will generate the
 * volume reference and populate information about volume related data.
 *
 * Zapi Command: volume-get-iter
 */
public class VolumeStateIntegrationBuilder extends VolumeBuilder {
    /** Class-specific string representation: {@value} */
    public static final String VOLUME_ATTRIBUTES_VOLUME_INODE_ATTRIBUTES = "volume-attributes.volume-inode-attributes";
    /** Class-specific string representation: {@value} */
    public static final String FILES_TOTAL = "files-total";
    /** Class-specific string representation: {@value} */
    public static final String FILES_USED = "files-used";
    /** Class-specific string representation: {@value} */
    public static final String VOLUME_ATTRIBUTES_VOLUME_AUTOSIZE_ATTRIBUTES ="volume-attributes.volume-autosize-attributes";
    /** Class-specific string representation: {@value} */
    public static final String IS_ENABLED = "is-enabled";
    /** Class-specific string representation: {@value} */
    public static final String MAXIMUM_SIZE = "maximum-size";
    /** Class-specific string representation: {@value} */
    public static final String PERF_TIER_INACTIVE_USER_DATA = "performance-tier-inactive-user-data";
    /** Class-specific string representation: {@value} */
    public static final String PERF_TIER_INACTIVE_USER_DATA_PERCENT = "performance-tier-inactive-user-data-percent";
    /** Class-specific string representation: {@value} */
    public static final String VOLUME_ATTRIBUTES_VOLUME_COMP_AGGR_ATTRIBUTES = "volume-attributes.volume-comp-aggr-attributes";
    /** Class-specific string representation: {@value} */
    public static final String TIERING_POLICY = "tiering-policy";
    /** Class-specific string representation: {@value} */
    public static final String TIERING_MIN_COOLING_DAYS = "tiering-minimum-cooling-days";

    /**
     * Constructor for the {@code VolumeStateIntegrationBuilder} creating the volume instance and populating given values.
     * @param perfContext represent performance context for module execution
     */
    public VolumeStateIntegrationBuilder(PerfContext perfContext) {
        // Only the request differs from VolumeBuilder; record handling is inherited. Each
        // desiredAttrs call names a parent element, then the child attributes wanted under it. The
        // groups are: id, inode counts, state flags, space figures including inactive
        // performance-tier data, dedup and compression savings, snapshot count, QoS policy groups,
        // autosize settings, and composite-aggregate tiering policy. An attribute left out here is
        // not returned by "volume-get-iter", so a field read from it stays unset.
        super(perfContext.cluster, perfContext.client, RequestBuilder.requestBuilder("volume-get-iter", perfContext.client.getIteratorMaxRecords())
                .desiredAttrs("volume-attributes.volume-id-attributes",
                        "name", "uuid", "instance-uuid", "containing-aggregate-uuid", "owning-vserver-uuid", "junction-path", "style",
                        "type", "msid", "flexgroup-uuid", "style-extended", "comment")
                .desiredAttrs(VOLUME_ATTRIBUTES_VOLUME_INODE_ATTRIBUTES, FILES_TOTAL, FILES_USED)
                .desiredAttrs("volume-attributes.volume-state-attributes",
                        "state", "is-vserver-root", "is-cluster-volume", "is-constituent")
                .desiredAttrs("volume-attributes.volume-space-attributes",
                        "size", "size-total", "size-used", "size-used-by-snapshots",
                        "snapshot-reserve-size", "space-guarantee", PERF_TIER_INACTIVE_USER_DATA, PERF_TIER_INACTIVE_USER_DATA_PERCENT)
                .desiredAttrs("volume-attributes.volume-sis-attributes",
                        "deduplication-space-saved", "compression-space-saved",
                        "percentage-deduplication-space-saved", "percentage-compression-space-saved")
                .desiredAttrs("volume-attributes.volume-snapshot-attributes", "snapshot-count")
                .desiredAttrs("volume-attributes.volume-qos-attributes", "policy-group-name", "adaptive-policy-group-name")
                .desiredAttrs(VOLUME_ATTRIBUTES_VOLUME_AUTOSIZE_ATTRIBUTES, IS_ENABLED, MAXIMUM_SIZE)
                .desiredAttrs(VOLUME_ATTRIBUTES_VOLUME_COMP_AGGR_ATTRIBUTES, TIERING_POLICY, TIERING_MIN_COOLING_DAYS)
        );
    }

}
