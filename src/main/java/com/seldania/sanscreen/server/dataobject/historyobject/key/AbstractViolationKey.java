/*
 * Key for a violation history object, built from host, storage and volume ids plus a violation
 * type and a technology type; any of the five may be null. equals and hashCode cover only these
 * five fields, and the history class passed to Key takes no part. equals accepts any
 * AbstractViolationKey subclass, so keys of two different subclasses with the same fields compare
 * equal.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.TechnologyType;
import com.seldania.sanscreen.types.ViolationType;

public abstract class AbstractViolationKey<T extends HistoryObject> extends Key<T> {

    private static final long serialVersionUID = 1L;

    private Long hostId;
    private Long storageId;
    private Long volumeId;

    private ViolationType violationType;
    private TechnologyType technologyType;

    public AbstractViolationKey(Class<T> hoClass, Long hostId, Long storageId, Long volumeId, ViolationType violationType,
            TechnologyType technologyType) {
        super(hoClass);
        this.hostId = hostId;
        this.storageId = storageId;
        this.volumeId = volumeId;
        this.violationType = violationType;
        this.technologyType = technologyType;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AbstractViolationKey)) {
            return false;
        }

        final AbstractViolationKey that = (AbstractViolationKey) o;

        // Each field check is null-safe, and two nulls match. technologyType is compared by
        // reference.
        return (hostId != null ? hostId.equals(that.hostId) : that.hostId == null)
                && (storageId != null ? storageId.equals(that.storageId) : that.storageId == null) && technologyType == that.technologyType
                && (violationType != null ? violationType.equals(that.violationType) : that.violationType == null)
                && (volumeId != null ? volumeId.equals(that.volumeId) : that.volumeId == null);
    }

    @Override
    public int hashCode() {
        // 31-multiplier hash in field order: host, storage, volume, violation type, technology
        // type. A null field adds 0, so an all-null key hashes to 0.
        int result = (hostId != null ? hostId.hashCode() : 0);
        result = 31 * result + (storageId != null ? storageId.hashCode() : 0);
        result = 31 * result + (volumeId != null ? volumeId.hashCode() : 0);
        result = 31 * result + (violationType != null ? violationType.hashCode() : 0);
        result = 31 * result + (technologyType != null ? technologyType.hashCode() : 0);
        return result;
    }

}
