/*
 * Represents one member of a zone by zone id, WWN and a boolean wwnType flag, on top of
 * OriginObject's id, origin and change/time fields. All three of these fields make up the key from
 * getKey, so no attribute outside the key is left for update to change. equals and hashCode
 * compare the inherited fields, then zoneId, wwn and wwnType.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ZoneMemberKey;

public class ZoneMember extends OriginObject {
    private static final long serialVersionUID = 1L;
    private Long              zoneId;
    private String            wwn;
    private boolean           wwnType;

    public static final String        NO_SOURCE_CONNECTED       = "NO SOURCE CONNECTED";

    private ZoneMember() {
    }

    public ZoneMember(Long id, Long originId, Long zoneId, String wwn, boolean wwnType, int changeId, long startTime, long endTime,
                      long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.zoneId = zoneId;
        this.wwn = wwn;
        this.wwnType = wwnType;
    }

    /**
     * Copies every field, including the change id, the times and the create/terminate flags,
     * through the full constructor.
     */
    public ZoneMember(ZoneMember zoneMember) {
        this(zoneMember.getId(), zoneMember.getOriginId(), zoneMember.getZoneId(), zoneMember.getWwn(), zoneMember.isWwnType(),
             zoneMember.getChangeId(), zoneMember.getStartTime(), zoneMember.getEndTime(),
             zoneMember.getCreateTime(), zoneMember.isCreateRecord(), zoneMember.isTerminateRecord());
    }


    public ZoneMember(Long id, Long originId, Long zoneId, String wwn, boolean wwnType) {
        super(id, originId);
        this.zoneId = zoneId;
        this.wwn = wwn;
        this.wwnType = wwnType;
    }

    public Key getKey() {
        return new ZoneMemberKey(zoneId, wwn, wwnType);
    }

    public Long getZoneId() {
        return zoneId;
    }

    public String getWwn() {
        return wwn;
    }

    public void setWwn(String wwn) {
        this.wwn = wwn;
    }

    public void setZoneId(Long zoneId) {
        this.zoneId = zoneId;
    }

    public void setWwnType(boolean wwnType) {
        this.wwnType = wwnType;
    }

    public boolean isWwnType() {
        return wwnType;
    }

    /**
     * Ignores other and only calls setUnchanged, so the result is whatever isUpdate reports after
     * that; every field is part of the key, so a matching member has nothing else to compare.
     */
    public boolean update(OriginObject other) {
        setUnchanged();
        return isUpdate();
    }

    /**
     * Uses instanceof, so a subclass instance may compare equal; zoneId and wwn must be non-null
     * here, because equals is called on them directly.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ZoneMember)) return false;
        if (!super.equals(o)) return false;

        final ZoneMember zoneMember = (ZoneMember) o;
        if (!zoneId.equals(zoneMember.zoneId)) return false;
        if (!wwn.equals(zoneMember.wwn)) return false;
        if (wwnType != zoneMember.wwnType) return false;

        return true;
    }

    /**
     * Uses multiplier 29 over the inherited hash and the three fields; zoneId and wwn must be
     * non-null, since their hashCode is called directly.
     */
    public int hashCode() {
        int result = super.hashCode();
        result = 29 * result + zoneId.hashCode();
        result = 29 * result + wwn.hashCode();
        result = 29 * result + (wwnType ? 1 : 0);

        return result;
    }

    public String toString() {
        return "ZoneMember{" + "zoneId=" + zoneId + ", WWN='" + wwn + '\'' + ", wwnType=" + wwnType + '}';
    }
}
