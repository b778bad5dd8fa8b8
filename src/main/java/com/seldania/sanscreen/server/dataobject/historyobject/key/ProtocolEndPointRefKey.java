/*
 * Pairs a storage synchronization id with a protocol end point id as the key of a
 * ProtocolEndPointRef, with equality, hashing and ordering over both ids.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ProtocolEndPointRef;

public class ProtocolEndPointRefKey extends Key<ProtocolEndPointRef>
{
    private static final long serialVersionUID = 1L;


    private Long protocolEndPointId;
    private Long storageSynchronizationId;

    /**
     * Takes the synchronization id first, although comparison and hashing start from the end point
     * id. Both must be non-null, since every method below dereferences them.
     */
    public ProtocolEndPointRefKey(Long storageSynchronizationId, Long protocolEndPointId)
    {
        super(ProtocolEndPointRef.class);
        this.storageSynchronizationId = storageSynchronizationId;
        this.protocolEndPointId = protocolEndPointId;
    }

    /**
     * Orders by protocol end point id, then by synchronization id, so (sync 9, end point 1) sorts
     * before (sync 1, end point 2). A different Key subclass makes the cast throw.
     */
    public int compareTo(Key o)
    {
        ProtocolEndPointRefKey other = (ProtocolEndPointRefKey) o;

        int protocolEndPointIdCmp = protocolEndPointId.compareTo(other.protocolEndPointId);
        if (protocolEndPointIdCmp != 0)
        {
            return protocolEndPointIdCmp;
        }

        return storageSynchronizationId.compareTo(other.storageSynchronizationId);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (!(o instanceof ProtocolEndPointRefKey))
        {
            return false;
        }

        ProtocolEndPointRefKey protocolEndPointRefKey = (ProtocolEndPointRefKey) o;

        return protocolEndPointId.equals(protocolEndPointRefKey.protocolEndPointId) &&
               storageSynchronizationId.equals(protocolEndPointRefKey.storageSynchronizationId);
    }

    @Override
    public int hashCode()
    {
        // End point 2 and sync 3 give 29*2 + 3 = 61, since Long.hashCode of a small positive value
        // is the value itself.
        int result = protocolEndPointId.hashCode();
        result = 29 * result + storageSynchronizationId.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return "ProtocolEndPointRefKey{" + "protocolEndPointId='" + protocolEndPointId + '\'' + ", storageSynchronizationId=" + storageSynchronizationId + '}';
    }
}
