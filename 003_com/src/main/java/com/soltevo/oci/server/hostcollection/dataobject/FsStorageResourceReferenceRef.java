/*
 * Holds one history-tracked record linking a file system id to a reference oid, the same kind of
 * oid that keys FsStorageResourceReference. Its key, FsStorageResourceReferenceRefKey, is the pair
 * fileSystemId and referenceOid, and these are also the only fields that update compares and
 * copies. update(OriginObject) casts the other record and delegates to a private update that
 * clears the inherited change flag, sets it only on a difference and returns it. equals and
 * hashCode add the inherited state to both fields.
 */
package com.soltevo.oci.server.hostcollection.dataobject;

import com.soltevo.oci.platform.common.util.Assert;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;

/**
 * Represents the record that attaches a File system to a Reference Object
 */
public class FsStorageResourceReferenceRef extends OriginObject {
    private static final long serialVersionUID = 1L;
    /**
     * Both fields are dereferenced without null checks in update, equals and hashCode, so they
     * must be non-null, as the key constructor asserts.
     */
    private Long fileSystemId;
    private String referenceOid;

    private FsStorageResourceReferenceRef() {
    }

    /**
     * The full constructor forwards the change id, timestamps and create/terminate flags to
     * OriginObject, while the four-argument constructor passes only id and originId.
     */
    public FsStorageResourceReferenceRef(final Long id, final Long originId, final Long fileSystemId, final String referenceOid,
                                         final int changeId, final long startTime, final long endTime, final long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.fileSystemId = fileSystemId;
        this.referenceOid = referenceOid;
    }

    public FsStorageResourceReferenceRef(final Long id, final Long originId, final Long fileSystemId, final String referenceOid) {
        super(id, originId);
        this.fileSystemId = fileSystemId;
        this.referenceOid = referenceOid;
    }

    /**
     * Throws ClassCastException if other is not an FsStorageResourceReferenceRef.
     */
    @Override
    public boolean update(final OriginObject other) {
        final FsStorageResourceReferenceRef fsStorageResourceReferenceRef = (FsStorageResourceReferenceRef) other;
        return update(fsStorageResourceReferenceRef.getFileSystemId(), fsStorageResourceReferenceRef.getReferenceOid());
    }

    private boolean update(final Long newFileSystemId, final String newReferenceOid) {
        // Resetting the flag first means the result reports only this comparison.
        setUnchanged();
        // Both arguments must be non-null; Long.equals compares values, so a boxed 42L against a
        // different boxed 42L counts as unchanged.
        if (!newFileSystemId.equals(fileSystemId) || !newReferenceOid.equals(referenceOid)) {
            this.fileSystemId = newFileSystemId;
            this.referenceOid = newReferenceOid;
            setUpdated();
        }
        return isUpdate();
    }

    /**
     * The key is built from the same two fields that update may overwrite, so a record whose
     * update returned true yields a different key afterwards.
     */
    @Override
    public Key getKey() {
        return new FsStorageResourceReferenceRefKey(fileSystemId, referenceOid);
    }

    public Long getFileSystemId() {
        return fileSystemId;
    }

    public String getReferenceOid() {
        return referenceOid;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FsStorageResourceReferenceRef)) {
            return false;
        }
        // The inherited state must match before the two local fields are compared.
        if (!super.equals(o)) {
            return false;
        }

        final FsStorageResourceReferenceRef that = (FsStorageResourceReferenceRef) o;

        return fileSystemId.equals(that.fileSystemId) && referenceOid.equals(that.referenceOid);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + fileSystemId.hashCode();
        result = 31 * result + referenceOid.hashCode();
        return result;
    }

    /**
     * The key covers fileSystemId and referenceOid and asserts both non-null so equals and
     * hashCode can dereference them; for example, fileSystemId 3 hashes to 3, so with an oid hash
     * of 10 the result is 31*3+10 = 103.
     */
    public static class FsStorageResourceReferenceRefKey extends Key<FsStorageResourceReferenceRef> {
        private static final long serialVersionUID = 1L;
        private Long fileSystemId;
        private String referenceOid;

        public FsStorageResourceReferenceRefKey(final Long fileSystemId, final String referenceOid) {
            super(FsStorageResourceReferenceRef.class);
            Assert.isNotNull(fileSystemId, "fileSystemId can not be null");
            Assert.isNotNull(referenceOid, "referenceOid can not be null");
            this.fileSystemId = fileSystemId;
            this.referenceOid = referenceOid;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof FsStorageResourceReferenceRefKey)) {
                return false;
            }

            final FsStorageResourceReferenceRefKey that = (FsStorageResourceReferenceRefKey) o;

            return fileSystemId.equals(that.fileSystemId) && referenceOid.equals(that.referenceOid);

        }

        @Override
        public int hashCode() {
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
}
