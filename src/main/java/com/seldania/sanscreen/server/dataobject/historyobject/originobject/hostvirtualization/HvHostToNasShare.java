/*
 * Records a history-tracked link from a host id to a NAS share id, with a read-only flag,
 * identified by its own oid. update clears the change flag, then copies the host, the share and
 * the flag from another link when any of them differs, and returns whether it did. update leaves
 * the oid unchanged; the oid only builds the typed key and, through setOid, the base id.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization;

import com.seldania.sanscreen.server.dataobject.historyobject.key.OidKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.tables.idgenerator.OidIdGenerator;

public class HvHostToNasShare extends OriginObject {
    private static final long serialVersionUID = 1L;
    private String oid;
    private Long hostId;
    private Long nasShareId;
    private boolean readOnly;

    private HvHostToNasShare() {
    }

    /**
     * Full form that passes the change id, the start, end and create times and the
     * create/terminate flags to the base class.
     */
    public HvHostToNasShare(Long id, Long originId, String oid, Long hostId, Long nasShareId, boolean readOnly,
        int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.oid = oid;
        this.hostId = hostId;
        this.nasShareId = nasShareId;
        this.readOnly = readOnly;
    }

    /**
     * Short form that gives the base class only id and origin id.
     */
    public HvHostToNasShare(Long id, Long originId, String oid, Long hostId, Long nasShareId, boolean readOnly) {
        super(id, originId);
        this.oid = oid;
        this.hostId = hostId;
        this.nasShareId = nasShareId;
        this.readOnly = readOnly;
    }

    /**
     * Copies all four own fields but takes only id and origin id from the base, so the history
     * fields of other are not carried over.
     */
    public HvHostToNasShare(HvHostToNasShare other) {
        super(other.getId(), other.getOriginId());
        this.oid = other.getOid();
        this.hostId = other.getHostId();
        this.nasShareId = other.getNasShareId();
        this.readOnly = other.isReadOnly();
    }

    public String getOid() {
        return oid;
    }

    /**
     * Also rederives the base id from the new oid through OidIdGenerator.
     */
    public void setOid(String oid) {
        this.oid = oid;
        setId(OidIdGenerator.getObjId(oid));
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    public Long getNasShareId() {
        return nasShareId;
    }

    public void setNasShareId(Long nasShareId) {
        this.nasShareId = nasShareId;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * other must be an HvHostToNasShare, otherwise the cast throws ClassCastException. Its oid is
     * not used.
     */
    @Override
    public boolean update(OriginObject other) {
        final HvHostToNasShare otherNasShare = (HvHostToNasShare) other;
        return update(otherNasShare.hostId, otherNasShare.nasShareId, otherNasShare.readOnly);
    }

    /**
     * Example: stored host 3, share 4 and readOnly false, called with 3, 4 and true. Only the flag
     * differs, yet all three fields are written and true is returned. The stored hostId and
     * nasShareId must be non-null because equals is called on them.
     */
    public boolean update(Long newHostId, Long newNasShareId, boolean newReadOnly) {
        setUnchanged();
        if (!hostId.equals(newHostId) || !nasShareId.equals(newNasShareId) || readOnly != newReadOnly) {
            hostId = newHostId;
            nasShareId = newNasShareId;
            readOnly = newReadOnly;
            setUpdated();
        }
        return isUpdate();
    }

    @Override
    public HvHostToNasShareKey getKey() {
        return getKey(oid);
    }

    /**
     * Requires equal base state, then the same flag, then null-safe matches of host, share and
     * oid.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        HvHostToNasShare that = (HvHostToNasShare) o;

        if (readOnly != that.readOnly) return false;
        if (hostId != null ? !hostId.equals(that.hostId) : that.hostId != null) return false;
        if (nasShareId != null ? !nasShareId.equals(that.nasShareId) : that.nasShareId != null) return false;
        return !(oid != null ? !oid.equals(that.oid) : that.oid != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (oid != null ? oid.hashCode() : 0);
        result = 31 * result + (hostId != null ? hostId.hashCode() : 0);
        result = 31 * result + (nasShareId != null ? nasShareId.hashCode() : 0);
        // true adds 1, false adds 0.
        result = 31 * result + (readOnly ? 1 : 0);
        return result;
    }

    public static HvHostToNasShareKey getKey(String oid) {
        return new HvHostToNasShareKey(oid);
    }

    /**
     * Passes HvHostToNasShare.class to OidKey along with the oid.
     */
    public static class HvHostToNasShareKey extends OidKey<HvHostToNasShare> {

        private static final long serialVersionUID = 1L;

        public HvHostToNasShareKey(String oid) {
            super(oid, HvHostToNasShare.class);
        }
    }
}
