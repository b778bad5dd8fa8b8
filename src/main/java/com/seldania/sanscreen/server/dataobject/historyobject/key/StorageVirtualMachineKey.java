/*
 * Keys a StorageVirtualMachine by one string and delegates equality and hashing to that string.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageVirtualMachine;

public class StorageVirtualMachineKey
        extends Key<StorageVirtualMachine>
{
    private static final long serialVersionUID = 1L;

    private String guidKey;

    /**
     * No null check is made. equals and hashCode call methods on guidKey, so it must be non-null
     * for the key to be compared or hashed.
     */
    public StorageVirtualMachineKey(String guidKey)
    {
        super(StorageVirtualMachine.class);
        this.guidKey = guidKey;
    }

    public String getGuidKey()
    {
        return guidKey;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Exact class match required before the strings are compared.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        StorageVirtualMachineKey that = (StorageVirtualMachineKey) o;
        return guidKey.equals(that.guidKey);
    }

    @Override
    public int hashCode()
    {
        return guidKey.hashCode();
    }
}
