/*
 * Converts cluster data from ONTAP into storage model objects. It marks storage pools with dedupe
 * and compression savings rolled up from their volumes. It attaches adaptive and regular QoS
 * policies to volumes, replaces used capacity for FlexClone volumes, and builds qtrees, file
 * shares and quotas, each carrying three GUID keys. All methods are static and share state through
 * the Context: they read the cluster, the storage and lookup maps keyed by vServer and volume
 * name, and they write qtrees, file shares, quotas and a vServer-to-path file share map back into
 * it. transformQuotas finds qtrees by name on each internal volume, so transformQtrees must run
 * first, and both need the internal volumes and their name-key map already in the Context.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapDataSource;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggregate;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectName;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQosAdaptivePolicyGroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQosPolicyGroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQtree;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQuota;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQuotaUser;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolume;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolumeSpace;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiXmlNode;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapTransformerSupport.Context;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapTransformerSupport.VolumeSavingsRollup;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.FileShare;
import com.seldania.sanscreen.acquisition.schema.odata2.InternalVolume;
import com.seldania.sanscreen.acquisition.schema.odata2.InternalVolumeCapacity;
import com.seldania.sanscreen.acquisition.schema.odata2.QosPolicyClient;
import com.seldania.sanscreen.acquisition.schema.odata2.Qtree;
import com.seldania.sanscreen.acquisition.schema.odata2.Quota;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePool;
import com.seldania.util.Capacity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Holds only static methods and a private value class. getRowCompare and delta, used by
 * isNonZeroDelta, are inherited rather than defined here.
 */
final class OntapQtreeQuotaAndQosTransformer extends OntapPerfTransformerBase {

    private static final Logger LOG = Logger.getLogger(OntapTransformer.class);

    /**
     * Applies each aggregate's savings rollup to the storage pool registered under the same
     * aggregate uuid. Every key of aggrRollups must be present both in
     * zapiAggregateUuidToStoragePool and in the cluster's aggregates, because both lookups are
     * used directly.
     */
    static void transformPoolSavingsFromVolumes(Context ctx,
            Map<String, VolumeSavingsRollup> aggrRollups) {
        // Each entry pairs an aggregate uuid with its rollup, and that one uuid drives both the
        // pool lookup and the aggregate lookup below.
        for (Map.Entry<String, VolumeSavingsRollup> aggrEntry : aggrRollups.entrySet()) {
            String aggrUuid = aggrEntry.getKey();
            VolumeSavingsRollup rollup = aggrEntry.getValue();
            // Every aggregate uuid in the rollups is expected to have a storage pool and an
            // aggregate in the cluster.
            StoragePool storagePool = ctx.zapiAggregateUuidToStoragePool.get(aggrUuid);

            // dedupe and compression are turned on at the storage pool level
            // for every storage pool that has a rollup
            storagePool.setDedupeEnabled(true);
            storagePool.setCompressionEnabled(true);

            // now compute the savings based on all the volumes in the pool
            ZapiAggregate aggr = ctx.cluster.getAggregates().get(aggrUuid);
            Long aggrSizeBytes = aggr.getSizeTotal();
            Numeric aggrSize = Numeric.valueOf(aggrSizeBytes);

            // if the dedupe ratio is undefined, dedupe savings stay unset
            // otherwise dedupe savings are 1 - (with / without ratio)
            Numeric dedupWithToWithoutRatio = rollup.getDedupWithToWithoutRatio();
            // A ratio of 0.6 stored with to without gives savings of 1 - 0.6 = 0.4.
            if (Numeric.isDefined(dedupWithToWithoutRatio)) {
                storagePool.setDedupeSavings(
                        Numeric.ONE.subtract(dedupWithToWithoutRatio).toFloat());
            }

            // if the compression ratio is undefined, compression savings stay unset
            // otherwise compression savings are 1 - (with / without ratio)
            Numeric compressWithToWithoutRatio = rollup.getCompressionWithToWithoutRatio();
            // Compression is handled the same way as dedupe but on its own, so a pool can end up
            // with compression savings and no dedupe savings, or the reverse, while both enabled
            // flags are still set to true.
            if (Numeric.isDefined(compressWithToWithoutRatio)) {
                storagePool.setCompressionSavings(
                        Numeric.ONE.subtract(compressWithToWithoutRatio).toFloat());
            }
        }
        // The rollups are consumed here, so the caller's map is empty afterwards.
        aggrRollups.clear();
    }

