/*
 * Describes an iSCSI network portal group: a name, a tag, and the id and NetworkEntityType of the
 * entity it belongs to, keyed by the oid held in OidOriginObject. Instances are created either
 * with full history state (change id, times, create and terminate flags) or with only id, origin
 * and oid. The copy constructor forwards every value of the source, history included, to the full
 * constructor. update changes nothing and returns false, so the four fields can change only
 * through the setters. equals, hashCode and toString cover all four fields, and getKey wraps the
 * oid in a nested OidKey subclass.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi;

import com.seldania.sanscreen.server.dataobject.historyobject.key.OidKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OidOriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;

public class IscsiNetworkPortalGroup extends OidOriginObject {
    /**
     * Java serialization checks this value, so changing it stops previously serialized groups from
     * deserializing.
     */
    private static final long serialVersionUID = -2753185759200465503L;

    private String name;
    private String tag;
    private Long networkEntityId;
    private NetworkEntityType networkEntityType;

    /**
     * Private and leaves every field null, so outside code can reach it only through reflection.
     */
    private IscsiNetworkPortalGroup() {
        super();
    }

    public IscsiNetworkPortalGroup(Long id, Long originId,
                                    String oid, String name,
                                    String tag, Long networkEntityId, NetworkEntityType networkEntityType,
                                    int changeId,
                                    long startTime,
                                    long endTime,
                                    long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, oid, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.name = name;
        this.tag = tag;
        this.networkEntityId = networkEntityId;
        this.networkEntityType = networkEntityType;
    }

    public IscsiNetworkPortalGroup(Long id, Long originId, String oid,
                                   String name, String tag,
                                   Long networkEntityId,
                                   NetworkEntityType networkEntityType) {
        super(id, originId, oid);
        this.name = name;
        this.tag = tag;
        this.networkEntityId = networkEntityId;
        this.networkEntityType = networkEntityType;
    }

    /**
     * Passes the source's history fields as well, so the copy keeps the same change id, time span
     * and create and terminate flags.
     */
    public IscsiNetworkPortalGroup(IscsiNetworkPortalGroup other) {
        this(
                other.getId(),
                other.getOriginId(),
                other.getOid(),
                other.getName(),
                other.getTag(),
                other.getNetworkEntityId(),
                other.getNetworkEntityType(),
                other.getChangeId(),
                other.getStartTime(),
                other.getEndTime(),
                other.getCreateTime(),
                other.isCreateRecord(),
                other.isTerminateRecord());
    }

    @Override
    public boolean update(OriginObject other) {
        // Updates are not supported
        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Long getNetworkEntityId() {
        return networkEntityId;
    }

    public void setNetworkEntityId(Long networkEntityId) {
        this.networkEntityId = networkEntityId;
    }

    public NetworkEntityType getNetworkEntityType() {
        return networkEntityType;
    }

    public void setNetworkEntityType(NetworkEntityType networkEntityType) {
        this.networkEntityType = networkEntityType;
    }

    @Override
    public IscsiNetworkPortalGroupKey getKey() {
        return new IscsiNetworkPortalGroupKey(getOid());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        IscsiNetworkPortalGroup that = (IscsiNetworkPortalGroup) o;

        // networkEntityId is dereferenced and must be non-null here; name and tag may be null on
        // both sides, and the enum type is compared by identity.
        if (!networkEntityId.equals(that.networkEntityId)) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (networkEntityType != that.networkEntityType) return false;
        if (tag != null ? !tag.equals(that.tag) : that.tag != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        // Same 64-bit fold as Long.hashCode. Example: for id 10, 10 >>> 32 is 0, so the term is
        // 10. A null id throws NullPointerException on unboxing.
        result = 31 * result + (int) (networkEntityId ^ (networkEntityId >>> 32));
        result = 31 * result + (networkEntityType != null ? networkEntityType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "IscsiNetworkPortalGroup{" +
                "objId=" + getId() +
                ", name=" + name +
                ", tag=" + tag +
                ", networkEntityId=" + networkEntityId +
                ", networkEntityType=" + networkEntityType +
                '}';
    }

    public static class IscsiNetworkPortalGroupKey extends OidKey<IscsiNetworkPortalGroup> {
        private static final long serialVersionUID = 1L;
        public IscsiNetworkPortalGroupKey(String oid) {
            super(oid, IscsiNetworkPortalGroup.class);
        }
    }


}
