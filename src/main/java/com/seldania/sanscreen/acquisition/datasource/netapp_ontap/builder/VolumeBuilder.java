/*
 * Requests volume records through volume-get-iter and turns each into a ZapiVolume added to the
 * parent cluster. The constructor names the attribute groups to fetch. update reads each value
 * with getVal using a key that starts at the group name, e.g. volume-space-attributes.size-used,
 * rather than the full volume-attributes path. Numeric and boolean strings are converted with
 * ParseUtils. Subclasses can pass a narrower request to the protected constructor and reuse the
 * same update.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolume;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Build volume elements in NetApp model from elements in Zapi response
 */
public class VolumeBuilder extends ZapiIterBase<ZapiCluster> {
    public static final String VOLUME_GET_ITER = "volume-get-iter";
    /**
     * Group paths are handed to desiredAttrs with their full volume-attributes prefix, while
     * update reads values keyed by only the last group segment plus the child name.
     */
    public static final String VOLUME_ATTRIBUTES_VOLUME_ID_ATTRIBUTES = "volume-attributes.volume-id-attributes";
    public static final String NAME = "name";
    public static final String UUID = "uuid";
    public static final String INSTANCE_UUID = "instance-uuid";
    public static final String CONTAINING_AGGREGATE_UUID = "containing-aggregate-uuid";
    public static final String OWNING_VSERVER_UUID = "owning-vserver-uuid";
    public static final String JUNCTION_PATH = "junction-path";
    public static final String STYLE = "style";
    public static final String TYPE = "type";
    public static final String MSID = "msid";
    public static final String FLEXGROUP_UUID = "flexgroup-uuid";
    public static final String STYLE_EXTENDED = "style-extended";
    public static final String COMMENT = "comment";
    public static final String VOLUME_ATTRIBUTES_VOLUME_STATE_ATTRIBUTES = "volume-attributes.volume-state-attributes";
    public static final String STATE = "state";
    public static final String IS_VSERVER_ROOT = "is-vserver-root";
    public static final String IS_CLUSTER_VOLUME = "is-cluster-volume";
    public static final String IS_CONSTITUENT = "is-constituent";
    public static final String VOLUME_ATTRIBUTES_VOLUME_SPACE_ATTRIBUTES = "volume-attributes.volume-space-attributes";
    public static final String SIZE = "size";
    public static final String SIZE_TOTAL = "size-total";
    public static final String SIZE_USED = "size-used";
    public static final String SIZE_USED_BY_SNAPSHOTS = "size-used-by-snapshots";
    public static final String SNAPSHOT_COUNT = "snapshot-count";
    public static final String SNAPSHOT_RESERVE_SIZE = "snapshot-reserve-size";
    public static final String SPACE_GUARANTEE = "space-guarantee";
    public static final String VOLUME_ATTRIBUTES_VOLUME_SIS_ATTRIBUTES = "volume-attributes.volume-sis-attributes";
    public static final String VOLUME_ATTRIBUTES_VOLUME_SNAPSHOT_ATTRIBUTES = "volume-attributes.volume-snapshot-attributes";
    public static final String DEDUPLICATION_SPACE_SAVED = "deduplication-space-saved";
    public static final String COMPRESSION_SPACE_SAVED = "compression-space-saved";
    public static final String PERCENTAGE_DEDUPLICATION_SPACE_SAVED = "percentage-deduplication-space-saved";
    public static final String PERCENTAGE_COMPRESSION_SPACE_SAVED = "percentage-compression-space-saved";
    public static final String VOLUME_ATTRIBUTES_VOLUME_QOS_ATTRIBUTES = "volume-attributes.volume-qos-attributes";
    public static final String POLICY_GROUP_NAME = "policy-group-name";
    public static final String ADAPTIVE_POLICY_GROUP_NAME = "adaptive-policy-group-name";

