/*
 * Holds one host-virtualization NAS share as a history-tracked origin record: its oid, filer name
 * and IP, share path, capacity and type, on top of the id, origin id and change state kept by the
 * extended-data base class. A share is built either from full history columns, from id and origin
 * id plus values, or by copying another share. update compares incoming values with the stored
 * ones, replaces all five mutable fields together when any differ and marks the record updated,
 * and callers read the returned flag. getKey wraps the oid in an HvNasShareKey, so keyed lookups
 * go by oid rather than by numeric id.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization;

import com.seldania.sanscreen.server.dataobject.historyobject.key.OidKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObjectWithExtendedData;
import com.seldania.sanscreen.server.tables.idgenerator.OidIdGenerator;
import com.seldania.sanscreen.types.ObjectType;

public class HvNasShare extends OriginObjectWithExtendedData {
    private static final long serialVersionUID = 1L;

    private String _oid;
    private String _filerName;
    private String _filerIp;
    private String _sharePath;
    private long   _capacity;
    private String _type;

    private HvNasShare() {

    }
    /**
     * Rebuilds a share with its full history columns; change id, start, end and create times and
     * the create and terminate flags go to the base class.
     */
    public HvNasShare(final Long id, final Long originId, final String oid, final String filerName,
            final String filerIp, final String sharePath, final long capacity, final String type,
            final int changeId, final long startTime, final long endTime, final long createTime,
            final boolean isCreate, final boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        _oid = oid;
        _filerName = filerName;
        _filerIp = filerIp;
        _sharePath = sharePath;
        _capacity = capacity;
        _type = type;
    }

    /**
     * Builds a share from ids and values only, leaving change state to the base two-argument
     * constructor.
     */
    public HvNasShare(final Long id, final Long originId, final String oid, final String filerName,
            final String filerIp, final String sharePath, final long capacity, final String type) {
        super(id, originId);
        _oid = oid;
        _filerName = filerName;
        _filerIp = filerIp;
        _sharePath = sharePath;
        _capacity = capacity;
        _type = type;
    }

    /**
     * Copies the six share fields plus id and origin id; the source's change id, times and flags
     * are not passed to the base.
     */
    public HvNasShare(HvNasShare hvNasShare) {
        super(hvNasShare.getId(), hvNasShare.getOriginId());
        _oid = hvNasShare.getOid();
        _filerName = hvNasShare.getFilerName();
        _filerIp = hvNasShare.getFilerIp();
        _sharePath = hvNasShare.getSharePath();
        _capacity = hvNasShare.getCapacity();
        _type = hvNasShare.getType();
    }

    public String getOid() {
        return _oid;
    }

    /**
     * Setting the oid also derives the numeric id from it through OidIdGenerator, keeping the two
     * in step; the other setters touch only their own field.
     */
    public void setOid(final String oid) {
        this._oid = oid;
        this.setId(OidIdGenerator.getObjId(oid));
    }

    public String getFilerName() {
        return _filerName;
    }

    public void setFilerName(String filerName) {
        this._filerName = filerName;
    }

    public String getFilerIp() {
        return _filerIp;
    }

    public void setFilerIp(String filerIp) {
        this._filerIp = filerIp;
    }

    public String getSharePath() {
        return _sharePath;
    }

    public void setSharePath(String sharePath) {
        this._sharePath = sharePath;
    }

    public long getCapacity() {
        return _capacity;
    }

    public void setCapacity(long capacity) {
        this._capacity = capacity;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    @Override
    public boolean update(final OriginObject object) {
        // The cast throws ClassCastException for any other OriginObject type. The oid is not
        // passed on, because it identifies the record rather than being one of the compared
        // values.
        HvNasShare o = (HvNasShare) object;
        return update(o._filerName, o._filerIp, o._sharePath, o._capacity, o._type);
    }

    public boolean update(String filerName, String filerIp, String sharePath, long capacity, String type) {
        // Clears the flag first so the result reflects only this comparison and not an earlier
        // update.
        setUnchanged();

        // The stored string fields must be non-null because equals is called on them; a null
        // incoming value counts as a change. Example: stored capacity 100, incoming 200,
        // everything else equal, so all five fields are replaced and the record is marked updated.
        if (!_filerName.equals(filerName) || !_filerIp.equals(filerIp)
                || !_sharePath.equals(sharePath) || _capacity != capacity
                || !_type.equals(type)) {
            _filerName = filerName;
            _filerIp = filerIp;
            _sharePath = sharePath;
            _capacity = capacity;
            _type = type;

            setUpdated();
        }

        // Returns whatever the base flag holds after the reset and optional setUpdated above.
        return isUpdate();
    }

    public static HvNasShareKey getKey(final String oid) {
        return new HvNasShareKey(oid);
    }

    @Override
    public HvNasShareKey getKey() {
        return getKey(_oid);
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.HV_NAS_SHARE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        HvNasShare that = (HvNasShare) o;

        // Compares fields null-safely after the base equality; it covers the same fields as
        // hashCode, so equal shares hash alike.
        return _capacity == that._capacity && (_filerIp != null ? _filerIp.equals(that._filerIp) : that._filerIp == null) && (_filerName != null ? _filerName.equals(that._filerName) : that._filerName == null) && (_oid != null ? _oid.equals(that._oid) : that._oid == null) && (_sharePath != null ? _sharePath.equals(that._sharePath) : that._sharePath == null) && (_type != null ? _type.equals(that._type) : that._type == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_oid != null ? _oid.hashCode() : 0);
        result = 31 * result + (_filerName != null ? _filerName.hashCode() : 0);
        result = 31 * result + (_filerIp != null ? _filerIp.hashCode() : 0);
        result = 31 * result + (_sharePath != null ? _sharePath.hashCode() : 0);
        // Folds the 64-bit capacity into an int by XOR-ing its high and low 32-bit halves.
        result = 31 * result + (int) (_capacity ^ (_capacity >>> 32));
        result = 31 * result + (_type != null ? _type.hashCode() : 0);
        return result;
    }

    /**
     * Identifies a share by oid together with the HvNasShare class through OidKey.
     */
    public static class HvNasShareKey extends OidKey<HvNasShare> {
        private static final long serialVersionUID = 1;

        public HvNasShareKey(final String oid) {
            super(oid, HvNasShare.class);
        }
    }
}
