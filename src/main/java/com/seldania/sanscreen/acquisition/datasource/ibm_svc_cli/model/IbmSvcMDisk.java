/*
 * Models one MDisk of a storage cluster as an XML node named MDisk, keyed by the cluster key plus
 * the MDisk id. The constructor keeps the text for LUN, mode and status as given; getLun, getMode
 * and getStatus interpret it on demand, while marshallAttributes writes the raw text. Controller
 * WWNN, group key, RAID level and status, UID and tier are set through setters after construction.
 * The two nested enums fill static lookup maps from their constructors, and the status and mode
 * lookups, isOnline and isInternal read those maps.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

public class IbmSvcMDisk extends XMLNode<IbmSvcCluster> {

    /**
     * Eight zero digits, one half of a 16-digit LUN string; getLun compares each half against it.
     */
    private static final String ZERO_STRING = "00000000";

    /**
     * Both maps are filled by the constructors of MDiskStatus and MDiskMode, one entry per display
     * string, and are static, so every instance shares them.
     */
    public static final HashMap<String, MDiskStatus> knownStatuses = new HashMap<>();
    public static final HashMap<String, MDiskMode> knownModes = new HashMap<>();

    private final String rawLun;
    private final String mDiskName;
    private final String wwpn;
    private final String rawMode;
    private final String rawStatus;
    private final Capacity capacity;
    /**
     * Null until setGroupKey runs; until then marshallAttributes omits groupKey and getMDiskGroup
     * looks up with null.
     */
    private IbmSvcMDiskGroup.Key groupKey;
    private final Key key;

    private String controllerWWNN;
    private String raidLevel = null; // Unknown
    private String uid; // Unknown
    private String raidStatus = null; // Unknown
    private String tier;

    IbmSvcMDisk(IbmSvcCluster parentIbmSvcCluster, String mDiskID, String mDiskName, String wwpn, String lun, String status, String mode, Capacity capacity) {
        super(parentIbmSvcCluster, "MDisk");
        this.mDiskName = mDiskName;
        this.wwpn = wwpn;
        this.rawLun = lun;
        this.rawStatus = status;
        this.rawMode = mode;
        this.capacity = capacity;
        this.key = new Key(parentIbmSvcCluster.getKey(), mDiskID);
    }

    public String getControllerWWNN() {
        return controllerWWNN;
    }

    public void setControllerWWNN(String controllerWWNN) {
        this.controllerWWNN = controllerWWNN;
    }

    public String getMDiskName() {
        return mDiskName;
    }

    public String getWWPN() {
        return wwpn;
    }

    /**
     * Decodes the raw hexadecimal LUN text. Null or empty gives -1, up to eight digits parse
     * directly, and a sixteen-digit value is split into two eight-digit halves, of which at most
     * one may be nonzero. Other lengths, or two nonzero halves, raise DataSourceErrorException;
     * non-hex characters raise NumberFormatException from Long.parseLong instead.
     */
    public long getLun() throws DataSourceErrorException {

        if (rawLun == null || rawLun.isEmpty()) {
            return -1;
        }

        // For example "1F" gives 31.
        if (rawLun.length() <= 8) {
            return Long.parseLong(rawLun, 16);
        }

        // Lengths nine to fifteen, and above sixteen, are rejected here.
        if (rawLun.length() != 16) {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    "Failed to parse lun number: " + rawLun,
                    null);
        }

        String leftPart = rawLun.substring(0, 8);
        String rightPart = rawLun.substring(8);

        // "0000000000000000" gives 0.
        if (leftPart.equals(ZERO_STRING) && rightPart.equals(ZERO_STRING)) {
            return 0;
        }

        if (!leftPart.equals(ZERO_STRING) && !rightPart.equals(ZERO_STRING)) {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    "Failed to parse lun number: " + rawLun,
                    null);
        }

        // The nonzero half is parsed: "0000000200000000" and "0000000000000002" both give 2.
        if (!leftPart.equals(ZERO_STRING)) {
            return Long.parseLong(leftPart, 16);
        } else {
            return Long.parseLong(rightPart, 16);
        }
    }

    public MDiskMode getMode() {
        // An unrecognized mode string gives null, not a default constant.
        // Touching the enum class first makes its constructors fill the map.
        MDiskMode.values();
        return knownModes.get(rawMode);
    }

    public MDiskStatus getStatus() {
        // An unrecognized status string gives null. getMDiskStatus falls back to UNKNOWN instead.
        // Touching the enum class first makes its constructors fill the map.
        MDiskStatus.values();
        return knownStatuses.get(rawStatus);
    }

    public IbmSvcMDiskGroup.Key getMDiskGroupKey() {
        return groupKey;
    }

    public void setGroupKey(IbmSvcMDiskGroup.Key groupKey) {
        this.groupKey = groupKey;
    }

    public Capacity getCapacity() {
        return capacity;
    }

    public String getRaidLevel() {
        return raidLevel;
    }

    public void setRaidLevel(String raidLevel) {
        this.raidLevel = raidLevel;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRaidStatus() {
        return raidStatus;
    }

    public void setRaidStatus(String raidStatus) {
        this.raidStatus = raidStatus;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public String getTier() {
        return tier;
    }

    @Override
    public Key getKey() {
        return key;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + key.getKeyValue();
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        // Writes the raw lun, mode and status text rather than the parsed values. The groupKey
        // attribute is written only once a group key is set, using its id.
        super.marshallAttributes(writer);
        addAttribute(writer, "mDiskName", mDiskName);
        addAttribute(writer, "lun", rawLun);
        addAttribute(writer, "wwpn", wwpn);
        addAttribute(writer, "mode", rawMode);
        addAttribute(writer, "status", rawStatus);
        addAttribute(writer, "raidLevel", raidLevel);
        addAttribute(writer, "raidStatus", raidStatus);
        addAttribute(writer, "capacity", capacity);
        if (groupKey != null) {
            addAttribute(writer, "groupKey", groupKey.getId());
        }
        addAttribute(writer, "tier", tier);
    }

    /**
     * Each constant's constructor registers its display string in knownStatuses, so the map is
     * complete once the enum class is initialized; toString returns that same string.
     */
    public enum MDiskStatus {
        UNKNOWN("unknown"),
        ONLINE("online"),
        DEGRADED("degraded"),
        DEGRADED_PATHS("degraded_paths"),
        DEGRADED_PORTS("degraded_ports"),
        OFFLINE("offline");

        private final String displayString;

        MDiskStatus(String displayString) {
            this.displayString = displayString;
            knownStatuses.put(displayString, this);
        }

        @Override
        public String toString() {
            return displayString;
        }
    }

    /**
     * Returns UNKNOWN for null or unrecognized text, unlike getStatus, which returns null. Reading
     * MDiskStatus.UNKNOWN first initializes the enum, so the map is filled before containsKey
     * runs.
     */
    public static MDiskStatus getMDiskStatus(String displayString) {
        MDiskStatus status = MDiskStatus.UNKNOWN;
        if (knownStatuses.containsKey(displayString)) {
            status = knownStatuses.get(displayString);
        }
        return status;
    }

    /**
     * Each constant registers its display string in knownModes while the enum is initialized; only
     * ARRAY makes isInternal true.
     */
    public enum MDiskMode {
        UNMANAGED("unmanaged"),
        MANAGED("managed"),
        IMAGE("image"),
        ARRAY("array");

        private final String displayString;

        MDiskMode(String displayString) {
            this.displayString = displayString;
            knownModes.put(displayString, this);
        }

        @Override
        public String toString() {
            return displayString;
        }
    }

    /**
     * Looks groupKey up in the parent cluster's MDisk groups, so the result depends on setGroupKey
     * having been called with a key that the group map holds.
     */
    public IbmSvcMDiskGroup getMDiskGroup() {
        IbmSvcCluster parentCluster = getParent();
        IbmSvcMDiskGroups ibmSvcMDiskGroups = parentCluster.getIbmSvcMDiskGroups();
        return ibmSvcMDiskGroups.get(groupKey);
    }

    /**
     * Degraded states still count as online; OFFLINE, UNKNOWN and unrecognized status text give
     * false.
     */
    public boolean isOnline() {
        MDiskStatus status = getStatus();
        if (status == null) {
            return false;
        }
        switch (status) {
            case ONLINE:
            case DEGRADED:
            case DEGRADED_PATHS:
            case DEGRADED_PORTS:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only ARRAY mode counts as internal; unmanaged, managed, image and unrecognized modes give
     * false.
     */
    public boolean isInternal() {
        MDiskMode mode = getMode();
        if (mode == null) {
            return false;
        }
        switch (mode) {
            case ARRAY:
                return true;
            default:
                return false;
        }
    }

    /**
     * Identifies an MDisk by its cluster key and MDisk id; getKeyValue joins their texts with a
     * dot, and equals and hashCode use both fields.
     */
    public final static class Key extends KeyBase implements com.seldania.sanscreen.acquisition.schema.Key<IbmSvcMDisk.Key> {
        final IbmSvcCluster.Key clusterKey;
        final String mDiskID;

        public Key(IbmSvcCluster.Key clusterKey, String mDiskID) {
            this.clusterKey = clusterKey;
            this.mDiskID = mDiskID;
        }

        @Override
        public String getKeyValue() {
            return clusterKey.getKeyValue() + "." + mDiskID;
        }

        public IbmSvcCluster.Key getClusterKey() {
            return clusterKey;
        }

        public String getMDiskID() {
            return mDiskID;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Key that = (Key) o;

            if (clusterKey != null ? !clusterKey.equals(that.clusterKey) : that.clusterKey != null) return false;
            if (mDiskID != null ? !mDiskID.equals(that.mDiskID) : that.mDiskID != null) return false;

            return true;
        }

        @Override
        public final int hashCode() {
            int result = clusterKey != null ? clusterKey.hashCode() : 0;
            // Combines the two field hashes with multiplier 29, a null field counting as 0.
            result = 29 * result + (mDiskID != null ? mDiskID.hashCode() : 0);
            return result;
        }

        @Override
        public int compareTo(Key otherKey) {
            // Orders by MDisk id first, compared as strings, so id "10" sorts before "9"; only
            // equal ids fall back to the cluster key.
            int i = mDiskID.compareTo(otherKey.mDiskID);
            if (i != 0) {
                return i;
            }
            return clusterKey.compareTo(otherKey.clusterKey);
        }
    }
}
