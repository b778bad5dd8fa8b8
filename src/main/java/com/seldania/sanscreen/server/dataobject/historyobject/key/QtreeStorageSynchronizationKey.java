/*
 * Keys a QtreeStorageSynchronization by five values: a storage id plus storage and qtree
 * identifiers for both the source and the target. The fields are set only by the constructor and
 * read through getters. Each of equals, hashCode and toString walks all five fields, so adding a
 * field means updating all three.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.QtreeStorageSynchronization;

public class QtreeStorageSynchronizationKey extends Key<QtreeStorageSynchronization>
{
    private static final long serialVersionUID = 1L;

    private String sourceStorageIdentifier;
    private String sourceQtreeIdentifier;
    private String targetStorageIdentifier;
    private String targetQtreeIdentifier;
    private Long storageId;

    /**
     * No argument is checked here. hashCode calls hashCode on each field, so any key placed in a
     * hash-based collection needs all five values non-null.
     */
    public QtreeStorageSynchronizationKey(Long storageId,
                                          String sourceStorageIdentifier,
                                          String sourceQtreeIdentifier,
                                          String targetStorageIdentifier,
                                          String targetQtreeIdentifier)
    {
        super(QtreeStorageSynchronization.class);
        this.storageId = storageId;
        this.sourceStorageIdentifier = sourceStorageIdentifier;
        this.sourceQtreeIdentifier = sourceQtreeIdentifier;
        this.targetStorageIdentifier = targetStorageIdentifier;
        this.targetQtreeIdentifier = targetQtreeIdentifier;
    }

    public String getSourceStorageIdentifier()
    {
        return sourceStorageIdentifier;
    }

    public String getSourceQtreeIdentifier()
    {
        return sourceQtreeIdentifier;
    }

    public String getTargetStorageIdentifier()
    {
        return targetStorageIdentifier;
    }

    public String getTargetQtreeIdentifier()
    {
        return targetQtreeIdentifier;
    }

    public Long getStorageId()
    {
        return storageId;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        // Uses instanceof, so an instance of a subclass can compare equal to this key.
        if (!(obj instanceof QtreeStorageSynchronizationKey))
        {
            return false;
        }

        QtreeStorageSynchronizationKey key = (QtreeStorageSynchronizationKey) obj;

        // Each check treats two nulls as a match and a null against a non-null as a mismatch,
        // returning false at the first differing field. Storage id is checked first.
        if (storageId == null ? key.storageId != null : !storageId.equals(key.storageId))
        {
            return false;
        }

        if (sourceStorageIdentifier == null ? key.sourceStorageIdentifier != null : !sourceStorageIdentifier.equals(key.sourceStorageIdentifier))
        {
            return false;
        }

        if (sourceQtreeIdentifier == null ? key.sourceQtreeIdentifier != null : !sourceQtreeIdentifier.equals(key.sourceQtreeIdentifier))
        {
            return false;
        }

        if (targetStorageIdentifier == null ? key.targetStorageIdentifier != null : !targetStorageIdentifier.equals(key.targetStorageIdentifier))
        {
            return false;
        }

        return targetQtreeIdentifier == null ? key.targetQtreeIdentifier == null : targetQtreeIdentifier.equals(key.targetQtreeIdentifier);
    }

    @Override
    public int hashCode()
    {
        // Folds the fields in the order source storage, source qtree, target storage, target
        // qtree, storage id, multiplying by 29 before each addition. Overflow wraps silently, as
        // int arithmetic does.
        int result = sourceStorageIdentifier.hashCode();
        result = 29 * result + sourceQtreeIdentifier.hashCode();
        result = 29 * result + targetStorageIdentifier.hashCode();
        result = 29 * result + targetQtreeIdentifier.hashCode();
        result = 29 * result + storageId.hashCode();
        return result;
    }


    @Override
    public String toString()
    {
        // Writes the four identifiers in single quotes and the storage id bare, ending for example
        // with ", storageId=4}".
        return "QtreeStorageSynchronizationKey{" + "sourceStorageIdentifier='" + sourceStorageIdentifier + '\'' + ", sourceQtreeIdentifier='" + sourceQtreeIdentifier +
                '\'' + ", targetStorageIdentifier='" + targetStorageIdentifier + '\'' + ", targetQtreeIdentifier='" + targetQtreeIdentifier + '\'' + ", storageId=" +
                storageId + '}';
    }
}
