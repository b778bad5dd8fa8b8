/*
 * Reuses VolumeBuilder's update with a smaller volume-get-iter request, limited to id, space and
 * deduplication/compression savings attributes, and takes the cluster and client from a
 * PerfContext.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

/**
 * Volume builder for volume "capacity" data.
 * The builder requests only a small number of volume details, to keep the
 * Zapi requests and responses small.
 */
public class VolumeCapacityBuilder extends VolumeBuilder {

    static final String VOLUME_CAPACITY_BUILDER = "VolumeCapacityBuilder";

    /**
     * Among the id fields only containing-aggregate-uuid, instance-uuid, name and uuid are
     * requested, so uuid is there for the skip check in update and the instance-uuid fallback
     * still applies. The performance-tier inactive-data and snapshot-reserve values are requested
     * here as well. The other setters in update read elements this request does not ask for.
     */
    public VolumeCapacityBuilder(PerfContext perfContext) {
        super(perfContext.cluster,
                perfContext.client,
                RequestBuilder.requestBuilder(VOLUME_GET_ITER, perfContext.client.getIteratorMaxRecords())
                        .desiredAttrs("volume-attributes.volume-id-attributes",
                                "containing-aggregate-uuid",
                                "instance-uuid",
                                "name",
                                "uuid")
                        .desiredAttrs("volume-attributes.volume-space-attributes",
                                "size",
                                "size-total",
                                "size-used",
                                "space-guarantee",
                                "performance-tier-inactive-user-data",
                                "performance-tier-inactive-user-data-percent",
                                "size-used-by-snapshots",
                                "snapshot-reserve-size",
                                "percentage-snapshot-reserve-used")
                        .desiredAttrs("volume-attributes.volume-sis-attributes",
                                "deduplication-space-saved",
                                "compression-space-saved",
                                "percentage-deduplication-space-saved",
                                "percentage-compression-space-saved")
        );
    }

}
