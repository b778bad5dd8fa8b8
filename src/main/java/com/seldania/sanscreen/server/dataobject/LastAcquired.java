/*
 * Records a last-acquired time for an object id, origin id and object type. It has no setters and
 * compares instances by all four values.
 */
package com.seldania.sanscreen.server.dataobject;

import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;

public class LastAcquired implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * objId and originId must be non-null, because equals and hashCode call methods on them
     * directly.
     */
    private Long objId;
    private Long originId;
    private ObjectType objectType;
    private long lastAcquiredTime;

    public LastAcquired(final Long objId,
                        final Long originId,
                        final ObjectType objectType,
                        final long lastAcquiredTime)
    {
        this.objId = objId;
        this.originId = originId;
        this.objectType = objectType;
        this.lastAcquiredTime = lastAcquiredTime;
    }

    public Long getObjId()
    {
        return objId;
    }

    public Long getOriginId()
    {
        return originId;
    }

    public ObjectType getObjectType()
    {
        return objectType;
    }

    public long getLastAcquiredTime()
    {
        return lastAcquiredTime;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (!(o instanceof LastAcquired)) return false;

        LastAcquired that = (LastAcquired)o;

        if (lastAcquiredTime != that.lastAcquiredTime) return false;
        if (!objId.equals(that.objId)) return false;
        // objectType is compared by reference, and hashCode stays consistent with this by hashing
        // that same reference.
        if (objectType != that.objectType) return false;
        if (!originId.equals(that.originId)) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = objId.hashCode();
        result = 31 * result + originId.hashCode();
        result = 31 * result + (objectType != null ? objectType.hashCode() : 0);
        // Folds the 64-bit time into 32 bits by XORing its high and low halves. For time
        // 4294967297 this gives 4294967296, which casts to int 0.
        result = 31 * result + (int)(lastAcquiredTime ^ (lastAcquiredTime >>> 32));
        return result;
    }
}
