/*
 * Value key that identifies a FileShare by the id of its internal volume and by its path. equals,
 * hashCode and toString use only these two fields.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.nas.FileShare;

import java.util.Objects;

/**
 * Identifies a file share by its internal volume and path.
 */
public class FileShareKey extends Key<FileShare> {
    private static final long serialVersionUID = 1L;
    private final Long internalVolumeId;
    private final String path;

    public FileShareKey(Long internalVolumeId, String path) {
        super(FileShare.class);
        // Neither field is checked for null. A key built with nulls still compares and hashes
        // without throwing.
        this.internalVolumeId = internalVolumeId;
        this.path = path;
    }

    public Long getInternalVolumeId() {
        return internalVolumeId;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileShareKey)) return false;
        FileShareKey that = (FileShareKey) o;
        // The path is compared exactly with String.equals, with no trimming and no case folding.
        // For example, "/vol/a" and "/vol/a/" are different keys.
        return Objects.equals(internalVolumeId, that.internalVolumeId) && Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields, in the same order, that equals compares.
        return Objects.hash(internalVolumeId, path);
    }

    @Override
    public String toString() {
        return "FileShareKey{" + "internalVolumeId=" + internalVolumeId + ", " + "path=" + path + '}';
    }
}
