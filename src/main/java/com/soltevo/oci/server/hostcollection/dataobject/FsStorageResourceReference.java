/*
 * Holds one storage resource reference (oid, name, value, VOLUME or VIRTUALDISK type, target and
 * initiator) as an OriginObject keyed by reference oid and reference name. getKey wraps those two
 * fields in FsStorageResourceReferenceKey, and update replaces value, type, target and initiator
 * from another instance when any of them differs, reporting through the inherited change flag.
 * update never touches the key fields, and equals and hashCode dereference them without null
 * checks, so both must be non-null.
 */
package com.soltevo.oci.server.hostcollection.dataobject;

import com.soltevo.oci.platform.common.util.Assert;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;

public class FsStorageResourceReference extends OriginObject {
    private static final long serialVersionUID = 1L;

    /**
     * Type values a reference can carry; they are compared with == in update and equals, which is
     * exact for enum constants.
     */
    public enum ReferenceType {VOLUME, VIRTUALDISK}

    private String referenceOid;
    private String referenceName;
    private String referenceValue;
    private ReferenceType referenceType;
    private String target;
    private String initiator;

    /**
     * No-argument constructor usable only inside this class; all fields stay null.
     */
    private FsStorageResourceReference(){
        super();
    }

    /**
     * Takes a reference with its stored history state, handing version, times and insert and
     * terminate flags to OriginObject unchanged.
     */
    public FsStorageResourceReference(Long id, Long originId, String referenceOid, String referenceName, String referenceValue,
            ReferenceType referenceType, String target, String initiator, int dbVersion, long startTime,
            long endTime, long updateTime, boolean insert, boolean terminate) {
        super(id, originId, dbVersion, startTime, endTime, updateTime, insert, terminate);
        this.referenceOid = referenceOid;
        this.referenceName = referenceName;
        this.referenceValue = referenceValue;
        this.referenceType = referenceType;
        this.target = target;
        this.initiator = initiator;
    }

    /**
     * Passes only id and originId to OriginObject and assigns the reference fields as given.
     */
    public FsStorageResourceReference(Long id, Long originId, String referenceOid, String referenceName, String referenceValue,
            ReferenceType referenceType, String target, String initiator) {
        super(id, originId);

        this.referenceOid = referenceOid;
        this.referenceName = referenceName;
        this.referenceValue = referenceValue;
        this.referenceType = referenceType;
        this.target = target;
        this.initiator = initiator;
    }
       
    @Override
    public boolean update(OriginObject originObject) {
        FsStorageResourceReference newReference = (FsStorageResourceReference)originObject; 
        return update(newReference.getReferenceValue(), newReference.getReferenceType(), newReference.getTarget(), newReference.getInitiator());
    }
    
    public boolean update(String newReferenceValue, ReferenceType newReferenceType, String newTarget, String newInitiator) {
        // setUnchanged() runs before the comparison on every call and isUpdate() is read after it,
        // so the result depends on this ordering.
        setUnchanged();

        // referenceValue is compared by calling equals on the new value, so newReferenceValue must
        // be non-null while the stored one may be null; target and initiator use the null-safe
        // form where two nulls match. Example: a null new target over a stored "t" gives target !=
        // null true, negated false, so all four fields are rewritten.
        if (newReferenceValue.equals(referenceValue) &&
                newReferenceType == referenceType &&
                !(newTarget != null ? !newTarget.equals(target) : target != null) &&
                !(newInitiator != null ? !newInitiator.equals(initiator) : initiator != null)){
            
        } else {
            // All four fields are overwritten together even when only one differs, then
            // setUpdated() is called.
            this.referenceValue = newReferenceValue;
            this.referenceType = newReferenceType;
            this.target = newTarget;
            this.initiator = newInitiator;
            setUpdated();
        }

        return isUpdate();
    }

    @Override
    public Key getKey() {
        // Builds a new key per call; a null oid or name is caught by the Assert checks in the key
        // constructor.
        return new FsStorageResourceReferenceKey(referenceOid, referenceName);
    }

    /**
     * Equality and hash use only referenceOid and referenceName, so two references with the same
     * oid and name share a key whatever their value, type, target or initiator.
     */
    public static class FsStorageResourceReferenceKey extends Key<FsStorageResourceReference> {
        private static final long serialVersionUID = 1L;

        private String referenceOid;
        private String referenceName;

        public FsStorageResourceReferenceKey(String referenceOid, String referenceName) {
            super(FsStorageResourceReference.class);
            Assert.isNotNull(referenceOid, "referenceOid can not be null");
            Assert.isNotNull(referenceName, "referenceName can not be null");
            this.referenceOid = referenceOid;
            this.referenceName = referenceName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof FsStorageResourceReferenceKey))
                return false;

            FsStorageResourceReferenceKey that = (FsStorageResourceReferenceKey)o;

            // Both fields passed Assert.isNotNull in the constructor, so no null guards are
            // needed.
            if (!referenceName.equals(that.referenceName))
                return false;
            if (!referenceOid.equals(that.referenceOid))
                return false;

            return true;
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

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof FsStorageResourceReference))
            return false;
        // Inherited OriginObject fields are compared first, before any reference field.
        if (!super.equals(o))
            return false;

        FsStorageResourceReference that = (FsStorageResourceReference)o;

        if (initiator != null ? !initiator.equals(that.initiator) : that.initiator != null)
            return false;
        // referenceName and referenceOid are dereferenced directly here, unlike the other strings,
        // so they must be set on this instance.
        if (!referenceName.equals(that.referenceName))
            return false;
        if (!referenceOid.equals(that.referenceOid))
            return false;
        if (referenceType != that.referenceType)
            return false;
        if (referenceValue != null ? !referenceValue.equals(that.referenceValue) : that.referenceValue != null)
            return false;
        if (target != null ? !target.equals(that.target) : that.target != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Same field set as equals, with super.hashCode() as the seed and null optional fields
        // adding 0.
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
}
