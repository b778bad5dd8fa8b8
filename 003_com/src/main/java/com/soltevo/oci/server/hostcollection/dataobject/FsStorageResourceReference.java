/*
 * Holds one history-tracked link between a host file system and a storage resource of type VOLUME
 * or VIRTUALDISK, built on OriginObject. Its identity across changes is the pair referenceOid and
 * referenceName, which getKey returns as an FsStorageResourceReferenceKey. Value, type, target and
 * initiator are the only fields update may overwrite. update clears the inherited change flag,
 * compares the incoming values, copies all four and raises the flag only when one differs, then
 * returns the flag. equals and hashCode cover every field plus the inherited state, while the key
 * covers only oid and name.
 */
package com.soltevo.oci.server.hostcollection.dataobject;

import com.soltevo.oci.platform.common.util.Assert;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;

/**
 * Represents the Reference/disk link that pairs a Volume or Virtual disk to a HostFileSystem.
 * The reference is identified by its oid and name; its value, type, target and initiator may change over time.
 */
public class FsStorageResourceReference extends OriginObject {
    private static final long serialVersionUID = 1L;
    /**
     * Forms the key together with referenceName and is never changed by update; equals, hashCode
     * and the key constructor all dereference it, so it must be non-null.
     */
    private String referenceOid;
    private String referenceName;
    private String referenceValue;
    private ReferenceType referenceType;
    private String target;
    private String initiator;

    private FsStorageResourceReference() {
    }

    /**
     * The full constructor forwards the change id, start, end and create times and the
     * create/terminate flags to OriginObject; the shorter constructor below passes only id and
     * originId.
     */
    public FsStorageResourceReference(final Long id, final Long originId, final String referenceOid, final String referenceName, final String referenceValue, final ReferenceType referenceType,
                                      final String target, final String initiator, final int changeId, final long startTime, final long endTime, final long createTime,
                                      final boolean isCreate, final boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.referenceOid = referenceOid;
        this.referenceName = referenceName;
        this.referenceValue = referenceValue;
        this.referenceType = referenceType;
        this.target = target;
        this.initiator = initiator;
    }

    public FsStorageResourceReference(final Long id, final Long originId, final String referenceOid, final String referenceName, final String referenceValue, final ReferenceType referenceType,
                                      final String target, final String initiator) {
        super(id, originId);
        this.referenceOid = referenceOid;
        this.referenceName = referenceName;
        this.referenceValue = referenceValue;
        this.referenceType = referenceType;
        this.target = target;
        this.initiator = initiator;
    }

    /**
     * The cast is unchecked, so any other OriginObject subtype throws ClassCastException; only the
     * four mutable fields are taken from other, and oid and name stay as they are.
     */
    @Override
    public boolean update(final OriginObject other) {
        final FsStorageResourceReference otherReference = (FsStorageResourceReference) other;
        return update(otherReference.getReferenceValue(), otherReference.getReferenceType(), otherReference.getTarget(), otherReference.getInitiator());
    }

    /**
     * newReferenceValue must be non-null because its equals is called first; target and initiator
     * are compared null-safely, so null against null counts as unchanged and null against "x" as
     * changed, while the enum type is compared by identity.
     */
    public boolean update(final String newReferenceValue, final ReferenceType newReferenceType, final String newTarget, final String newInitiator) {
        // Clearing the flag first makes the return value reflect only this call and not an earlier
        // update.
        setUnchanged();
        if (!newReferenceValue.equals(referenceValue) || newReferenceType != referenceType
                || (newTarget != null ? !newTarget.equals(target) : target != null) || (newInitiator != null ? !newInitiator.equals(initiator) : initiator != null)) {
            // All four fields are replaced together even when only one differed; for example, a
            // new target alone still rewrites value, type and initiator with the incoming values.
            this.referenceValue = newReferenceValue;
            this.referenceType = newReferenceType;
            this.target = newTarget;
            this.initiator = newInitiator;
            setUpdated();
        }
        return isUpdate();
    }

