/*
 * Serializable record of an acquisition unit, holding its identity, address, connection status,
 * type, lease timing, public key and a set of attributes. Name and lease period are fixed at
 * construction, and the other fields have setters. isActive checks the status together with the
 * lease-renewal time against the current clock. calculateDataSourceState combines that result with
 * a data source's active flag and manual code to produce a display label. The nested Status enum
 * converts to and from display text, and AcqUnitAttribute entries are compared by value within the
 * attribute set.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.security.PublicKey;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements Java POJO for Acquisition Unit
 *
 */
public class AcquisitionUnitNew implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private String uuid;
    private final long leaseContract;

    private String ip = null;
    private Status status = null;
    /**
     * A new unit defaults to type REGULAR and a null status unless the full constructors supply
     * them.
     */
    private Type type = Type.REGULAR;
    /**
     * Stays -1 unless an id is passed to a full constructor or set through setId.
     */
    private long id = -1;

    /**
     * Compared in isActive against System.currentTimeMillis(), so it is an epoch time in
     * milliseconds; the default 0 makes a unit inactive.
     */
    private long nextLeaseRenewal = 0;
    private long restartRequestTime = 0;
    private long lastReportedTime = 0;

    @JsonIgnore
    private PublicKey publicKey;

    /**
     * The set is final and handed out directly by getAcqUnitAttributes, so callers add or remove
     * attributes through that returned set.
     */
    private final Set<AcqUnitAttribute> acqUnitAttributes;

    /**
     * Leaves name null and the lease period at -1.
     */
    public AcquisitionUnitNew() {
        name = null;
        leaseContract = -1;
        acqUnitAttributes = new HashSet<>();
    }

    public AcquisitionUnitNew(String name, String ip, long leaseContract) {
        this.name = name;
        this.ip = ip;
        this.leaseContract = leaseContract;

        acqUnitAttributes = new HashSet<>();
    }

    /**
     * Delegates to the full constructor with Type.REGULAR.
     */
    public AcquisitionUnitNew(long id, String name, String uuid, String ip, Status status,
                              long leaseContract, long nextLeaseRenewal,
                              long restartRequestTime, long lastReported,
                              PublicKey key) {
        this(id, name, uuid, ip, status, Type.REGULAR , leaseContract, nextLeaseRenewal,
                restartRequestTime, lastReported, key);
    }

    public AcquisitionUnitNew(long id, String name, String uuid, String ip, Status status, Type type,
                              long leaseContract, long nextLeaseRenewal,
                              long restartRequestTime, long lastReported,
                              PublicKey key) {
        this.id = id;
        this.name = name;
        this.uuid = uuid;
        this.ip = ip;
        this.status = status;
        this.type = type;
        this.leaseContract = leaseContract;
        this.nextLeaseRenewal = nextLeaseRenewal;
        this.restartRequestTime = restartRequestTime;
        this.lastReportedTime = lastReported;
        this.publicKey = key;

        // Every constructor starts with an empty attribute set; none of them accepts initial
        // attributes.
        this.acqUnitAttributes = new HashSet<>();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String acqUnitIp) {
        ip = acqUnitIp;
    }

    public long getRestartRequestTime() {
        return restartRequestTime;
    }

    public void setRestartRequestTime(long restartRequestTime) {
        this.restartRequestTime = restartRequestTime;
    }

    public long getLastReportedTime() {
        return lastReportedTime;
    }

    public void setLastReportedTime(long lastReportedTime) {
        this.lastReportedTime = lastReportedTime;
    }

    public Status getStatus() {
        return status;
    }

    public Set<AcqUnitAttribute> getAcqUnitAttributes() {
        return acqUnitAttributes;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Returns the leaseContract given at construction, or -1 for a unit made with the no-arg
     * constructor.
     */
    public long getLeasePeriod() {
        return leaseContract;
    }

    public long getNextLeaseRenewal() {
        return nextLeaseRenewal;
    }

    public void setNextLeaseRenewal(long nextLeaseRenewal) {
        this.nextLeaseRenewal = nextLeaseRenewal;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    @Override
    public String toString() {
        return "AcauisitionUnitNew: id="+id+
               ", name="+name +
               ", ip="+ip;
    }

    /**
     * A unit is active unless its status is NOT_CONNECTED or nextLeaseRenewal is already in the
     * past. A null status counts as connected. For example, a renewal time 1000 ms ahead of now
     * gives true, and the default 0 gives false.
     */
    public boolean isActive() {
        return !((status == Status.NOT_CONNECTED) ||
                 (nextLeaseRenewal - System.currentTimeMillis()) < 0);
    }

    /**
     * The order of checks matters: a stopped source (active false, manual 2) reads "Stopped" even
     * when the unit is inactive, and every other label requires isActive(). For example, active
     * true with manual 1 on a live unit gives "Running", and manual 0 on a live unit gives "".
     */
    public String calculateDataSourceState(boolean active, int manual) {
        if (!active && manual == 2)
            return "Stopped";
        else if (!isActive())
            return "Acquisition not running";
        else if (active && manual == 1)
            return "Running";
        else if (!active && manual == 1)
            return "Starting";
        else if (active && manual == 2)
            return "Stopping";
        else
            return "";
    }


    public enum Status {
        NOT_CONNECTED("Not connected"),
        CONNECTED("ok"),
        WARN("WARNING");

        private String status;

        Status(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return status;
        }

        /**
         * Matches on the display text, not the constant name, and is case-sensitive: "ok" gives
         * CONNECTED, while "CONNECTED" or null throw IllegalArgumentException.
         */
        public static Status parseString(String str) {
            for (Status s : Status.values()) {
                if (s.status.equals(str))
                    return s;
            }
            throw new IllegalArgumentException("Invalid AcquisitionUnitStatus type '" + str +  "'");
        }
    }

    /**
     * Acquisition unit types.
     */
    public enum Type {
        REGULAR,
        ETHERNET,
        ONTAP,
        CLOUD_AGENT
    }

    /**
     * Class AcqUnitAttribute is used to describe properties for Acquisition Unit.
     * Two attributes are considered equal if name, subType, type and value are equal.
     * That limits ability to alter already set attributes, but makes implementation much simpler.
     */
    public static class AcqUnitAttribute implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String name;
        private final String value;
        private final String type;
        private final String subType;
        /**
         * The id is left out of equals and hashCode, so two attributes with different ids but the
         * same four fields count as one entry in the set.
         */
        private long id;

        /**
         * Sets all four compared fields to null.
         */
        public AcqUnitAttribute() {
            this.name = null;
            this.value = null;
            this.type = null;
            this.subType = null;
        }

        public AcqUnitAttribute(String type, String subType, String name, String value) {
            this.type = type;
            this.subType = subType;
            this.name = name;
            this.value = value;
        }

        public AcqUnitAttribute(long id, String type, String subType, String name, String value) {
            this.type = type;
            this.subType = subType;
            this.name = name;
            this.value = value;
            this.id = id;
        }

        public String getName() {
            return name;
        }
        public String getValue() {
            return value;
        }

        public String getType() {
            return type;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getSubType() {
            return subType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AcqUnitAttribute that = (AcqUnitAttribute) o;

            // Each field matches when both sides are null or equal by equals; the getClass check
            // means an instance of a subclass never equals a base instance.
            return !(name != null ? !name.equals(that.name) : that.name != null) &&
                    !(subType != null ? !subType.equals(that.subType) : that.subType != null) &&
                    !(type != null ? !type.equals(that.type) : that.type != null) &&
                    !(value != null ? !value.equals(that.value) : that.value != null);
        }

        @Override
        public int hashCode() {
            // The hash uses the same four fields as equals, and they are final, so an attribute's
            // hash does not change while it sits in the HashSet.
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            result = 31 * result + (type != null ? type.hashCode() : 0);
            result = 31 * result + (subType != null ? subType.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "AU attribute: "+
                    "name="+name +
                    ", value="+value +
                    ", type="+type;
        }
    }
}
