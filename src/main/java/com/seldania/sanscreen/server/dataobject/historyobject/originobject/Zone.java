/*
 * Keeps one zone's history record, identified by name and capabilities id, on top of the id,
 * change and time-range state held by OriginObject. Constructors hand that state to the superclass
 * and then fill the three zone fields through the setters. The copy constructor uses the full
 * form, so the change id, times and create/terminate flags carry over. update(OriginObject) passes
 * the other zone's type to update(String), which changes only type and returns the change flag.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ZoneKey;

/**
 * History record of a zone. The key is name plus zoneCapabilitiesId; type is the only attribute
 * update() may replace.
 */
public class Zone extends OriginObject {
    private static final long serialVersionUID = 1L;
    private String            name;
    private String            type;
    private Long      zoneCapabilitiesId;

    /**
     * Not callable from outside the class; it leaves all three zone fields null.
     */
    private Zone() {
    }

    public Zone(Long id, Long originId, String name, String type, Long zoneCapabilitiesId,
                int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        setName(name);
        setType(type);
        setZoneCapabilitiesId(zoneCapabilitiesId);
    }

    /**
     * For a new record: only id and originId are passed on, so change id, times and flags come
     * from the two-argument OriginObject constructor.
     */
    public Zone(Long id, Long originId, String name, String type, Long zoneCapabilitiesId) {
        super(id, originId);
        setName(name);
        setType(type);
        setZoneCapabilitiesId(zoneCapabilitiesId);
    }

    public Zone(Zone other) {
        this(other.getId(), other.getOriginId(), other.getName(), other.getType(), other.getZoneCapabilitiesId(),
             other.getChangeId(), other.getStartTime(), other.getEndTime(), other.getCreateTime(),
             other.isCreateRecord(), other.isTerminateRecord());
    }

    /**
     * A new key object is built on each call; since type is not part of it, update never changes a
     * zone's key.
     */
    public Key getKey() {
        return new ZoneKey(name, zoneCapabilitiesId);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getZoneCapabilitiesId() {
        return zoneCapabilitiesId;
    }

    public void setZoneCapabilitiesId(Long zoneCapabilitiesId) {
        this.zoneCapabilitiesId = zoneCapabilitiesId;
    }

    public boolean update(OriginObject other) {
        // other must be a Zone, or the cast throws ClassCastException.
        Zone zone = (Zone) other;
        // Only the other zone's type is read; its name, capabilities id and superclass state are
        // ignored.
        return update(zone.getType());
    }

    public boolean update(String new_zoneType) {
        // The flag is reset first so the result reports only this comparison.
        setUnchanged();
        // Either the current type or the new type may be null.
        if (getType() != null ? !getType().equals(new_zoneType) : new_zoneType != null) {
            setType(new_zoneType);
            setUpdated();
        }
        return isUpdate();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Zone)) return false;
        if (!super.equals(o)) return false;

        final Zone zone = (Zone) o;

        // name and zoneCapabilitiesId must be non-null here and in hashCode(). Only type is
        // compared null-safely.
        if (!zoneCapabilitiesId.equals(zone.zoneCapabilitiesId)) return false;

        if (!name.equals(zone.name)) return false;

        if (type != null ? !type.equals(zone.type) : zone.type != null) return false;

        return true;
    }

    public int hashCode() {
        // Starts from the superclass hash and folds each field with multiplier 29; a null type
        // adds 0, matching the null-safe type check in equals.
        int result = super.hashCode();
        result = 29 * result + name.hashCode();
        result = 29 * result + (type != null ? type.hashCode() : 0);
        result = 29 * result + zoneCapabilitiesId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Labels the fields zoneName and zoneType and leaves out the superclass state, so two
        // zones that differ only in id print alike.
        return "Zone{"
               + "zoneName='"
               + name + '\''
               + ", zoneType='"
               + type + '\'' + ", zoneCapabilitiesId="
               + zoneCapabilitiesId + '}';
    }
}