    /**
     * Builds the full request: the top-level encrypt flag first, then one desiredAttrs call per
     * attribute group. NAME is requested both in the id group and in the three-level clone-parent
     * group, so update tells the two apart only by their key prefix.
     */
    VolumeBuilder(ZapiCluster zapiCluster, ZapiClient zapiClient) {
        super(zapiCluster,
                zapiClient,
                RequestBuilder.requestBuilder(VOLUME_GET_ITER, zapiClient.getIteratorMaxRecords())
                        .desiredAttrs("volume-attributes", "encrypt")
                        .desiredAttrs(VOLUME_ATTRIBUTES_VOLUME_ID_ATTRIBUTES,
                                NAME,
                                UUID,
                                INSTANCE_UUID,
                                CONTAINING_AGGREGATE_UUID,
                                OWNING_VSERVER_UUID,
                                JUNCTION_PATH,
                                STYLE,
                                TYPE,
                                MSID,
                                FLEXGROUP_UUID,
                                STYLE_EXTENDED,
                                COMMENT)
                        .desiredAttrs(VOLUME_ATTRIBUTES_VOLUME_STATE_ATTRIBUTES,
                                STATE,
                                IS_VSERVER_ROOT,
                                IS_CLUSTER_VOLUME,
                                IS_CONSTITUENT)
                        .desiredAttrs(VOLUME_ATTRIBUTES_VOLUME_SPACE_ATTRIBUTES,
                                SIZE,
                                SIZE_TOTAL,
                                SIZE_USED,
                                "snapshot-reserve-size",
                                "percentage-snapshot-reserve-used",
                                SPACE_GUARANTEE,
                                SIZE_USED_BY_SNAPSHOTS)
                        .desiredAttrs(VOLUME_ATTRIBUTES_VOLUME_SIS_ATTRIBUTES,
                                "is-sis-volume",
                                DEDUPLICATION_SPACE_SAVED,
                                COMPRESSION_SPACE_SAVED,
                                PERCENTAGE_DEDUPLICATION_SPACE_SAVED,
                                PERCENTAGE_COMPRESSION_SPACE_SAVED)
                        .desiredAttrs("volume-attributes.volume-export-attributes",
                                "policy")
                        .desiredAttrs("volume-attributes.volume-hybrid-cache-attributes",
                                "eligibility")
                        .desiredAttrs("volume-attributes.volume-clone-attributes.volume-clone-parent-attributes",
                                NAME)
                        .desiredAttrs("volume-attributes.volume-snapshot-attributes",
                                SNAPSHOT_COUNT)
                        .desiredAttrs(VOLUME_ATTRIBUTES_VOLUME_QOS_ATTRIBUTES,
                                POLICY_GROUP_NAME,
                                ADAPTIVE_POLICY_GROUP_NAME)
                        .desiredAttrs("volume-attributes.volume-comp-aggr-attributes",
                            "tiering-policy",
                            "tiering-minimum-cooling-days")
        );
    }

    /**
     * Lets a subclass such as VolumeCapacityBuilder supply its own request while keeping this
     * update, which still reads every field whether or not that request asked for it.
     */
    protected VolumeBuilder(ZapiCluster cluster, ZapiClient client, RequestBuilder requestBuilder) {
        super(cluster, client, requestBuilder);
    }