    /**
     * A new key is built on each call from the identity fields, so keys from two snapshots of one
     * reference compare equal even when their value or target differ.
     */
    @Override
    public Key getKey() {
        return new FsStorageResourceReferenceKey(referenceOid, referenceName);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FsStorageResourceReference)) {
            return false;
        }
        // The inherited state must also match, so two objects with identical local fields but
        // different base-class data are unequal.
        if (!super.equals(o)) {
            return false;
        }

        final FsStorageResourceReference that = (FsStorageResourceReference) o;

        if (initiator != null ? !initiator.equals(that.initiator) : that.initiator != null) {
            return false;
        }
        // Name and oid are compared without null checks because they are expected to be non-null,
        // as the key constructor requires.
        if (!referenceName.equals(that.referenceName)) {
            return false;
        }
        if (!referenceOid.equals(that.referenceOid)) {
            return false;
        }
        if (referenceType != that.referenceType) {
            return false;
        }
        if (referenceValue != null ? !referenceValue.equals(that.referenceValue) : that.referenceValue != null) {
            return false;
        }
        if (target != null ? !target.equals(that.target) : that.target != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the inherited hash and folds in each field with multiplier 31, using 0 for
        // null optional fields, so objects that are equal under equals hash alike.
        int result = super.hashCode();
        result = 31 * result + referenceOid.hashCode();
        result = 31 * result + referenceName.hashCode();
        result = 31 * result + (referenceValue != null ? referenceValue.hashCode() : 0);
        result = 31 * result + (referenceType != null ? referenceType.hashCode() : 0);
        result = 31 * result + (target != null ? target.hashCode() : 0);
        result = 31 * result + (initiator != null ? initiator.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FsStorageResourceReference{" +
                "referenceOid='" + referenceOid + '\'' +
                ", referenceName='" + referenceName + '\'' +
                ", referenceValue='" + referenceValue + '\'' +
                ", referenceType=" + referenceType +
                ", target='" + target + '\'' +
                ", initiator='" + initiator + '\'' +
                '}';
    }

    public String getReferenceOid() {
        return referenceOid;
    }

    public String getReferenceName() {
        return referenceName;
    }

    public String getReferenceValue() {
        return referenceValue;
    }

    public ReferenceType getReferenceType() {
        return referenceType;
    }

    public String getTarget() {
        return target;
    }

    public String getInitiator() {
        return initiator;
    }

    /**
     * These are the two kinds of storage resource a reference can point to; update and equals
     * compare them by identity.
     */
    public enum ReferenceType {
        VOLUME, VIRTUALDISK
    }

    /**
     * The key of a reference covers only oid and name, and both are asserted non-null at
     * construction, so equals and hashCode need no null handling; for example, an oid hash of 5
     * and a name hash of 7 give 31*5+7 = 162.
     */
    public static class FsStorageResourceReferenceKey extends Key<FsStorageResourceReference> {
        private static final long serialVersionUID = 1L;
        private String referenceOid;
        private String referenceName;

        public FsStorageResourceReferenceKey(final String referenceOid, final String referenceName) {
            super(FsStorageResourceReference.class);
            Assert.isNotNull(referenceOid, "referenceOid can not be null");
            Assert.isNotNull(referenceName, "referenceName can not be null");
            this.referenceOid = referenceOid;
            this.referenceName = referenceName;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof FsStorageResourceReferenceKey)) {
                return false;
            }
            final FsStorageResourceReferenceKey that = (FsStorageResourceReferenceKey) o;
            return referenceName.equals(that.referenceName) && referenceOid.equals(that.referenceOid);
        }

        @Override
        public int hashCode() {
            int result = referenceOid.hashCode();
            result = 31 * result + referenceName.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "FsStorageResourceReferenceKey{" +
                    "referenceOid='" + referenceOid + '\'' +
                    ", referenceName='" + referenceName + '\'' +
                    '}';
        }
    }
}
