/*
 * Models a back-end volume of a storage system, named uniquely within that storage, together with
 * the paths through which it is reached. The constructor validates the name, creates an empty path
 * map and derives the key from the storage key plus the name. createBackEndPath makes paths that
 * hang under this volume. When written, the node carries only its name and nests its paths under
 * BackendPaths.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class BackEndLun extends XMLNode<Storage> {
    private final String name;
    private String group;
    private final BackEndPaths backendPaths;
    private final BackEndLunKey key;

    /**
     * Rejects null and empty names, so keys made here always carry a non-empty name.
     */
    public BackEndLun(Storage parent, String name) throws SchemaException {
        super(parent, "BackendLun");
        if (name == null || name.length() == 0) {
            throw new SchemaException("Back end volume name cannot be null or empty");
        }
        this.name = name;
        this.backendPaths = new BackEndPaths(this);
        key = new BackEndLunKey(parent.getKey(), name);
    }

    @Override
    public final BackEndLunKey getKey() {
        return key;
    }

    public final String getName() {
        return name;
    }

    public final String getGroup() {
        return group;
    }

    /**
     * The group is kept on the object, but neither marshall method here writes it.
     */
    public final void setGroup(String backEndVolumeGroup) {
        this.group = backEndVolumeGroup;
    }

    /**
     * BackEndPath upper-cases the WWNs and raises SchemaException for a null or empty remote WWN;
     * the local WWN may be null.
     */
    public final BackEndPath createBackEndPath(String localPortWWN, String remotePortWWN, long lun) 
            throws SchemaException {
        return new BackEndPath(this, localPortWWN, remotePortWWN, lun);
    }

    public final BackEndPaths getBackendPaths() {
        return backendPaths;
    }

    /**
     * Overrides without calling the superclass, so Name is the only attribute written.
     */
    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "Name", name);
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        addAllChildrenUnderNode(writer, "BackendPaths", backendPaths.values(), tabs);
    }

    /**
     * Equality uses getClass, so a subclass key never equals a plain BackEndLunKey, even with the
     * same storage and name.
     */
    public static class BackEndLunKey implements Key<BackEndLunKey> {
        private final String name;
        private final Storage.StorageKey storageKey;

        public BackEndLunKey(Storage.StorageKey storageKey, String name) {
            this.name = name;
            this.storageKey = storageKey;
        }

        /**
         * Compares the storage key first, then the name; e.g. volumes "v10" and "v2" on one
         * storage order "v10" before "v2", because names compare as strings.
         */
        @Override
        public int compareTo(BackEndLunKey o) {
            int i = storageKey.compareTo(o.getStorageKey());
            if (i != 0) {
                return i;
            }
            return getName().compareTo(o.getName());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BackEndLunKey that = (BackEndLunKey) o;

            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            if (storageKey != null ? !storageKey.equals(that.storageKey) : that.storageKey != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (storageKey != null ? storageKey.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return storageKey.toString() + ":" + name;
        }

        public String getName() {
            return name;
        }

        public Storage.StorageKey getStorageKey() {
            return storageKey;
        }
    }
}
