/*
 * Holds one device row as DeviceInventory builds it: id, alias, WWN, object type, root id, dead
 * flag and VSAN settings. Fields are set only in the constructor and have no setters, so an
 * instance does not change after construction. Because equals and hashCode cover all eight fields,
 * two encodings built from identical rows behave the same as keys in hash-based maps and sets.
 */
package com.soltevo.ci.foundation.encoding;

import com.seldania.sanscreen.types.ObjectType;

import java.util.Objects;

public class DeviceEncoding {
    private Long objid;
    private String alias;
    private String wwn;
    private ObjectType objectType;
    private Long rootId;

    private boolean isDead;
    private boolean isVsanEnabled;
    private int vsanId;

    /**
     * rootId arrives as a primitive long and is boxed into the field, so getRootId never returns
     * null for an instance built here; vsanId is Integer.MIN_VALUE when DeviceInventory found no
     * VSAN id attribute.
     */
    public DeviceEncoding(Long objid, String alias, String wwn, ObjectType objectType, long rootId, boolean isDead, boolean isVsanEnabled, int vsanId) {
        this.objid = objid;
        this.alias = alias;
        this.wwn = wwn;
        this.objectType = objectType;
        this.rootId = rootId;
        this.isDead = isDead;
        this.isVsanEnabled = isVsanEnabled;
        this.vsanId = vsanId;
    }

    public Long getObjid() {
        return objid;
    }

    public String getAlias() {
        return alias;
    }

    public String getWwn() {
        return wwn;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public Long getRootId() {
        return rootId;
    }

    public boolean isDead() {
        return isDead;
    }

    public boolean isVsanEnabled() {
        return isVsanEnabled;
    }

    public int vsanId() {
        return vsanId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceEncoding that = (DeviceEncoding) o;
        // The primitive flags and vsanId are compared first, so a mismatch there returns false
        // before any equals call on the reference fields.
        return isDead == that.isDead && isVsanEnabled == that.isVsanEnabled && vsanId == that.vsanId && objid.equals(that.objid) && alias.equals(that.alias) && wwn.equals(that.wwn) && objectType == that.objectType && rootId.equals(that.rootId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(objid, alias, wwn, objectType, rootId, isDead, isVsanEnabled, vsanId);
    }

    @Override
    public String toString() {
        return "DeviceEncoding{" +
                "objid=" + objid +
                ", alias='" + alias + '\'' +
                ", wwn='" + wwn + '\'' +
                ", objectType=" + objectType +
                ", rootId=" + rootId +
                ", isDead=" + isDead +
                ", isVsanEnabled=" + isVsanEnabled +
                ", vsanId=" + vsanId +
                '}';
    }
}
