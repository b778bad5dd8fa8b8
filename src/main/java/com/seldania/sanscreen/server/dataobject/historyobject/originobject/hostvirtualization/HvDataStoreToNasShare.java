/*
 * Records a history-tracked link between a data store id and a NAS share id, identified by its own
 * oid. update first clears the change flag, then copies both ids from another link when either
 * differs and reports whether it did. getKey and setOid tie the oid to the typed key and to the
 * base id.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization;

import com.seldania.sanscreen.server.dataobject.historyobject.key.OidKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.tables.idgenerator.OidIdGenerator;

public class HvDataStoreToNasShare extends OriginObject {
    private static final long serialVersionUID = 1L;

    private String oid;
    private Long dataStoreId;
    private Long nasShareId;

    private HvDataStoreToNasShare() {
    }

    /**
     * Full form that passes the change id, the start, end and create times and the
     * create/terminate flags to the base class.
     */
    public HvDataStoreToNasShare(Long id, Long originId, String oid, Long dataStoreId, Long nasShareId, int changeId,
        long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.oid = oid;
        this.dataStoreId = dataStoreId;
        this.nasShareId = nasShareId;
    }

    /**
     * Short form that gives the base class only id and origin id.
     */
    public HvDataStoreToNasShare(Long id, Long originId, String oid, Long dataStoreId, Long nasShareId) {
        super(id, originId);
        this.oid = oid;
        this.dataStoreId = dataStoreId;
        this.nasShareId = nasShareId;
    }

    /**
     * Copies the oid and both ids but takes only id and origin id from the base, so the history
     * fields of other are not carried over.
     */
    public HvDataStoreToNasShare(HvDataStoreToNasShare other) {

        super(other.getId(), other.getOriginId());
        this.oid = other.getOid();
        this.dataStoreId = other.getDataStoreId();
        this.nasShareId = other.getNasShareId();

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

    public Long getDataStoreId() {
        return dataStoreId;
    }

    public void setDataStoreId(Long dataStoreId) {
        this.dataStoreId = dataStoreId;
    }

    public Long getNasShareId() {
        return nasShareId;
    }

    public void setNasShareId(Long nasShareId) {
        this.nasShareId = nasShareId;
    }

    /**
     * other must be an HvDataStoreToNasShare, otherwise the cast throws ClassCastException. Its
     * fields are read directly and its oid is not used.
     */
    @Override
    public boolean update(OriginObject other) {
        final HvDataStoreToNasShare otherNasShareToNasShare = (HvDataStoreToNasShare) other;
        return update(otherNasShareToNasShare.dataStoreId, otherNasShareToNasShare.nasShareId);
    }

    /**
     * The first argument replaces dataStoreId. Example: stored ids 7 and 9, call with 7 and 12;
     * the share comparison fails, both ids are written, setUpdated runs and true is returned. A
     * call with 7 and 9 leaves the object unchanged and returns false. The stored ids must be
     * non-null because equals is called on them.
     */
    public boolean update(Long newHostId, Long newNasShareId) {
        setUnchanged();
        if (!dataStoreId.equals(newHostId) || !nasShareId.equals(newNasShareId)) {
            dataStoreId = newHostId;
            nasShareId = newNasShareId;
            setUpdated();
        }
        return isUpdate();
    }

    @Override
    public HvDataStoreToNasShareKey getKey() {
        return getKey(oid);
    }

    /**
     * Requires equal base state, then null-safe matches of both ids and the oid.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        HvDataStoreToNasShare that = (HvDataStoreToNasShare) o;

        if (dataStoreId != null ? !dataStoreId.equals(that.dataStoreId) : that.dataStoreId != null) return false;
        if (nasShareId != null ? !nasShareId.equals(that.nasShareId) : that.nasShareId != null) return false;
        return !(oid != null ? !oid.equals(that.oid) : that.oid != null);

    }

    /**
     * Uses the same fields as equals; a null field adds 0.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (oid != null ? oid.hashCode() : 0);
        result = 31 * result + (dataStoreId != null ? dataStoreId.hashCode() : 0);
        result = 31 * result + (nasShareId != null ? nasShareId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "HvDataStoreToNasShare{" + "oid='" + oid + '\'' + ", dataStoreId=" + dataStoreId + ", nasShareId="
            + nasShareId + '}';
    }

    public static HvDataStoreToNasShareKey getKey(String oid) {
        return new HvDataStoreToNasShareKey(oid);
    }

    /**
     * Passes HvDataStoreToNasShare.class to OidKey along with the oid.
     */
    public static class HvDataStoreToNasShareKey extends OidKey<HvDataStoreToNasShare> {

        private static final long serialVersionUID = 1L;

        public HvDataStoreToNasShareKey(String oid) {
            super(oid, HvDataStoreToNasShare.class);
        }
    }
}
