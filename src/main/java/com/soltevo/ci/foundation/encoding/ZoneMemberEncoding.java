/*
 * Holds one zone member as seven fields that the constructor sets and no method changes
 * afterwards. The getters only read the fields, and equals, hashCode and toString each use all
 * seven, so instances work as set elements or map keys.
 */
package com.soltevo.ci.foundation.encoding;

import com.seldania.sanscreen.task.interfaces.data.inventory.ZoneMemberType;
import com.seldania.sanscreen.types.ZoneStatusType;

import java.util.Objects;

/**
 * Value holder for one zone member. Equality covers all seven fields, including status, so the
 * same member with a changed status is not equal.
 */
public class ZoneMemberEncoding {
    private long objid;
    private String description;
    private long zoneId;
    private String wwn;
    private long deviceId;
    private ZoneStatusType status;
    private ZoneMemberType type;

    /**
     * References are stored as given, with no null checks, so description, wwn, status and type
     * may all be null.
     */
    public ZoneMemberEncoding(long objid, String description, long zoneId, String wwn, long deviceId, ZoneStatusType status, ZoneMemberType type) {
        this.objid = objid;
        this.description = description;
        this.zoneId = zoneId;
        this.wwn = wwn;
        this.deviceId = deviceId;
        this.status = status;
        this.type = type;
    }

    public long getObjid() {
        return objid;
    }

    public String getDescription() {
        return description;
    }

    public long getZoneId() {
        return zoneId;
    }

    public String getWwn() {
        return wwn;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public ZoneStatusType getStatus() {
        return status;
    }

    public ZoneMemberType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance of a subclass never equals a plain
        // ZoneMemberEncoding, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        ZoneMemberEncoding that = (ZoneMemberEncoding) o;
        // description and wwn may be null. status and type are compared
        // by identity.
        return objid == that.objid && zoneId == that.zoneId && deviceId == that.deviceId && Objects.equals(description, that.description) && Objects.equals(wwn, that.wwn) && status == that.status && type == that.type;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, so equal members always hash alike.
        // Objects.hash accepts null fields.
        return Objects.hash(objid, description, zoneId, wwn, deviceId, status, type);
    }

    @Override
    public String toString() {
        // A null description or wwn prints as 'null' inside the quotes.
        return "ZoneMemberEncoding{" +
                "objid=" + objid +
                ", description='" + description + '\'' +
                ", zoneId=" + zoneId +
                ", wwn='" + wwn + '\'' +
                ", deviceId=" + deviceId +
                ", status=" + status +
                ", type=" + type +
                '}';
    }
}
