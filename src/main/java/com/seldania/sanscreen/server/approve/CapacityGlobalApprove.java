/*
 * Defines the capacity global policy: a GlobalApprove of type CAPACITY that also carries a long
 * capacity value, which takes part in equality and hashing alongside the inherited policy fields.
 */
package com.seldania.sanscreen.server.approve;

import com.seldania.sanscreen.types.RedundancyType;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

public class CapacityGlobalApprove extends GlobalApprove
{
    private static final long serialVersionUID = 1L;
    private long capacity;

    public CapacityGlobalApprove(boolean enable, RedundancyType redundancy, int hopsNumber, int hostPortRedundancy,
            int storagePortRedundancy, ShareVolumeScopeType shareVolumeScopeType, long capacity)
    {
        super(GlobalApproveType.CAPACITY, enable, redundancy, hopsNumber, hostPortRedundancy, storagePortRedundancy, shareVolumeScopeType);
        this.capacity = capacity;
    }

    public long getCapacity()
    {
        return this.capacity;
    }

    public void setCapacity(long capacity)
    {
        this.capacity = capacity;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof CapacityGlobalApprove))
            return false;
        // The parent check already requires the exact same class and compares the shared policy
        // fields, so only capacity is left to compare here.
        if (!super.equals(o))
            return false;

        CapacityGlobalApprove that = (CapacityGlobalApprove) o;

        if (this.capacity != that.capacity)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Folds the 64-bit capacity into an int by XOR of its high and low halves, e.g. capacity
        // 2^32 + 5 gives (2^32 + 5) ^ 1, whose low int is 4.
        result = 29 * result + (int) (capacity ^ (capacity >>> 32));
        return result;
    }
}
