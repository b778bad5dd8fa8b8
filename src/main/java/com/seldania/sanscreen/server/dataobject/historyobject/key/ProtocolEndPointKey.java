/*
 * Holds a storage id and a string id that together identify a ProtocolEndPoint. Gives the pair
 * value semantics: equality, hashing, and a total order that sorts by storage id first and the
 * string id second.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ProtocolEndPoint;

public class ProtocolEndPointKey extends Key<ProtocolEndPoint>
{
    private static final long serialVersionUID = 1L;

    private String pepId;
    private Long storageId;

    /**
     * Both arguments must be non-null, because compareTo, equals and hashCode dereference both
     * fields without checks.
     */
    public ProtocolEndPointKey(Long storageId, String pepId)
    {
        super(ProtocolEndPoint.class);
        this.pepId = pepId;
        this.storageId = storageId;
    }

    /**
     * Casts its argument, so comparing with any other Key subclass throws ClassCastException. For
     * example, (storage 1, "b") sorts before (storage 2, "a") because storage ids decide first.
     */
    public int compareTo(Key o)
    {
        ProtocolEndPointKey other = (ProtocolEndPointKey) o;

        int storageIdCmp = storageId.compareTo(other.storageId);
        if (storageIdCmp != 0)
        {
            return storageIdCmp;
        }

        return pepId.compareTo(other.pepId);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (!(o instanceof ProtocolEndPointKey))
        {
            return false;
        }

        ProtocolEndPointKey protocolEndPointKey = (ProtocolEndPointKey) o;

        return pepId.equals(protocolEndPointKey.pepId) &&
               storageId.equals(protocolEndPointKey.storageId);
    }

    @Override
    public int hashCode()
    {
        int result = pepId.hashCode();
        result = 29 * result + storageId.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return "ProtocolEndPointKey{pepId='" + pepId + '\'' + ", storageId=" + storageId + '}';
    }
}