    /**
     * Builds one ZapiVolume from the values getVal returns for the current record and adds it
     * through addUnique.
     */
    @Override
    void update() {
        ZapiVolume vol = parent.newVolume();
        // The uuid is read first because it decides whether the record is kept at all.
        vol.setUuid(getVal("volume-id-attributes." + UUID));

        // A record with an empty or missing uuid is dropped here: no other field is read and
        // nothing is added to the volumes collection.
        if (StringUtils.isEmpty(vol.getUuid()))
            return;

        // encrypt sits directly under volume-attributes, so its key has no group prefix.
        vol.setEncrypted(ParseUtils.parseBoolean(getVal("encrypt")));

        // Id fields come from volume-id-attributes; each key is that group name plus the child
        // element name.
        vol.setName(getVal("volume-id-attributes." + NAME));
        vol.setInstanceUuid(getVal("volume-id-attributes." + INSTANCE_UUID));
        vol.setAggregateUuid(getVal("volume-id-attributes." + CONTAINING_AGGREGATE_UUID));
        vol.setVServerUuid(getVal("volume-id-attributes." + OWNING_VSERVER_UUID));
        vol.setJunctionPath(getVal("volume-id-attributes." + JUNCTION_PATH));
        vol.setVolumeStyle(getVal("volume-id-attributes." + STYLE));
        vol.setVolumeType(getVal("volume-id-attributes." + TYPE));
        vol.setMsid(getVal("volume-id-attributes." + MSID));
        vol.setFlexGroupUuid(getVal("volume-id-attributes." + FLEXGROUP_UUID));
        vol.setStyleExtended(getVal("volume-id-attributes." + STYLE_EXTENDED));
        vol.setComment(getVal("volume-id-attributes." + COMMENT));
        vol.setState(getVal("volume-state-attributes." + STATE));
        // Boolean flags are converted from the element text with ParseUtils.parseBoolean.
        vol.setClusterVolume(ParseUtils.parseBoolean(getVal("volume-state-attributes." + IS_CLUSTER_VOLUME)));
        vol.setConstituent(ParseUtils.parseBoolean(getVal("volume-state-attributes." + IS_CONSTITUENT)));
        // Sizes are parsed as longs, while the percentage fields below are parsed as integers.
        vol.setSize(ParseUtils.parseLong(getVal("volume-space-attributes.size")));
        vol.setSizeTotal(ParseUtils.parseLong(getVal("volume-space-attributes." + SIZE_TOTAL)));
        vol.setSizeUsed(ParseUtils.parseLong(getVal("volume-space-attributes." + SIZE_USED)));
        vol.setSnapshotReserveSize(ParseUtils.parseLong(getVal("volume-space-attributes.snapshot-reserve-size")));
        vol.setPercentSnapshotReserveUsed(ParseUtils.parseInteger(getVal("volume-space-attributes.percentage-snapshot-reserve-used")));
        vol.setSpaceGuarantee(getVal("volume-space-attributes." + SPACE_GUARANTEE));
        vol.setSizeUsedBySnapshots(ParseUtils.parseLong(getVal("volume-space-attributes.size-used-by-snapshots")));
        // The two performance-tier keys are requested by VolumeCapacityBuilder, not by this
        // class's own constructor.
        vol.setPerfTierInactiveUserData(ParseUtils.parseLong(getVal("volume-space-attributes.performance-tier-inactive-user-data")));
        vol.setPerfTierInactiveUserDataPercent(ParseUtils.parseInteger(getVal("volume-space-attributes.performance-tier-inactive-user-data-percent")));
        vol.setSisVolume(ParseUtils.parseBoolean(getVal("volume-sis-attributes.is-sis-volume")));
        vol.setDeduplicationSpaceSaved(ParseUtils.parseLong(getVal("volume-sis-attributes." + DEDUPLICATION_SPACE_SAVED)));
        vol.setCompressionSpaceSaved(ParseUtils.parseLong(getVal("volume-sis-attributes." + COMPRESSION_SPACE_SAVED)));
        vol.setPercentageDeduplicationSpaceSaved(ParseUtils.parseInteger(getVal("volume-sis-attributes." + PERCENTAGE_DEDUPLICATION_SPACE_SAVED)));
        vol.setPercentageCompressionSpaceSaved(ParseUtils.parseInteger(getVal("volume-sis-attributes." + PERCENTAGE_COMPRESSION_SPACE_SAVED)));
        // Export policy and hybrid-cache eligibility are stored as raw strings.
        vol.setExportPolicy(getVal("volume-export-attributes.policy"));
        vol.setHybridCacheEligibility(getVal("volume-hybrid-cache-attributes.eligibility"));
        // The clone parent's name needs the nested group in its key so it is kept apart from the
        // volume's own name.
        vol.setCloneParentName(getVal("volume-clone-attributes.volume-clone-parent-attributes.name"));
        vol.setSnapshotCount(ParseUtils.parseLong(getVal("volume-snapshot-attributes.snapshot-count")));
        vol.setQosPolicyGroupName(getVal("volume-qos-attributes." + POLICY_GROUP_NAME));
        vol.setQosAdaptivePolicyGroupName(getVal("volume-qos-attributes." + ADAPTIVE_POLICY_GROUP_NAME));
        // The inode and autosize groups read here are not among the groups this class's
        // constructor requests.
        vol.setFilesTotal(ParseUtils.parseLong(getVal("volume-inode-attributes.files-total")));
        vol.setFilesUsed(ParseUtils.parseLong(getVal("volume-inode-attributes.files-used")));
        vol.setAutosizeEnabled(ParseUtils.parseBoolean(getVal("volume-autosize-attributes.is-enabled")));
        vol.setMaximumSize(ParseUtils.parseLong(getVal("volume-autosize-attributes.maximum-size")));
        // Tiering fields come from volume-comp-aggr-attributes, and the cooling-days value is
        // parsed as an integer.
        vol.setTieringPolicy(getVal("volume-comp-aggr-attributes.tiering-policy"));
        vol.setTieringMinimumCoolingDays(ParseUtils.parseInteger(getVal("volume-comp-aggr-attributes.tiering-minimum-cooling-days")));

        /* In case there is no instance-uuid, it is the same as the uuid */
        if (StringUtils.isEmpty(vol.getInstanceUuid()))
            vol.setInstanceUuid(vol.getUuid());

        // Added only after the instance-uuid fallback above, so a record with uuid u1 and no
        // instance-uuid is stored with instance-uuid u1.
        parent.getVolumes().addUnique(vol);
    }
}
