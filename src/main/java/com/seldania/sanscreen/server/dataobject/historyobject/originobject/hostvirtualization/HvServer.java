/*
 * Holds one virtualization server as a history-tracked origin record: oid, moid, virtual-center
 * IP, cluster and data-center names and host id. Full-history, id-plus-values and copy
 * constructors fill these fields, and a protected constructor sets only id and origin id. update
 * replaces all five mutable values together when any differ from the stored ones and marks the
 * record updated; equals and hashCode cover the same fields plus the oid. Cluster name is the only
 * field treated as nullable throughout; the others are dereferenced directly, so they must be set
 * before update, equals or hashCode run.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization;

import com.seldania.sanscreen.server.dataobject.historyobject.key.OidKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.tables.idgenerator.OidIdGenerator;
import com.seldania.sanscreen.types.ObjectType;

public class HvServer extends OriginObject {
    private static final long serialVersionUID = 1L;

    private String _oid;
    private String _moid;
    private String _virtualCenterIp;
    private String _clusterName;
    private String _dataCenterName;
    private Long   _hostId;

    private HvServer() {

    }

    /**
     * Rebuilds a server with its full history columns, handing change id, times and the create and
     * terminate flags to the base class.
     */
    public HvServer(final Long id, final Long originId, final String oid, final String moid,
            final String virtualCenterIp, final String clusterName, final String dataCenterName, final Long hostId,
            final int changeId, final long startTime, final long endTime, final long createTime,
            final boolean isCreate, final boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        _oid = oid;
        _moid = moid;
        _virtualCenterIp = virtualCenterIp;
        _clusterName = clusterName;
        _dataCenterName = dataCenterName;
        _hostId = hostId;

    }

    /**
     * Builds a server from ids and values; change state comes from the base two-argument
     * constructor.
     */
    public HvServer(final Long id, final Long originId,  final String oid, final String moid,
            final String virtualCenterIp, final String clusterName, final String dataCenterName,
            final Long hostId) {
        super(id, originId);
        _oid = oid;
        _moid = moid;
        _virtualCenterIp = virtualCenterIp;
        _clusterName = clusterName;
        _dataCenterName = dataCenterName;
        _hostId = hostId;
    }

    /**
     * Copies the six server values and the source's id and origin id, but not its change id, times
     * or flags.
     */
    public HvServer(final HvServer hvServer) {
        super(hvServer.getId(), hvServer.getOriginId());
        _oid = hvServer.getOid();
        _moid = hvServer.getMoid();
        _virtualCenterIp = hvServer.getVirtualCenterIp();
        _clusterName = hvServer.getClusterName();
        _dataCenterName = hvServer.getDataCenterName();
        _hostId = hvServer.getHostId();
    }

    /**
     * Sets only id and origin id, leaving every value field null; being protected, it can be
     * called from subclasses and from this package.
     */
    protected HvServer(Long id, Long originId) {
        super(id, originId);
    }



    @Override
    public ObjectType getObjectType() {
        return ObjectType.HV_SERVER;
    }

    public String getOid() {
        return _oid;
    }

    /**
     * Derives the numeric id from the oid as well, so changing the oid changes the record's id.
     */
    public void setOid(final String oid) {
        _oid = oid;
        this.setId(OidIdGenerator.getObjId(oid));
    }

    public String getMoid() {
        return _moid;
    }

    public void setMoid(String _moid) {
        this._moid = _moid;
    }

    public String getVirtualCenterIp() {
        return _virtualCenterIp;
    }

    public void setVirtualCenterIp(String virtualCenterIp) {
        this._virtualCenterIp = virtualCenterIp;
    }

    public String getClusterName() {
        return _clusterName;
    }

    public void setClusterName(String clusterName) {
        this._clusterName = clusterName;
    }

    public String getDataCenterName() {
        return _dataCenterName;
    }

    public void setDataCenterName(String dataCenterName) {
        this._dataCenterName = dataCenterName;
    }

    public Long getHostId() {
        return _hostId;
    }

    public void setHostId(Long hostId) {
        this._hostId = hostId;
    }

    @Override
    public boolean update(OriginObject object) {
        HvServer o = (HvServer) object;
        // The argument order (IP, cluster, data center, moid, host id) differs from the field
        // order and must match the five-argument update below. The oid is not passed on because it
        // identifies the record.
        return update(o._virtualCenterIp, o._clusterName, o._dataCenterName, o._moid, o._hostId);
    }

    public boolean update(final String virtualCenterIp, final String clusterName,
            final String dataCenterName, final String moid, final Long hostId) {
        // Resets the updated flag so the returned value describes only this call.
        setUnchanged();

        // Cluster name is compared null-safely: stored null and incoming "c1" counts as a change,
        // while both null counts as equal. Any other stored field that is null makes the
        // comparison throw NullPointerException.
        if (!_virtualCenterIp.equals(virtualCenterIp) || !_dataCenterName.equals(dataCenterName) ||
            !_hostId.equals(hostId) || !_moid.equals(moid) ||
            (_clusterName != null ? !_clusterName.equals(clusterName) :
                    clusterName != null)) {
            // All five fields are overwritten together, including any that did not differ, before
            // the record is marked updated.
            _virtualCenterIp = virtualCenterIp;
            _clusterName = clusterName;
            _dataCenterName = dataCenterName;
            _moid = moid;
            _hostId = hostId;

            setUpdated();
        }

        return isUpdate();
    }

    @Override
    public HvServerKey getKey() {
        return getKey(_oid);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        HvServer hvServer = (HvServer) o;

        // Compares cluster name null-safely and the other fields directly, in step with hashCode.
        return (_clusterName != null ? _clusterName.equals(hvServer._clusterName) :
                hvServer._clusterName == null) && _dataCenterName.equals(hvServer._dataCenterName) &&
               _hostId.equals(hvServer._hostId) && _oid.equals(hvServer._oid) && _moid.equals(hvServer._moid) &&
               _virtualCenterIp.equals(hvServer._virtualCenterIp);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + _oid.hashCode();
        result = 31 * result + _moid.hashCode();
        result = 31 * result + _virtualCenterIp.hashCode();
        // A null cluster name adds 0, so servers that differ only by a null cluster name versus
        // another value usually hash differently, but two with null names hash alike.
        result = 31 * result + (_clusterName != null ? _clusterName.hashCode() : 0);
        result = 31 * result + _dataCenterName.hashCode();
        result = 31 * result + _hostId.hashCode();
        return result;
    }

    public static HvServerKey getKey(final String oid) {
        return new HvServerKey(oid);
    }

    /**
     * Identifies a server by oid and the HvServer class through OidKey.
     */
    public static class HvServerKey extends OidKey<HvServer> {
        private static final long serialVersionUID = 1;

        public HvServerKey(final String oid) {
            super(oid, HvServer.class);
        }
    }
}
