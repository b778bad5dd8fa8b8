/*
 * Records one iSCSI network portal: its portal group id, a NIC name, an IP string and a TCP port,
 * keyed by the oid held in OidOriginObject. The full constructor passes change id, times and
 * create and terminate flags to the base class, and the copy constructor forwards every one of
 * those values from the source through it. update accepts another portal but compares and copies
 * only the NIC name, leaving group id, IP and port as they are. equals and hashCode use all four
 * fields on top of the base class's, and getKey wraps the oid in a nested OidKey subclass.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi;

import com.seldania.sanscreen.server.dataobject.historyobject.key.OidKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OidOriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;

public class IscsiNetworkPortal extends OidOriginObject {
    private static final long serialVersionUID = 1L;

    private Long networkPortalGroupId;
    private String nicName;
    private String ip;
    private int tcpPort;

    /**
     * Private, so outside code can reach it only through reflection; all fields stay null and
     * tcpPort is 0.
     */
    private IscsiNetworkPortal() {
        super();
    }

    public IscsiNetworkPortal(Long id, Long originId, String oid,
                              Long networkPortalGroupId,
                              String nicName,
                              String ip,
                              int tcpPort,
                              int changeId,
                              long startTime,
                              long endTime,
                              long createTime,
                              boolean isCreate, boolean isTerminate) {
        super(id, originId, oid, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.networkPortalGroupId = networkPortalGroupId;
        this.nicName = nicName;
        this.ip = ip;
        this.tcpPort = tcpPort;
    }

    public IscsiNetworkPortal(Long id, Long originId, String oid, Long networkPortalGroupId, String nicName, String ip, int tcpPort) {
        super(id, originId, oid);
        this.networkPortalGroupId = networkPortalGroupId;
        this.nicName = nicName;
        this.ip = ip;
        this.tcpPort = tcpPort;
    }

    public IscsiNetworkPortal(IscsiNetworkPortal other) {
        this(
                other.getId(),
                other.getOriginId(),
                other.getOid(),
                other.getNetworkPortalGroupId(),
                other.getNicName(),
                other.getIp(),
                other.getTcpPort(),
                other.getChangeId(),
                other.getStartTime(),
                other.getEndTime(),
                other.getCreateTime(),
                other.isCreateRecord(),
                other.isTerminateRecord());
    }

    @Override
    public boolean update(OriginObject other) {
        // Throws ClassCastException when other is not an IscsiNetworkPortal.
        IscsiNetworkPortal portal = (IscsiNetworkPortal) other;
        return update(portal.getNicName());
    }

    public boolean update(String nicName) {
        // Only nicName is compared, so a portal whose IP or port differs but whose NIC name
        // matches yields no update. The current nicName must be non-null. Example: current "eth0",
        // new "eth1" assigns "eth1" and calls setUpdated; new "eth0" changes nothing.
        setUnchanged();
        if (! this.nicName.equals(nicName)) {
            this.nicName = nicName;
            setUpdated();
        }
        return isUpdate();
    }

    public Long getNetworkPortalGroupId() {
        return networkPortalGroupId;
    }

    public void setNetworkPortalGroupId(Long networkPortalGroupId) {
        this.networkPortalGroupId = networkPortalGroupId;
    }

    public String getNicName() {
        return nicName;
    }

    public void setNicName(String nicName) {
        this.nicName = nicName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public void setTcpPort(int tcpPort) {
        this.tcpPort = tcpPort;
    }

    @Override
    public IscsiNetworkPortalKey getKey() {
        return new IscsiNetworkPortalKey(getOid());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        IscsiNetworkPortal that = (IscsiNetworkPortal) o;

        // equals is called on the other object's group id, so that value must be non-null; ip and
        // nicName are compared null-safely and tcpPort by value.
        if (that.networkPortalGroupId.equals(networkPortalGroupId) &&
                tcpPort == that.tcpPort &&
                (ip != null ? ip.equals(that.ip) : that.ip == null) &&
            (nicName != null ? nicName.equals(that.nicName) : that.nicName == null)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit group id into 32 bits by XOR of its halves, the same result as
        // Long.hashCode. Example: id 4294967297 (2^32+1) shifted gives 1, XOR gives 2^32, and the
        // int cast yields 0. A null id throws NullPointerException on unboxing.
        result = 31 * result + (int) (networkPortalGroupId ^ (networkPortalGroupId >>> 32));
        result = 31 * result + (nicName != null ? nicName.hashCode() : 0);
        result = 31 * result + (ip != null ? ip.hashCode() : 0);
        result = 31 * result + tcpPort;
        return result;
    }

    @Override
    public String toString() {
        // Prints the id as objId and the group id as portalGroupId; the oid itself is not
        // included.
        return "IscsiNetworkPortal{" +
                "objId=" + getId() +
                ", portalGroupId=" + networkPortalGroupId +
                ", nicName=" + nicName +
                ", ip=" + ip +
                ", tcpPort=" + tcpPort +
                '}';
    }

    public static class IscsiNetworkPortalKey extends OidKey<IscsiNetworkPortal> {
        private static final long serialVersionUID = 1L;
        public IscsiNetworkPortalKey(String oid) {
            super(oid, IscsiNetworkPortal.class);
        }
    }


}
