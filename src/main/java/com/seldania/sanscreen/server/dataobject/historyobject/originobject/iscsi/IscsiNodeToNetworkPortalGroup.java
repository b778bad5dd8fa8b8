/*
 * Links an iSCSI node id to a network portal group id as one oid-keyed history record on
 * OidOriginObject. Apart from the base state it holds only these two ids. The full constructor
 * also takes change id, times and create and terminate flags, and the copy constructor forwards
 * all of them from the source. update changes nothing and returns false. equals and hashCode
 * compare both ids on top of the base class, and getKey wraps the oid in a nested OidKey subclass.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi;

import com.seldania.sanscreen.server.dataobject.historyobject.key.OidKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OidOriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;

public class IscsiNodeToNetworkPortalGroup extends OidOriginObject {
    private Long nodeId;
    private Long networkPortalGroupId;
    private static final long serialVersionUID = 1276672151656738321L;

    /**
     * Private and leaves both ids null, so outside code can reach it only through reflection.
     */
    private IscsiNodeToNetworkPortalGroup() {
        super();
    }

    public IscsiNodeToNetworkPortalGroup(Long id, Long originId,
                                   String oid,
                                   Long nodeId,
                                   Long networkPortalGroupId,
                                   int changeId,
                                   long startTime,
                                   long endTime,
                                   long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, oid, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.nodeId = nodeId;
        this.networkPortalGroupId = networkPortalGroupId;
    }

    public IscsiNodeToNetworkPortalGroup(Long id, Long originId, String oid, Long nodeId, Long networkPortalGroupId) {
        super(id, originId, oid);
        this.nodeId = nodeId;
        this.networkPortalGroupId = networkPortalGroupId;
    }

    /**
     * Forwards the source's history fields too, so the copy has the same change id, time span and
     * flags.
     */
    public IscsiNodeToNetworkPortalGroup(IscsiNodeToNetworkPortalGroup other) {
        this(other.getId(),
                other.getOriginId(),
                other.getOid(),
                other.getNodeId(),
                other.getNetworkPortalGroupId(),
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

    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public Long getNetworkPortalGroupId() {
        return networkPortalGroupId;
    }

    public void setNetworkPortalGroupId(Long networkPortalGroupId) {
        this.networkPortalGroupId = networkPortalGroupId;
    }

    @Override
    public IscsiNodeToNetworkPortalGroupKey getKey() {
        return new IscsiNodeToNetworkPortalGroupKey(getOid());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        IscsiNodeToNetworkPortalGroup that = (IscsiNodeToNetworkPortalGroup) o;

        // equals is called on this object's ids, so both must be non-null.
        if (!networkPortalGroupId.equals(that.networkPortalGroupId)) return false;
        if (!nodeId.equals(that.nodeId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each id is folded into 32 bits by XOR of its high and low halves. Example: for -1 (all
        // bits set), -1 >>> 32 is 0xFFFFFFFF, the XOR leaves only the high half set, and the int
        // cast yields 0. A null id throws NullPointerException on unboxing.
        result = 31 * result + (int) (nodeId ^ (nodeId >>> 32));
        result = 31 * result + (int) (networkPortalGroupId ^ (networkPortalGroupId >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "IscsiNodeToNetworkPortalGroup{" +
                "objId=" + getId() +
                ", nodeId=" + nodeId +
                ", portalGroupId=" + networkPortalGroupId +
                '}';
    }

    public static class IscsiNodeToNetworkPortalGroupKey extends OidKey<IscsiNodeToNetworkPortalGroup> {
        private static final long serialVersionUID = 1L;
        public IscsiNodeToNetworkPortalGroupKey(String oid) {
            super(oid, IscsiNodeToNetworkPortalGroup.class);
        }
    }
}
