/*
 * Identifies a Qtree by storage id and identifier, rejects nulls at construction, and renders the
 * pair as a colon-joined guid string.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.google.common.base.Preconditions;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Qtree;

import java.util.Objects;

public class QtreeKey
        extends Key<Qtree>
{
    private static final long serialVersionUID = 1L;

    private final Long storageId;
    private final String identifier;

    /**
     * Preconditions.checkNotNull throws NullPointerException on a null argument, which lets equals
     * and hashCode use the final fields without null checks.
     */
    public QtreeKey(Long storageId, String identifier)
    {
        super(Qtree.class);
        this.storageId = Preconditions.checkNotNull(storageId);
        this.identifier = Preconditions.checkNotNull(identifier);
    }

    public Long getStorageId()
    {
        return storageId;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        // Requires the exact same class, so an instance of a subclass never equals a QtreeKey.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        QtreeKey key = (QtreeKey) o;

        return storageId.equals(key.storageId) &&
               identifier.equals(key.identifier);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(storageId, identifier);
    }

    @Override
    public String toGuid()
    {
        return toGuid(storageId, identifier);
    }

    /**
     * Static, so a guid can be built without a key object; storage 7 and identifier "q1" give
     * "7:q1".
     */
    public static String toGuid(Long storageId, String identifier)
    {
        Preconditions.checkNotNull(storageId);
        Preconditions.checkNotNull(identifier);
        return storageId + ":" + identifier;
    }
}
