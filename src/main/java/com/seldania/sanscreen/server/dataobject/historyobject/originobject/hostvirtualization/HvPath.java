/*
 * Holds one host-to-storage path as a history-tracked origin record: host and storage port WWPNs,
 * technology type, active flag and LUN id, keyed by oid. Constructors take either full history
 * columns or just id and origin id plus values, and the copy constructor copies values with only
 * id and origin id. update compares the incoming values with the stored ones and, on any
 * difference, replaces them all and marks the record updated. The comparisons in update, equals
 * and hashCode call methods on the values directly, so all fields are expected to be non-null, as
 * are the incoming WWPNs and LUN id in update.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization;

import com.seldania.sanscreen.server.dataobject.historyobject.key.OidKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.TechnologyType;
import com.seldania.sanscreen.server.tables.idgenerator.OidIdGenerator;

public class HvPath extends OriginObject {
    private static final long serialVersionUID = 1L;

    private String _oid;

    private String _hostPortWwpn;
    private String _storagePortWwpn;
    private boolean _active;
    private Long _lunId;
    private TechnologyType _technologyType;

    private HvPath() {
        super();
    }

    /**
     * Rebuilds a path with its history columns; the change id, times and create and terminate
     * flags are handled by the base class.
     */
    public HvPath(final Long id, final Long originId, final String oid, final String hostPortWwpn,
                final String storagePortWwpn, final TechnologyType technologyType, final boolean active, final Long lunId,
                final int changeId, final long startTime, final long endTime, final long createTime,
                final boolean isCreate, final boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this._oid = oid;
        this._hostPortWwpn = hostPortWwpn;
        this._storagePortWwpn = storagePortWwpn;
        this._technologyType = technologyType;
        this._active = active;
        this._lunId = lunId;
    }

    /**
     * Builds a path from ids and values only; the base two-argument constructor decides the change
     * state.
     */
    public HvPath(final Long id, final Long originId, final String oid, final String hostPortWwpn,
                final String storagePortWwpn, final TechnologyType technologyType, final boolean active, final Long lunId) {
        super(id, originId);
        this._oid = oid;
        this._hostPortWwpn = hostPortWwpn;
        this._storagePortWwpn = storagePortWwpn;
        this._technologyType = technologyType;
        this._active = active;
        this._lunId = lunId;
    }

    /**
     * Copies the path values and the source's id and origin id, but not its change id, times or
     * flags.
     */
    public HvPath(final HvPath hvPath) {
        super(hvPath.getId(), hvPath.getOriginId());
        this._oid = hvPath.getOid();
        this._hostPortWwpn = hvPath.getHostPortWwpn();
        this._storagePortWwpn = hvPath.getStoragePortWwpn();
        this._technologyType = hvPath.getTechnologyType();
        this._active = hvPath.isActive();
        this._lunId = hvPath.getLunId();
    }

    public String getOid() {
        return _oid;
    }

    /**
     * Re-derives the numeric id from the new oid so that id and oid always describe the same path.
     */
    public void setOid(final String oid) {
        this._oid = oid;
        this.setId(OidIdGenerator.getObjId(oid));
    }

    public String getHostPortWwpn() {
        return _hostPortWwpn;
    }

    public void setHostPortWwpn(String _hostPortWwpn) {
        this._hostPortWwpn = _hostPortWwpn;
    }

    public String getStoragePortWwpn() {
        return _storagePortWwpn;
    }

    public void setStoragePortWwpn(String _storagePortWwpn) {
        this._storagePortWwpn = _storagePortWwpn;
    }

    public boolean isActive() {
        return _active;
    }

    public void setActive(boolean _active) {
        this._active = _active;
    }

    public Long getLunId() {
        return _lunId;
    }

    public void setLunId(Long _lunId) {
        this._lunId = _lunId;
    }

    public TechnologyType getTechnologyType() {
        return _technologyType;
    }

    public void setTechnologyType(TechnologyType _technologyType) {
        this._technologyType = _technologyType;
    }

    @Override
    public boolean update(final OriginObject object) {
        // Passes every value except the oid, which is the identity used by getKey and so is never
        // changed by an update.
        final HvPath hvPath = (HvPath) object;
        return update(hvPath.getHostPortWwpn(), hvPath.getStoragePortWwpn(), hvPath.getTechnologyType(),
                hvPath.isActive(), hvPath.getLunId());
    }

    public boolean update(final String hostPortWwpn, final String storagePortWwpn, final TechnologyType technologyType,
                          final boolean active, final Long lunId) {
        // Clears the updated flag before comparing, so a stale true from an earlier call cannot
        // leak into this result.
        setUnchanged();

        // Strings and the LUN id are compared by value with equals, while the technology type is
        // compared by reference with !=. Example: stored LUN id 3, incoming 4, all else equal, so
        // the condition is true and every field is overwritten.
        if (!hostPortWwpn.equals(this._hostPortWwpn) || !storagePortWwpn.equals(this._storagePortWwpn) ||
                technologyType != this._technologyType || active != this._active || !lunId.equals(this._lunId)) {
            this._hostPortWwpn = hostPortWwpn;
            this._storagePortWwpn = storagePortWwpn;
            this._technologyType = technologyType;
            this._active = active;
            this._lunId = lunId;
            setUpdated();
        }

        // Reports the flag from the base class: set by setUpdated above when something changed,
        // otherwise left as setUnchanged put it.
        return isUpdate();
    }

    @Override
    public HvPathKey getKey() {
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

        HvPath hvPath = (HvPath) o;

        // Compares the same six fields that hashCode mixes, after the base class equality check.
        return _active == hvPath._active && _technologyType == hvPath._technologyType && _hostPortWwpn.equals(hvPath._hostPortWwpn) && _lunId.equals(hvPath._lunId) && _oid.equals(hvPath._oid) && _storagePortWwpn.equals(hvPath._storagePortWwpn);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + _oid.hashCode();
        result = 31 * result + _hostPortWwpn.hashCode();
        result = 31 * result + _storagePortWwpn.hashCode();
        result = 31 * result + (_active ? 1 : 0);
        // The active flag contributes 1 or 0, and the technology type contributes its own hash.
        result = 31 * result + _technologyType.hashCode();
        result = 31 * result + _lunId.hashCode();
        return result;
    }

    /**
     * Creates a fresh key for an oid, for looking up a path without holding an instance.
     */
    public static HvPathKey getKey(final String oid) {
        return new HvPathKey(oid);
    }

    /**
     * Identifies a path by oid and the HvPath class through OidKey.
     */
    public static class HvPathKey extends OidKey<HvPath> {
        private static final long serialVersionUID = 1;

        public HvPathKey(final String oid) {
            super(oid, HvPath.class);
        }
    }
}
