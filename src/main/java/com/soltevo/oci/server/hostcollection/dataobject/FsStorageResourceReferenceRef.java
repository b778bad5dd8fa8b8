/*
 * Pairs a fileSystemId with a referenceOid as an OriginObject, and that pair is both its whole
 * content and its key. update from another instance replaces both values when either differs and
 * reports through the inherited change flag, so any change also changes what getKey returns.
 * equals and hashCode call methods on both fields without null checks, so both must be set.
 */
package com.soltevo.oci.server.hostcollection.dataobject;

import com.soltevo.oci.platform.common.util.Assert;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;

public class FsStorageResourceReferenceRef extends OriginObject {
    private static final long serialVersionUID = 1L;
    
    private Long fileSystemId;
    private String referenceOid;

    /**
     * No-argument constructor usable only inside this class; both fields stay null.
     */
    private FsStorageResourceReferenceRef(){
        super();
    }

    /**
     * Takes the pair with its stored history state, handing version, times and flags to
     * OriginObject unchanged.
     */
    public FsStorageResourceReferenceRef(Long id, Long originId, Long fileSystemId, String referenceOid,
            int dbVersion, long startTime, long endTime, long updateTime, boolean insert, boolean terminate) {
        super(id, originId, dbVersion, startTime, endTime, updateTime, insert, terminate);
        this.fileSystemId = fileSystemId;
        this.referenceOid = referenceOid;
    }

    public FsStorageResourceReferenceRef(Long id, Long originId, Long fileSystemId, String referenceOid) {
        super(id, originId);

        this.fileSystemId = fileSystemId;
        this.referenceOid = referenceOid;
    }
       
    @Override
    public boolean update(OriginObject originObject) {
        // Casts to FsStorageResourceReferenceRef, so another OriginObject subtype throws
        // ClassCastException.
        FsStorageResourceReferenceRef newReference = (FsStorageResourceReferenceRef)originObject; 
        return update(newReference.getFileSystemId(), newReference.getReferenceOid());
    }
    
    /**
     * Only reachable through update(OriginObject); both new values must be non-null since equals
     * is called on them, and a null stored value counts as a difference. Example: new id 7L over
     * stored 5L fails the first test, so both fields are assigned and setUpdated() runs.
     */
    private boolean update(Long newFileSystemId, String newReferenceOid) {
        setUnchanged();

        if (newFileSystemId.equals(this.fileSystemId) &&
                newReferenceOid.equals(this.referenceOid)){

        } else {
            // These are the same two fields getKey reads, so after this the object answers to a
            // different key.
            this.fileSystemId = newFileSystemId;
            this.referenceOid = newReferenceOid;
            setUpdated();
        }

        return isUpdate();
    }

    @Override
    public Key getKey() {
        return new FsStorageResourceReferenceRefKey(fileSystemId, referenceOid);
    }

    /**
     * Key equal when both fileSystemId and referenceOid match; the constructor asserts both are
     * non-null.
     */
    public static class FsStorageResourceReferenceRefKey extends Key<FsStorageResourceReferenceRef> {
        private static final long serialVersionUID = 1L;

        private Long fileSystemId;
        private String referenceOid;

        public FsStorageResourceReferenceRefKey(Long fileSystemId, String referenceOid) {
            super(FsStorageResourceReferenceRef.class);
            Assert.isNotNull(fileSystemId, "fileSystemId can not be null");
            Assert.isNotNull(referenceOid, "referenceOid can not be null");
            this.fileSystemId = fileSystemId;
            this.referenceOid = referenceOid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof FsStorageResourceReferenceRefKey))
                return false;

            FsStorageResourceReferenceRefKey that = (FsStorageResourceReferenceRefKey) o;

            // Long is compared with equals, not ==, because == on boxed Long compares references
            // and only small values are cached.
            if (!fileSystemId.equals(that.fileSystemId))
                return false;
            if (!referenceOid.equals(that.referenceOid))
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Long.hashCode of 5L is 5, so for that id the result is 31 * 5 +
            // referenceOid.hashCode().
            int result = fileSystemId.hashCode();
            result = 31 * result + referenceOid.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "FsStorageResourceReferenceRefKey{" +
            "fileSystemId=" + fileSystemId +
                    ", referenceOid='" + referenceOid + '\'' +
                    '}';
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof FsStorageResourceReferenceRef))
            return false;
        // Inherited OriginObject fields must match first, then both pair fields.
        if (!super.equals(o))
            return false;

        FsStorageResourceReferenceRef that = (FsStorageResourceReferenceRef) o;

        if (!fileSystemId.equals(that.fileSystemId))
            return false;
        if (!referenceOid.equals(that.referenceOid))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Same two fields as equals, seeded with super.hashCode().
        result = 31 * result + fileSystemId.hashCode();
        result = 31 * result + referenceOid.hashCode();
        return result;
    }

    public Long getFileSystemId() {
        return fileSystemId;
    }

    public String getReferenceOid() {
        return referenceOid;
    }
}
