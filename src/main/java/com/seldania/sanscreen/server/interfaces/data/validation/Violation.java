/*
 * Holds one recorded violation: which host, target and volume it concerns, what kind it is, and
 * the expected and actual values that differ. The object id and time fields go to HistoryObject
 * through the superclass constructor. Everything else is plain mutable state, set all at once by
 * the public constructor or one field at a time through setters. Equality and hash code cover the
 * inherited state plus every field here, so two instances match only when all of them agree. The
 * nested Type enum lists the violation kinds with a display label and a vmType flag for each.
 */
package com.seldania.sanscreen.server.interfaces.data.validation;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;
import com.seldania.sanscreen.server.interfaces.data.TechnologyType;

import java.util.Date;

/**
 * Represents violation that occurred in system.
 */
public class Violation extends HistoryObject {

    private static final long serialVersionUID = 1L;

    private long hostId;
    /**
     * Kind of target that targetId points at; the two are stored apart but are needed together to
     * identify the target, and both take part in equals and hashCode.
     */
    private LogicalPath.TargetType targetType;
    private long targetId;
    private long volumeId;
    private Type violationType;
    /**
     * May be null; equals treats two null group times as equal, and hashCode counts a null as 0.
     */
    private Date groupTime;
    /**
     * Kept as strings, with actualValue beside it, so any kind of mismatch can be recorded as
     * text; either may be null, and the null-safe checks in equals and hashCode allow for that.
     */
    private String expectedValue;
    private String actualValue;
    private TechnologyType technologyType;
    private boolean backend;
    private boolean deferred;
    private boolean connectivityRelated;

    /**
     * Leaves every field at its Java default (0, false or null) and can only be called from inside
     * this class.
     */
    private Violation() {
    }

    public Violation(long objId, Date startTime, Date endTime, Date createTime, long hostId, long targetId,
            LogicalPath.TargetType targetType, long volumeId, Type violationType, Date groupTime, String expectedValue,
            String actualValue, TechnologyType technologyType, boolean backend, boolean deferred,
            boolean connectivityRelated) {
        // The object id and the three dates go up to HistoryObject, so equals and hashCode below
        // start from its view of them.
        super(objId, startTime, endTime, createTime);
        this.hostId = hostId;
        this.targetId = targetId;
        this.targetType = targetType;
        this.volumeId = volumeId;
        this.violationType = violationType;
        this.groupTime = groupTime;
        this.expectedValue = expectedValue;
        this.actualValue = actualValue;
        this.technologyType = technologyType;
        this.backend = backend;
        this.deferred = deferred;
        this.connectivityRelated = connectivityRelated;
    }

    public LogicalPath.TargetType getTargetType() {
        return targetType;
    }

    public void setTargetType(LogicalPath.TargetType targetType) {
        this.targetType = targetType;
    }

    public long getHostId() {
        return hostId;
    }

