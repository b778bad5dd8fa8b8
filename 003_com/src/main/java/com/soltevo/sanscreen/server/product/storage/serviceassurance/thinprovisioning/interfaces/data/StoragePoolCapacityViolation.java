/*
 * JPA entity for a storage pool whose capacity percentage broke its limit. It holds the pool id
 * and the actual and expected percentages in the shared columns elementId, metricActual and
 * metricExpected. Equality, hashing and the text form extend the DynamicViolation versions with
 * these three fields. isViolationTarget tells whether a given StoragePool id is the affected pool.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.interfaces.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DynamicViolation;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.StoragePool;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * Represents a storage pool capacity violation.
 */
@Entity
public class StoragePoolCapacityViolation extends DynamicViolation implements Violation
{
    private static final long serialVersionUID = 1L;

    /**
     * Type name handed to the global, leaf and storage-level capacity policy keys, linking those
     * policies to this violation kind.
     */
    public static final String TYPE = "StoragePoolCapacity";

    @Column(name = "elementId")
    private Long               storagePoolId;

    /**
     * Stored as an int with no range check, so values outside 0 to 100 are kept exactly as set.
     */
    @Column(name = "metricActual")
    private int                storagePoolCapacityPercentageActual;

    @Column(name = "metricExpected")
    private int                storagePoolCapacityPercentageExpected;

    
    public Long getStoragePoolId()
    {
        return storagePoolId;
    }

    public void setStoragePoolId(Long storagePoolId)
    {
        this.storagePoolId = storagePoolId;
    }

    public int getStoragePoolCapacityPercentageActual()
    {
        return storagePoolCapacityPercentageActual;
    }

    public void setStoragePoolCapacityPercentageActual(int storagePoolCapacityPercentageActual)
    {
        this.storagePoolCapacityPercentageActual = storagePoolCapacityPercentageActual;
    }

    public int getStoragePoolCapacityPercentageExpected()
    {
        return storagePoolCapacityPercentageExpected;
    }

    public void setStoragePoolCapacityPercentageExpected(int storagePoolCapacityPercentageExpected)
    {
        this.storagePoolCapacityPercentageExpected = storagePoolCapacityPercentageExpected;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Superclass fields must match first; the exact getClass test above already rules out
        // subclass instances.
        if (!super.equals(o)) return false;

        StoragePoolCapacityViolation that = (StoragePoolCapacityViolation) o;

        if (storagePoolCapacityPercentageActual != that.storagePoolCapacityPercentageActual) return false;
        if (storagePoolCapacityPercentageExpected != that.storagePoolCapacityPercentageExpected) return false;
        // Two null pool ids compare equal, while one null and one set id do not.
        if (storagePoolId != null ? !storagePoolId.equals(that.storagePoolId) : that.storagePoolId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Adds the equality fields to the superclass hash with multiplier 31; for example, super
        // hash 0, id 7, actual 90 and expected 80 give ((0*31+7)*31+90)*31+80 = 9597.
        int result = super.hashCode();
        result = 31 * result + (storagePoolId != null ? storagePoolId.hashCode() : 0);
        result = 31 * result + storagePoolCapacityPercentageActual;
        result = 31 * result + storagePoolCapacityPercentageExpected;
        return result;
    }

    @Override
    public String toString()
    {
        return super.toString() + ", " +
               "StoragePoolCapacityViolation{" +
               "storagePoolId=" + storagePoolId +
               ", storagePoolCapacityPercentageActual=" + storagePoolCapacityPercentageActual +
               ", storagePoolCapacityPercentageExpected=" + storagePoolCapacityPercentageExpected +
               '}';
    }

    @Override
    public boolean isViolationTarget(Class<? extends DataObject> dataObjectClass, Long dataObjectId)
    {
        // True only for exactly StoragePool with an id equal to storagePoolId; the class check
        // runs first, so a null id throws only when the class matches.
        return (StoragePool.class == dataObjectClass) && dataObjectId.equals(storagePoolId);
    }
}
