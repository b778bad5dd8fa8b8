package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * ProtocolEndPointRef: maps to a ProtocolEndPointRef in the XML schema.
 *
 * The rules for an instance of ProtocolEndPointRef are:
 * - there are no default values for any of the fields
 *
 * NO CHILDREN
 *
 */
public class ProtocolEndPointRef extends XMLNode<RemoteStorageSynchronization> {
    private final String id;

    private final ProtocolEndPointRefKey key;


    /**
     * This is the constructor.
     * @param parent the parent node of this ProtocolEndPointRef.
     * @param id the id of the referenced protocol endpoint.
     * @throws SchemaException if the id is null or empty.
     */
    ProtocolEndPointRef(RemoteStorageSynchronization parent, String id) throws SchemaException {
        super(parent, "ProtocolEndPointRef");

        if(id == null || id.length() == 0) {
            throw new SchemaException(getNodeName() + " Type requires non-null ID");
        }

        this.id = id;
        // The key includes the parent's key, so the same id under two synchronizations gives two
        // distinct keys. The parent's key must already be set when this runs.
        this.key = new ProtocolEndPointRefKey(parent.getKey(), id);
    }

    /**
     * Get the identification of a ProtocolEndPointRef.
     * @return the identification of ProtocolEndPointRef
     */
    @Override
    public final ProtocolEndPointRefKey getKey() {
        return this.key;
    }

    /**
     * Get the StorageSynchronization associated with this ProtocolEndPointRef.
     * @return the StorageSynchronization associated with this ProtocolEndPointRef.
     */
    public final StorageSynchronization getStorageSynchronization() {
        // The parent is a RemoteStorageSynchronization and is returned here as its
        // StorageSynchronization supertype.
        return getParent();
    }

    /**
     * Get the identification of this ProtocolEndPointRef.
     * @return the identification of this ProtocolEndPointRef.
     */
    public final String getID() {
        return this.id;
    }

    @Override
    protected void marshallAttributes(Writer out) throws IOException {
        // ID is the only attribute, and this node has no children.
        addAttribute(out, "ID", this.id);
    }

    /**
     * This class provides the unique identity of a ProtocolEndPointRef.
     */
    public static final class ProtocolEndPointRefKey implements Key<ProtocolEndPointRefKey> {
        private final RemoteStorageSynchronization.RemoteStorageSynchronizationKey remoteSyncKey;
        private final String id;

        /**
         * Construct a ProtocolEndPointRefKey.
         * @param remoteSyncKey key of the parent remote storage synchronization.
         * @param id of the ProtocolEndPointRef.
         */
        public ProtocolEndPointRefKey(RemoteStorageSynchronization.RemoteStorageSynchronizationKey remoteSyncKey,
                                      String id) {
            this.remoteSyncKey = remoteSyncKey;
            this.id = id;
        }

        /**
         * See {@link Key#compareTo(Object)}.
         */
        @Override
        public final int compareTo(ProtocolEndPointRefKey o) {
            // Ordering is by id first and only then by the parent key. The sort therefore groups
            // refs by id across synchronizations, not by parent.
            int i = this.id.compareTo(o.getID());
            if (i != 0) {
                return i;
            }

            // remoteSyncKey must be non-null here. The constructor of ProtocolEndPointRef always
            // passes the parent's key.
            return this.remoteSyncKey.compareTo(o.getRemoteSyncKey());
        }

        /**
         * See {@link Key#equals(Object)}.
         */
        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ProtocolEndPointRefKey that = (ProtocolEndPointRefKey) o;

            if (id != null ? !id.equals(that.id) : that.id != null) return false;
            if (remoteSyncKey != null ? !remoteSyncKey.equals(that.remoteSyncKey) : that.remoteSyncKey != null)
                return false;

            return true;
        }

        @Override
        public final int hashCode() {
            // A null part counts as 0. The parent key's hash is weighted by 29 before the id hash
            // is added.
            int result = remoteSyncKey != null ? remoteSyncKey.hashCode() : 0;
            result = 29 * result + (id != null ? id.hashCode() : 0);
            return result;
        }

        /**
         * See {@link Key#toString()}.
         */
        @SuppressWarnings("CyclicClassDependency")
        @Override
        public final String toString() {
            // The parent key comes first, so "<parentKey>:7" names ref 7 under that
            // synchronization.
            return remoteSyncKey.toString() + ":" + id;
        }

        public final String getID() {
            return id;
        }

        public final RemoteStorageSynchronization.RemoteStorageSynchronizationKey getRemoteSyncKey() {
            return remoteSyncKey;
        }
    }
}