    public void setHostId(long hostId) {
        this.hostId = hostId;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public long getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(long volumeId) {
        this.volumeId = volumeId;
    }

    public Type getViolationType() {
        return violationType;
    }

    public void setViolationType(Type violationType) {
        this.violationType = violationType;
    }

    public Date getGroupTime() {
        return groupTime;
    }

    public void setGroupTime(Date groupTime) {
        this.groupTime = groupTime;
    }

    public String getExpectedValue() {
        return expectedValue;
    }

    public void setExpectedValue(String expectedValue) {
        this.expectedValue = expectedValue;
    }

    public String getActualValue() {
        return actualValue;
    }

    public void setActualValue(String actualValue) {
        this.actualValue = actualValue;
    }

    public TechnologyType getTechnologyType() {
        return technologyType;
    }

    public void setTechnologyType(TechnologyType technologyType) {
        this.technologyType = technologyType;
    }

    public boolean isBackend() {
        return backend;
    }

    public void setBackend(boolean backend) {
        this.backend = backend;
    }

    public boolean isDeferred() {
        return deferred;
    }

    public void setDeferred(boolean deferred) {
        this.deferred = deferred;
    }

    public boolean isConnectivityRelated() {
        return connectivityRelated;
    }

    public void setConnectivityRelated(boolean connectivityRelated) {
        this.connectivityRelated = connectivityRelated;
    }

    @Override
    public boolean equals(Object o) {
        // Checks run cheapest first: the same reference returns true at once, then the exact
        // runtime class must match, so an instance of any subclass never equals a plain Violation;
        // then the superclass state, then the fields here.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Violation violation = (Violation) o;

        if (backend != violation.backend) return false;
        if (connectivityRelated != violation.connectivityRelated) return false;
        if (deferred != violation.deferred) return false;
        if (hostId != violation.hostId) return false;
        if (targetId != violation.targetId) return false;
        if (volumeId != violation.volumeId) return false;
        // Null-safe comparison: two nulls are equal, a null and a non-null value are not, and
        // otherwise String.equals decides by content.
        if (actualValue != null ? !actualValue.equals(violation.actualValue) : violation.actualValue != null)
            return false;
        if (expectedValue != null ? !expectedValue.equals(violation.expectedValue) : violation.expectedValue != null)
            return false;
        if (groupTime != null ? !groupTime.equals(violation.groupTime) : violation.groupTime != null) return false;
        // Enum constants are single instances, so a reference check is enough here and also covers
        // the case where both sides are null.
        if (targetType != violation.targetType) return false;
        if (technologyType != violation.technologyType) return false;
        if (violationType != violation.violationType) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash and folds each field in with the factor 31, in the same
        // field order every time, so objects that are equal under equals also get the same hash.
        int result = super.hashCode();
        // Folds the 64-bit id into an int by XOR-ing its high half into its low half: for hostId
        // 4294967301 (2^32 + 5) the high half 1 XOR the low half 5 gives 4.
        result = 31 * result + (int) (hostId ^ (hostId >>> 32));
        result = 31 * result + (targetType != null ? targetType.hashCode() : 0);
        result = 31 * result + (int) (targetId ^ (targetId >>> 32));
        result = 31 * result + (int) (volumeId ^ (volumeId >>> 32));
        result = 31 * result + (violationType != null ? violationType.hashCode() : 0);
        result = 31 * result + (groupTime != null ? groupTime.hashCode() : 0);
        result = 31 * result + (expectedValue != null ? expectedValue.hashCode() : 0);
        result = 31 * result + (actualValue != null ? actualValue.hashCode() : 0);
        result = 31 * result + (technologyType != null ? technologyType.hashCode() : 0);
        // Each boolean adds 1 when true and 0 when false, after the running value has been
        // multiplied by 31.
        result = 31 * result + (backend ? 1 : 0);
        result = 31 * result + (deferred ? 1 : 0);
        result = 31 * result + (connectivityRelated ? 1 : 0);
        return result;
    }

    /**
     * Available types of violations.
     */
    public enum Type {
        /**
         * Each constant carries the label shown to users; the one-argument constructor below sets
         * vmType to false for these.
         */
        POLICY_DOES_NOT_EXIST("Unauthorized Path"),
        PATH_OUTAGE("Path Outage"),
        NO_SPF("Single Point of Failure"),
        MISSING_REDUNDANCY("Missing Redundancy"),
        HOPS_VIOLATION("Switch Hop Count"),
        HOST_PORTS_VIOLATION("Missing Active Host Ports"),
        STORAGE_PORTS_VIOLATION("Missing Active Storage Ports"),
        SHARE_VOLUME_SCOPE_VIOLATION("Unauthorized Sharing"),
        /**
         * The four HV_ constants are the only ones built with vmType set to true.
         */
        HV_ACTIVE_PATH_CONFLICT(true, "Active Path Conflict"),
        HV_MISSING_VIRTUAL_CLUSTER_PATH(true, "Missing Virtual Cluster Paths"),
        HV_INCONSISTENT_LUNS(true, "Inconsistent LUNs"),
        HV_MISSING_VIRTUAL_CLUSTER_NAS_PATH(true, "Missing Virtual Cluster NAS Share"),
        ISCSI_NUMBER_OF_SESSIONS_VIOLATION("Session Count"),
        ISCSI_NUMBER_OF_CONNECTIONS_VIOLATION("Connection Count"),
        ISCSI_SECURITY_VIOLATION("Missing Security");

        private boolean vmType;
        private String displayString;

        /**
         * Passes the label on to the two-argument constructor with vmType false.
         */
        Type(String displayString) {
            this(false, displayString);
        }

        Type(boolean vmType, String displayString) {
            this.vmType = vmType;
            this.displayString = displayString;
        }

        public boolean isVmType() {
            return vmType;
        }

        public String getDisplayString() {
            return displayString;
        }
    }
}
