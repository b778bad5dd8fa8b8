/*
 * Models an iSCSI node with a name, an alias, an IscsiNodeType role, and the id and
 * NetworkEntityType of the entity it belongs to, keyed by the oid held in OidOriginObject.
 * Instances are built with either full history state or only id, origin and oid. The copy
 * constructor forwards every value, history included, to the full constructor. update copies
 * another node's alias, type, entity id and entity type as a group when any of them differs; it
 * never touches the name. equals and hashCode cover all five fields plus the base class's, and
 * getKey wraps the oid in a nested OidKey subclass.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi;

import com.seldania.sanscreen.server.dataobject.historyobject.key.OidKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OidOriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;

public class IscsiNode extends OidOriginObject {
    private static final long serialVersionUID = 1L;

    private String name;
    private String alias;
    /**
     * Takes one of the three IscsiNodeType constants; that enum's getNodeTypeByXmlValue turns XML
     * text into a constant.
     */
    private IscsiNodeType type;

    private Long networkEntityId;
    private NetworkEntityType networkEntityType;

    /**
     * Private and leaves every field null, so outside code can reach it only through reflection.
     */
    private IscsiNode() {
        super();
    }

    public IscsiNode(Long id, Long originId, String oid,
                     String name, String alias,
                     IscsiNodeType type,
                     Long networkEntityId, NetworkEntityType networkEntityType,
                     int changeId,
                     long startTime,
                     long endTime,
                     long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, oid, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.name = name;
        this.alias = alias;
        this.type = type;
        this.networkEntityId = networkEntityId;
        this.networkEntityType = networkEntityType;
    }

    public IscsiNode(Long id, Long originId, String oid,
                     String name, String alias,
                     IscsiNodeType type,
                     Long networkEntityId, NetworkEntityType networkEntityType) {
        super(id, originId, oid);
        this.name = name;
        this.alias = alias;
        this.type = type;
        this.networkEntityId = networkEntityId;
        this.networkEntityType = networkEntityType;
    }

    public IscsiNode(IscsiNode other) {
        this(other.getId(),
                other.getOriginId(),
                other.getOid(),
                other.getName(),
                other.getAlias(),
                other.getType(),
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
        // Throws ClassCastException when other is not an IscsiNode. The other node's name is never
        // passed on, so names are not compared or copied.
        IscsiNode iscsiNode = (IscsiNode) other;
        return update(iscsiNode.getAlias(), iscsiNode.getType(),iscsiNode.getNetworkEntityId(), iscsiNode.getNetworkEntityType());
    }

    public boolean update(String alias, IscsiNodeType type, Long networkEntityId, NetworkEntityType networkEntityType) {
        // A difference in any one of the four values replaces all four and calls setUpdated;
        // otherwise only setUnchanged has run. The current alias, type and entity id and type are
        // dereferenced and must be non-null, while a null argument simply counts as different.
        // Example: stored ("a", TARGET, 12) and incoming ("a", BOTH, 12) with the same entity type
        // differ on type, so all four are assigned.
        setUnchanged();
        if (!this.alias.equals(alias) ||
            !this.type.equals(type) ||
            !this.networkEntityId.equals(networkEntityId) ||
            !this.networkEntityType.equals(networkEntityType)) {
            this.alias = alias;
            this.type = type;
            this.networkEntityId = networkEntityId;
            this.networkEntityType = networkEntityType;
            setUpdated();
        }
        return isUpdate();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public IscsiNodeType getType() {
        return type;
    }

    public void setType(IscsiNodeType type) {
        this.type = type;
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
    public IscsiNodeKey getKey() {
        return new IscsiNodeKey(getOid());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        IscsiNode iscsiNode = (IscsiNode) o;

        // networkEntityId must be non-null on this object; alias and name are compared
        // null-safely, and the two enums by identity.
        if (!networkEntityId.equals(iscsiNode.networkEntityId)) return false;
        if (alias != null ? !alias.equals(iscsiNode.alias) : iscsiNode.alias != null) return false;
        if (name != null ? !name.equals(iscsiNode.name) : iscsiNode.name != null) return false;
        if (networkEntityType != iscsiNode.networkEntityType) return false;
        if (type != iscsiNode.type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (alias != null ? alias.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        // Long.hashCode gives the same value as the explicit XOR fold in the sibling classes; a
        // null id throws NullPointerException.
        result = 31 * result + networkEntityId.hashCode();
        result = 31 * result + (networkEntityType != null ? networkEntityType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "IscsiNode{" +
                "objId=" + getId() +
                ", name=" + name +
                ", alias=" + alias +
                ", type=" + type +
                ", networkEntityId=" + networkEntityId +
                ", networkEntityType=" + networkEntityType +
                '}';
    }

    public static class IscsiNodeKey extends OidKey<IscsiNode> {
        private static final long serialVersionUID = 1L;
        public IscsiNodeKey(String oid) {
            super(oid, IscsiNode.class);
        }
    }


}
