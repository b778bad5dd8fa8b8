/*
 * Immutable key for a file system, made of a host id and a name. Both are checked non-null at
 * construction, so equals, hashCode and compareTo need no null handling.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.google.common.base.Preconditions;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.FileSystem;

public class FileSystemKey extends Key<FileSystem> {

	private static final long serialVersionUID = 1L;
    private final String name;
    private final Long fsHostId;

    public FileSystemKey(Long fsHostId, String name) {
		super(FileSystem.class);
        this.name = Preconditions.checkNotNull(name);
        this.fsHostId = Preconditions.checkNotNull(fsHostId);
    }

    /**
     * Orders by host id, then by name. An argument that is not a FileSystemKey throws
     * ClassCastException.
     */
    public int compareTo(Key o) {
        FileSystemKey other = (FileSystemKey) o;
        int result = fsHostId.compareTo(other.fsHostId);
        if (result == 0) {
            result = name.compareTo(other.name);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof lets an instance of a subclass compare equal.
        if (!(o instanceof FileSystemKey)) {
            return false;
        }

        FileSystemKey fileSystemKey = (FileSystemKey) o;

        return fsHostId.equals(fileSystemKey.fsHostId) && name.equals(fileSystemKey.name);
    }

    @Override
    public int hashCode() {
        // Example: host 3 and name "a" give 29 * 3 + 97 = 184.
        int result = fsHostId.hashCode();
        result = 29 * result + name.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "FileSystemKey{" + "name='" + name + '\'' + ", fsHostId=" + fsHostId + '}';
    }
}