    /**
     * Sets the adaptive QoS policy of the {@link InternalVolume}.
     */
    static void setQosAdaptivePolicyGroupAttributes(Context ctx, ZapiVolume zapiVolume,
            InternalVolume internalVolume) {
        // The group is looked up by the volume's adaptive policy group name. The policy group
        // string is then taken from the found entry rather than from the volume.
        String qosAdaptivePolicyGroupName = zapiVolume.getQosAdaptivePolicyGroupName();
        // Null and empty names leave the adaptive policy unset.
        if (StringUtils.isEmpty(qosAdaptivePolicyGroupName)) {
            return;
        }

        ZapiQosAdaptivePolicyGroup zapiQosAdaptivePolicyGroup = ctx.zapiQosAdaptivePolicyGroupMapByName
                .get(qosAdaptivePolicyGroupName);
        // An unknown group name is only logged at debug level, and the volume keeps no adaptive
        // policy.
        if (zapiQosAdaptivePolicyGroup == null) {
            LOG.debug(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage,
                    "ZapiVolume " + zapiVolume.getName()
                            + " is assigned an unknown QoS adaptive policy group : "
                            + qosAdaptivePolicyGroupName));
            return;
        }

        internalVolume.setAdaptiveQosPolicy(zapiQosAdaptivePolicyGroup.getPolicyGroup());
    }

    /**
     * For each volume space record, finds the ZAPI volume by vServer and volume name and then the
     * internal volume by cluster uuid and instance uuid. A record that misses either lookup is
     * skipped with a debug message. Internal volumes must already be in the storage when this
     * runs.
     */
    static void transformVolumeSpaces(Context ctx) {
        for (ZapiVolumeSpace volumeSpace : ctx.cluster.getVolumeSpaces()) {
            String vServerName = volumeSpace.getvServer();
            String volumeName = volumeSpace.getVolume();

            String volumeKey = ZapiXmlNode.buildKey(vServerName, volumeName);
            ZapiVolume volume = ctx.cluster.getVolumes().get(volumeKey);
            if (volume == null) {
                // The isDebugEnabled guard skips building the message string when debug logging is
                // off.
                if (LOG.isDebugEnabled()) {
                    LOG.debug(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage,
                            "Volume Space failed to find volume '" + volumeName
                                    + "' in vServer '" + vServerName + "'"));
                }
                continue;
            }

            // The id is the cluster uuid and the volume instance uuid joined by ":". This must
            // match the key the internal volumes were stored under.
            String ivId = ctx.clusterUuid + ":" + volume.getInstanceUuid();
            InternalVolume.InternalVolumeKey ivKey = new InternalVolume.InternalVolumeKey(ivId);
            InternalVolume iv = ctx.storage.getInternalVolumes().get(ivKey);
            if (iv == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage,
                            "Volume Space failed to find volume '" + volumeName
                                    + "' in vServer '" + vServerName + "'"));
                }
                continue;
            }

            // Only FlexClone volumes have their total used replaced, with the physical used bytes
            // from the volume space.
            if ("FlexClone".equals(iv.getType())) {
                Long physicalUsed = volumeSpace.getPhysicalUsed();
                InternalVolumeCapacity ivCapacity = iv.getCapacity();
                // The physical used value is taken as bytes, unlike the quota capacities further
                // down, which are read as Capacity.Unit.KB_1024 counts.
                ivCapacity.setTotalUsed(Capacity.create(physicalUsed, Capacity.Unit.BYTE));
            }
        }
    }

    /**
     * Reports whether a counter column increased between the previous sample table and the current
     * row. The inherited getRowCompare and delta do the comparison against the last table's
     * instances for that column.
     */
    static boolean isNonZeroDelta(ZapiPerfObjectInstance currentRow,
            ZapiPerfObjectName lastTable, String column) {
        if (lastTable == null || lastTable.getPerfInstances() == null) {
            return false;
        }

        RowCompare rowCompare = getRowCompare(currentRow, lastTable.getPerfInstances());
        // A delta of 50 returns true, while a delta of 0 or -5, or an undefined delta, returns
        // false.
        Numeric delta = delta(rowCompare, column);

        // No previous table, an undefined delta, zero and a negative delta all return false.
        return delta.isDefined() && delta.compareTo(Numeric.ZERO) > 0;
    }

    /**
     * Get's the timestamp for when the given volume was last accessed based on the simulation
     * configuration. This will read the description set within the current sample being
     * simulated to find the time at which the volume was last accessed.
     *
     * @param cluster
     *            the ZapiCluster in use by object getting the last access timestamp
     * @param instanceUuid
     *            the volume's instance uuid
     * @return the volume's last access time as a timestamp string or an empty string if none is
     *         defined
     */
    static String timestampFromDescription(ZapiCluster cluster, String instanceUuid) {
        // For cluster "c1" and uuid "u1" the key is
        // "INTERNAL_VOLUME_LAST_KNOWN_ACCESS_TIME_c1_u1".
        String accessTimeKey = "INTERNAL_VOLUME_LAST_KNOWN_ACCESS_TIME_" + cluster.getName() + "_"
                + instanceUuid;

        // This requires a simulation session with a current sample. A missing property yields "".
        return PackageContext.getPackage().getConfiguration().getSimulationSession()
                .getCurrentSample().getDescription().getProperty(accessTimeKey, "");
    }

    /**
     * Copies the policy name, the raw max-throughput string, and the IOPS and MB/s limits parsed
     * by buildQosPolicyAttributes onto the client. With a null group nothing is set, so whatever
     * the client already held stays.
     */
    static void setExtendedQos(Context ctx, QosPolicyClient qosPolicyClient,
            ZapiQosPolicyGroup qosPolicyGroup) {
        // A volume without QosPolicyGroup info passes a null "qosPolicyGroup"
        if (qosPolicyGroup != null) {
            // Prepare QosPolicy data
            QosPolicyAttributes qosPolicyAttributes = buildQosPolicyAttributes(ctx, qosPolicyGroup);

            // The raw throughput string is passed through unchanged along with the parsed limits.
            qosPolicyClient.setQosPolicy(qosPolicyAttributes.getQosPolicyName());
            qosPolicyClient.setQosLimitRaw(qosPolicyAttributes.getQosLimitRaw());
            // Either limit may be null, so a client can receive an IOPS limit, an MB/s limit,
            // both, or neither.
            qosPolicyClient.setQosLimitIOPS(qosPolicyAttributes.getQosLimitIOPS());
            qosPolicyClient.setQosLimitMBPS(qosPolicyAttributes.getQosLimitMBPS());
        }
    }

    static boolean isFlexGroupVolume(ZapiVolume zapiVolume) {
        // The match is exact and case-sensitive. A null style is not a FlexGroup.
        return StringUtils.equals("flexgroup", zapiVolume.getStyleExtended());
    }

    /**
     * The IOPS and MB/s limits stay null when the raw value sets no limit of that kind.
     */
    private static class QosPolicyAttributes {
        /**
         * The name and raw string are fixed at construction and kept exactly as reported, not
         * upper-cased.
         */
        private final String qosPolicyName;
        private final String qosLimitRaw;
        /**
         * The two limits are mutable and start null, because buildQosPolicyAttributes sets them
         * one at a time as tokens parse.
         */
        private Double qosLimitIOPS;
        private Double qosLimitMBPS;

        public QosPolicyAttributes(String qosPolicyName, String qosLimitRaw) {
            this.qosPolicyName = qosPolicyName;
            this.qosLimitRaw = qosLimitRaw;
        }

        public void setQosLimitIOPS(Double qosLimitIOPS) {
            this.qosLimitIOPS = qosLimitIOPS;
        }

        public void setQosLimitMBPS(Double qosLimitMBPS) {
            this.qosLimitMBPS = qosLimitMBPS;
        }

        public String getQosPolicyName() {
            return qosPolicyName;
        }

        public String getQosLimitRaw() {
            return qosLimitRaw;
        }

        public Double getQosLimitIOPS() {
            return qosLimitIOPS;
        }

        public Double getQosLimitMBPS() {
            return qosLimitMBPS;
        }

    }

    /**
     * Matches a whole token made of a number with an optional fractional part, optional whitespace
     * and a non-blank unit. Group 1 is the number and group 3 the unit, so "2.5 GB/S" gives "2.5"
     * and "GB/S", while "GB/S" alone or "-5IOPS" do not match.
     */
    private static final Pattern QOS_PATTERN = Pattern.compile("(\\d+(\\.\\d+)?)\\s*(\\S+)");
    /**
     * Multipliers from each byte-rate unit to bytes per second, in decimal powers of 1000.
     * MBPS_TO_BPS also serves as the divisor that turns bytes per second into MB/s.
     */
    private static final long BPS_TO_BPS = 1;
    private static final long KBPS_TO_BPS = 1000;
    private static final long MBPS_TO_BPS = 1000000;
    private static final long GBPS_TO_BPS = 1000000000;
    private static final long TBPS_TO_BPS = 1000000000000L;
    private static final long PBPS_TO_BPS = 1000000000000000L;
    private static final String UNLIMITED = "-";

    /**
     * Splits the upper-cased max-throughput string on commas and parses each token. IOPS tokens
     * set the IOPS limit unchanged, byte-rate tokens are scaled to MB/s, and tokens that fail to
     * match, parse or name a known unit are logged and skipped. The group's max throughput must
     * not be null, since it is upper-cased before any check.
     */
    private static QosPolicyAttributes buildQosPolicyAttributes(Context ctx,
            ZapiQosPolicyGroup zapiQosPolicyGroup) {
        QosPolicyAttributes qosPolicyAttributes = new QosPolicyAttributes(
                zapiQosPolicyGroup.getPolicyGroup(), zapiQosPolicyGroup.getMaxThroughput());

        // Every comparison below uses upper-case literals, so "none", "inf", "100iops" and
        // "10mb/s" are all recognized.
        String qosLimitRawUpperCase = zapiQosPolicyGroup.getMaxThroughput().toUpperCase();
        // "NONE" and "INF" mean no limit, so both parsed limits stay null.
        boolean noQosLimit = "NONE".equals(qosLimitRawUpperCase) || "INF".equals(qosLimitRawUpperCase);
        if (!noQosLimit) {
            // One message is built up front and logged for each token that cannot be parsed, so a
            // bad value may be logged more than once.
            String message = NetAppOntapDataSource.buildLogMessage(ctx.ontapFoundationPackage,
                    "QosPolicyGroup " + zapiQosPolicyGroup.getPolicyGroup() + ": QoS Policy threshold '"
                            + zapiQosPolicyGroup.getMaxThroughput() + "' is not recognized.");
            // A value such as "1000IOPS,500MB/S" sets both the IOPS and the MB/s limit. Each token
            // must match the pattern in full, so a token with a leading space is logged and
            // skipped.
            for (String qosLimit : qosLimitRawUpperCase.split(",")) {
                Matcher qosLimitMatcher = QOS_PATTERN.matcher(qosLimit);
                // Backtracking lets a bare number still match: "100" splits into "10" and unit
                // "0", which then reaches the unknown-unit branch.
                if (!qosLimitMatcher.matches()) {
                    LOG.warn(message);
                    continue;
                }

                Double thresholdValue;
                try {
                    thresholdValue = Double.valueOf(qosLimitMatcher.group(1));
                } catch (NumberFormatException e) {
                    LOG.warn(message);
                    continue;
                }

                // The unit is already upper-case because the whole string was upper-cased before
                // splitting.
                String thresholdUnit = qosLimitMatcher.group(3);
                // IOPS values are stored without conversion, so "1000IOPS" gives 1000.0.
                if ("IOPS".equals(thresholdUnit)) {
                    qosPolicyAttributes.setQosLimitIOPS(thresholdValue);
                } else {
                    long thresholdBytePerSec;
                    // Units must match exactly after upper-casing, so "MB/S" works but "MBPS" or
                    // "MIB/S" falls to the default branch.
                    switch (thresholdUnit) {
                    case "B/S": {
                        thresholdBytePerSec = BPS_TO_BPS;
                        break;
                    }
                    case "KB/S": {
                        thresholdBytePerSec = KBPS_TO_BPS;
                        break;
                    }
                    case "MB/S": {
                        thresholdBytePerSec = MBPS_TO_BPS;
                        break;
                    }
                    case "GB/S": {
                        thresholdBytePerSec = GBPS_TO_BPS;
                        break;
                    }
                    case "TB/S": {
                        thresholdBytePerSec = TBPS_TO_BPS;
                        break;
                    }
                    case "PB/S": {
                        thresholdBytePerSec = PBPS_TO_BPS;
                        break;
                    }
                    // An unknown unit skips only this token. Tokens already parsed keep their
                    // values.
                    default:
                        LOG.warn(message);
                        // Inside the switch, continue moves to the next token of the enclosing
                        // loop, so the MB/s assignment below is skipped for this token.
                        continue;
                    }

                    // throughput in bytes / 1,000,000 bytes = throughput in MB
                    Double thresholdMBPS = (thresholdValue * thresholdBytePerSec) / MBPS_TO_BPS;
                    // The limit is converted to MB/s using decimal units, for example "5GB/S"
                    // gives 5 × 1,000,000,000 / 1,000,000 = 5000.0 and "500KB/S" gives 0.5. A
                    // later token of the same kind overwrites an earlier one.
                    qosPolicyAttributes.setQosLimitMBPS(thresholdMBPS);
                }
            }
        }
        // The result is never null. For "NONE", "INF" or all-bad tokens it carries only the name
        // and raw string.
        return qosPolicyAttributes;
    }

    /**
     * Builds a qtree for each ZAPI qtree whose volume has an internal volume, and a file share for
     * each such qtree on a volume with a junction path. Afterwards, every internal volume that
     * still has no qtree gets an implicit "-" qtree. It needs zapiVolumeNameKeyToInternalVolume
     * and zapiVolumeNameKeyToVolume filled in advance. Each qtree receives three GUID keys, and
     * key 3 is also passed to createQtree.
     */
    static void transformQtrees(Context ctx) throws SchemaException {
        // The map is rebuilt on every call, so shares from an earlier cluster do not carry over.
        ctx.vServerNameToQtreePathToFileShares = new HashMap<>();

        for (ZapiQtree zapiQTree : ctx.cluster.getQtrees()) {
            // Use the zapiVolumeKey to reference the zapiVolume
            String vServerName = zapiQTree.getVServerName();
            String zapiVolumeName = zapiQTree.getVolumeName();
            // The same vServer-and-volume key indexes both the internal volume map here and the
            // ZAPI volume map used for the junction path below.
            String zapiVolumeNameKey = ZapiXmlNode.buildKey(vServerName, zapiVolumeName);
            InternalVolume internalVolume = ctx.zapiVolumeNameKeyToInternalVolume
                    .get(zapiVolumeNameKey);
            if (internalVolume == null) {
                // Skip qtrees whose volume has no internal volume
                continue;
            }
            /*
             * In ONTAP, a Qtree named '' is special identifying an implicit qtree. So in
             * such a
             * case, we will instead name the qtree '-' and set its type to DEFAULT.
             */
            String rawQtreeName = zapiQTree.getQtreeName();
            String qtreeName;
            Qtree.Type qtreeType;
            // StringUtils.isEmpty treats null like "", so a qtree reported with no name also
            // becomes the implicit "-" qtree.
            if (StringUtils.isEmpty(rawQtreeName)) {
                qtreeName = "-";
                qtreeType = Qtree.Type.DEFAULT;
            } else {
                qtreeName = rawQtreeName;
                qtreeType = Qtree.Type.EXPLICIT;
            }

            // Keys 2 and 3 use the volume's uuid instead of vServer and volume names.
            String volumeInstanceUuid = internalVolume.getUuid();
            /*
             * Version 3 of the GUID Key references the qtreeId.
             */
            String qtreeId = String.valueOf(zapiQTree.getQtreeId());

            // Define the GUID keys that can be used to reference the Qtree
            Keys.QtreeKey1 key1 = new Keys.QtreeKey1(ctx.clusterUuid, ctx.clusterName, vServerName,
                    zapiVolumeName, qtreeName);

            // Keys 1 and 2 carry the qtree name, which is "-" for the implicit qtree, while key 3
            // carries the qtree id as text.
            Keys.QtreeKey2 key2 = new Keys.QtreeKey2(ctx.clusterUuid, volumeInstanceUuid, qtreeName);

            Keys.QtreeKey3 key3 = new Keys.QtreeKey3(ctx.clusterUuid, volumeInstanceUuid, qtreeId);

            // Create a qtree representation for the individual qtree and add it to the InternalVolume qtrees list
            Qtree qtree = internalVolume.createQtree(qtreeName, qtreeType, key3);
            // Adding the qtree here keeps the volume out of the implicit-qtree pass below.
            internalVolume.getQtrees().add(qtree);

            // Set the GUID keys that can be used to reference the Qtree
            // (logical ordering with Preferred Key last)
            qtree.addGuidKey(1, key1);
            qtree.addGuidKey(2, key2);
            qtree.addGuidKey(3, key3);

            // Retrieve the associated junction path from the zapi volume
            String junctionPath = ctx.zapiVolumeNameKeyToVolume.get(zapiVolumeNameKey)
                    .getJunctionPath();
            // The volume for this key is expected to exist. Volumes without a junction path get a
            // qtree but no file share.
            if (StringUtils.isNotBlank(junctionPath)) {
                // Create the file share associated to the Qtree
                String fileShareName = String.join(":", internalVolume.getVirtualStorage(),
                        "/vol/" + zapiQTree.getVolumeName(), qtreeName);
                // For vServer "vs1", volume "vol1" and qtree "q1" the share name above is
                // "vs1:/vol/vol1:q1". With junction path "/vol1" the share path is "vs1:/vol1/q1".
                String qtreePath = getQtreePath(qtree, junctionPath);
                // The stored share path is prefixed with the virtual storage name, while the map
                // entry below is keyed by the ZAPI vServer name and the bare qtree path.
                String vServerQtreePath = String.join(":", internalVolume.getVirtualStorage(),
                        qtreePath);
                FileShare fileShare = ctx.storage.createFileShare(fileShareName, vServerQtreePath,
                        qtree);

                ctx.storage.getFileShares().add(fileShare);

                // Several file shares can resolve to the same vServer path, so each path maps to a
                // set.
                ctx.vServerNameToQtreePathToFileShares.computeIfAbsent(vServerName,
                        key -> new HashMap<>()).computeIfAbsent(qtreePath, key -> new HashSet<>())
                        .add(fileShare);

                // a missing oplock attribute counts as disabled
                boolean oplocksEnabled = Boolean.TRUE == zapiQTree.getOpLocksEnabled();
                // The share and the qtree always get the same oplock flag.
                fileShare.setOplocksEnabled(oplocksEnabled);
                qtree.setOplocks(oplocksEnabled);

                // If the type is DEFAULT then this is the implicit qtree,
                // so the FileShare must be tagged accordingly
                if (qtreeType == Qtree.Type.DEFAULT) {
                    // Explicit qtrees leave this flag unset rather than setting it to false.
                    fileShare.setIsInternalVolume(Boolean.TRUE);
                }

                // The virtual storage is also set as a field, although the share name and path
                // above already begin with it.
                fileShare.setVirtualStorage(internalVolume.getVirtualStorage());

                String securityStyle = zapiQTree.getSecurityStyle();
                if (StringUtils.isNotEmpty(securityStyle)) {
                    // For "unix" the share's security type becomes "UNIX" and the qtree style
                    // becomes unix. For "Unix" the share still gets "UNIX", but the qtree style
                    // stays unset.
                    fileShare.setSecurityType(StringUtils.upperCase(securityStyle));

                    // Only the exact lower-case values set the qtree style. Any other value still
                    // sets the upper-cased security type on the file share.
                    switch (securityStyle) {
                    case "unix":
                        qtree.setSecurityStyle(Qtree.SecurityStyle.unix);
                        break;
                    case "ntfs":
                        qtree.setSecurityStyle(Qtree.SecurityStyle.ntfs);
                        break;
                    case "mixed":
                        qtree.setSecurityStyle(Qtree.SecurityStyle.mixed);
                        break;
                    default:
                        break;
                    }
                }

                String status = zapiQTree.getStatus();
                if (StringUtils.isNotEmpty(status)) {
                    // The status is upper-cased once and the same string goes to both the share
                    // and the qtree. An empty or null status leaves both unset.
                    status = StringUtils.upperCase(status);

                    fileShare.setStatus(status);
                    qtree.setStatus(status);
                }
            }
        }
        // Volumes that still have no qtree get an implicit qtree
        for (InternalVolume internalVolume : ctx.storage.getInternalVolumes()) {
            // Only volumes that got no qtree from ZAPI get an implicit "-" qtree. A volume that
            // only has explicit qtrees gets none.
            if (internalVolume.getQtrees().isEmpty()) {
                /*
                 * In ONTAP, a Qtree named '' is special identifying an implicit qtree. So in
                 * such a
                 * case, we will instead name the qtree '-' and set its type to DEFAULT.
                 */
                String qtreeName = "-";
                Qtree.Type qtreeType = Qtree.Type.DEFAULT;
                /*
                 * Version 3 of the GUID Key references the qtreeId which for implicit qtrees
                 * is "0".
                 */
                String qtreeId = "0";
                // Here the vServer for key 1 comes from the internal volume's virtual storage,
                // whereas the first loop uses the ZAPI qtree's vServer name.
                String vServerName = internalVolume.getVirtualStorage();
                // The volume name is the third colon-separated part of the internal volume name,
                // so "a:b:vol1" gives "vol1". A name with fewer parts throws
                // ArrayIndexOutOfBoundsException.
                String volumeName = internalVolume.getName().split(":")[2];
                String volumeInstanceUuid = internalVolume.getUuid();
                // Define the GUID keys that can be used to reference the implicit qtree
                Keys.QtreeKey1 key1 = new Keys.QtreeKey1(ctx.clusterUuid, ctx.clusterName,
                        vServerName, volumeName, qtreeName);

                Keys.QtreeKey2 key2 = new Keys.QtreeKey2(ctx.clusterUuid, volumeInstanceUuid,
                        qtreeName);

                // Key 3 uses id "0", which is also what transformQuotas reads back from the qtree
                // id when a quota targets one of these qtrees.
                Keys.QtreeKey3 key3 = new Keys.QtreeKey3(ctx.clusterUuid, volumeInstanceUuid,
                        qtreeId);

                // Create a qtree representation for the individual implicit qtree and add it to the InternalVolume qtrees
                // list
                Qtree qtree = internalVolume.createQtree(qtreeName, qtreeType, key3);
                // No file share is created for these qtrees, unlike implicit qtrees reported by
                // ZAPI on a volume with a junction path.
                internalVolume.getQtrees().add(qtree);

                // Set the GUID keys that can be used to reference the Qtree
                // (logical ordering with Preferred Key last)
                qtree.addGuidKey(1, key1);
                qtree.addGuidKey(2, key2);
                qtree.addGuidKey(3, key3);
            }
        }
    }

    /**
     * Determines the qtree path based by appending the qtree name to the volume's
     * junction path.
     *
     * @param qtree
     *            the qtree
     * @param junctionPath
     *            the volume's junction path
     * @return the qtree's path as a string
     */
    static String getQtreePath(Qtree qtree, String junctionPath) {
        // The implicit qtree shares the volume's own path. Otherwise a trailing slash on the
        // junction is collapsed, so "/vol1/" and "q1" give "/vol1/q1".
        return qtree.getType() == Qtree.Type.DEFAULT ? junctionPath
                : (junctionPath + "/" + qtree.getName()).replaceAll("//", "/");
    }

    /**
     * Traverses the ZapiQuotas looking at each quota and building the list
     * Quota attributes.
     *
     * @param ctx
     *            the {@link Context}
     * @throws SchemaException
     */
    static void transformQuotas(Context ctx) throws SchemaException {
        // Qtrees must already be attached to the internal volumes, because each quota is matched
        // to a qtree by name.
        for (ZapiQuota zapiQuota : ctx.cluster.getQuotas()) {
            // The StorageOS Quota processing cannot be completed without an
            // associated internal volume, so continue early if not found.
            String volumeName = zapiQuota.getVolume();
            // Quotas find their volume with the same vServer-and-volume key that transformQtrees
            // used, so both must agree on the names.
            String volumeKey = ZapiXmlNode.buildKey(zapiQuota.getVServer(), volumeName);
            InternalVolume internalVolume = ctx.zapiVolumeNameKeyToInternalVolume.get(volumeKey);

            // Do not process quota if volume is missing
            if (internalVolume == null) {
                continue;
            }

            // StorageOS quota cannot be determined without quota type
            if (StringUtils.isEmpty(zapiQuota.getQuotaType())) {
                continue;
            }

            // The raw name, with null turned into "", goes into keys 1 and 2. The lookup below
            // uses "-", the name the implicit qtree was given.
            String rawQtreeName = zapiQuota.getQtree();
            if (rawQtreeName == null)
                rawQtreeName = "";

            /*
             * In ONTAP, a Qtree named '' is special identifying an implicit qtree. So in
             * such a
             * case, we will instead name the qtree '-' and set its type to DEFAULT.
             */
            String qtreeName = StringUtils.isEmpty(rawQtreeName) ? "-" : rawQtreeName;
            // The search is a linear scan of the volume's qtrees. A quota naming a qtree that
            // transformQtrees skipped or never saw is logged and dropped, and no Quota is created
            // for it.
            Qtree qtree = null;
            for (Qtree candidateQtree : internalVolume.getQtrees()) {
                // The first qtree whose name matches wins.
                if (qtreeName.equals(candidateQtree.getName())) {
                    qtree = candidateQtree;
                    break;
                }
            }

            if (qtree == null) {
                LOG.warn(NetAppOntapDataSource
                        .buildLogMessage(ctx.ontapFoundationPackage,
                                "InternalVolume " + internalVolume.getKey().getInternalVolumeId()
                                        + ": Failed to find Qtree '" + qtreeName + "'."));
            } else {
                // For any quota type other than "tree", the target is built from the quota users.
                // For "tree", it is the ZAPI target as reported.
                String target;
                // Not of type tree so do the full target fetching
                if (!StringUtils.equals("tree", zapiQuota.getQuotaType())) {
                    // Targets of user and group quotas are joined with commas. A trimmed user name
                    // is used when it is not blank, otherwise the user id.
                    List<String> zapiQuotaUsers = new ArrayList<>(zapiQuota.getQuotaUsers().size());
                    // Prefer user name, but if it is not available, revert to the user id
                    for (ZapiQuotaUser zapiQuotaUser : zapiQuota.getQuotaUsers()) {
                        String quotaUserName = zapiQuotaUser.getUserName();
                        if (StringUtils.isNotBlank(quotaUserName)) {
                            zapiQuotaUsers.add(quotaUserName.trim());
                        } else {
                            zapiQuotaUsers.add(zapiQuotaUser.getUserId());
                        }
                    }
                    // Users " user1 " and one with a blank name and id 1001 give the target
                    // "user1,1001". With no quota users the target is the empty string.
                    target = String.join(",", zapiQuotaUsers);
                } else {
                    // type of tree
                    target = zapiQuota.getTarget();
                }

                // the quota type enum constants are lower case
                String quotaTypeString = zapiQuota.getQuotaType().toLowerCase();
                // A quota type with no matching lower-case constant throws
                // IllegalArgumentException and ends the whole transform.
                Quota.QuotaType quotaType = Quota.QuotaType.valueOf(quotaTypeString);

                // Key 1 combines the internal volume's virtual storage with the quota's own volume
                // name, not the internal volume's name.
                String vServerName = internalVolume.getVirtualStorage();
                String volumeInstanceUuid = internalVolume.getUuid();
                // The qtree id is the third colon-separated part of the qtree id. The implicit
                // qtrees created in transformQtrees use "0" there.
                String qtreeId = qtree.getId().split(":")[2];

                // Define the GUID keys that can be used to reference the Quota
                Keys.QuotaKey1 key1 = new Keys.QuotaKey1(ctx.clusterUuid, quotaType, ctx.clusterName,
                        vServerName, volumeName, rawQtreeName, target);

                // For a quota on an implicit qtree created in transformQtrees, keys 1 and 2 hold
                // "" as the qtree name and key 3 holds "0" as the qtree id.
                Keys.QuotaKey2 key2 = new Keys.QuotaKey2(ctx.clusterUuid, quotaType, volumeInstanceUuid,
                        rawQtreeName, target);

                Keys.QuotaKey3 key3 = new Keys.QuotaKey3(ctx.clusterUuid, quotaType, volumeInstanceUuid,
                        qtreeId, target);

                // Create an Quota representation associated to the target
                Quota quota = ctx.storage.createQuota(quotaType, internalVolume, qtree, target,
                        key3);
                ctx.storage.getQuotas().add(quota);

                // Set the GUID keys that can be used to reference the Quota
                // (logical ordering with Preferred Key last)
                quota.addGuidKey(1, key1);
                quota.addGuidKey(2, key2);
                quota.addGuidKey(3, key3);

                // Begin processing the quota attributes from ZAPI
                if ("-".equals(zapiQuota.getDiskLimit())) {
                    // Every limit field uses "-" for unlimited. Any other value, including null,
                    // must parse as a whole number, or a NumberFormatException propagates out of
                    // this method and no further quotas are processed.
                    quota.setHardCapacityUnlimited();
                } else {
                    // Disk limits, used space and the threshold are all read as counts of
                    // Capacity.Unit.KB_1024.
                    quota.setHardCapacityLimit(Capacity.create(Long.valueOf(zapiQuota.getDiskLimit()),
                            Capacity.Unit.KB_1024));
                }

                if ("-".equals(zapiQuota.getSoftDiskLimit())) {
                    quota.setSoftCapacityUnlimited();
                } else {
                    quota.setSoftCapacityLimit(Capacity.create(Long.parseLong(zapiQuota.getSoftDiskLimit()),
                            Capacity.Unit.KB_1024));
                }

                if ("-".equals(zapiQuota.getDiskUsed())) {
                    // An unknown used amount becomes an empty capacity rather than zero.
                    quota.setUsedCapacity(Capacity.create());
                } else {
                    quota.setUsedCapacity(Capacity.create(Long.valueOf(zapiQuota.getDiskUsed()),
                            Capacity.Unit.KB_1024));
                }

                if ("-".equals(zapiQuota.getThreshold())) {
                    quota.setThresholdUnlimited();
                } else {
                    quota.setThreshold(Capacity.create(Long.parseLong(zapiQuota.getThreshold()),
                            Capacity.Unit.KB_1024));
                }

                // File limits and file counts are plain numbers with no capacity unit attached.
                if ("-".equals(zapiQuota.getFileLimit())) {
                    quota.setHardFileUnlimited();
                } else {
                    quota.setHardFileLimit(Long.parseLong(zapiQuota.getFileLimit()));
                }

                if ("-".equals(zapiQuota.getSoftFileLimit())) {
                    quota.setSoftFileUnlimited();
                } else {
                    quota.setSoftFileLimit(Long.parseLong(zapiQuota.getSoftFileLimit()));
                }

                if ("-".equals(zapiQuota.getFilesUsed())) {
                    // An unknown file count is reported as zero files used.
                    quota.setUsedFiles(0L);
                } else {
                    quota.setUsedFiles(Long.parseLong(zapiQuota.getFilesUsed()));
                }
            }
        }
    }

}
