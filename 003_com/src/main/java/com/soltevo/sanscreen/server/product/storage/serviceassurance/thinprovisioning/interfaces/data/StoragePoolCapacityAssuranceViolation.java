/*
 * JPA entity recording a capacity-assurance violation on one storage pool. It holds the pool id
 * plus an actual and an expected count, stored in the shared columns elementId, metricActual and
 * metricExpected, which the two sibling violation entities here also use. equals, hashCode and
 * toString each start from the DynamicViolation result and then add these three fields.
 * isViolationTarget lets a caller ask whether a given inventory object is the pool this violation
 * concerns.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.interfaces.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DynamicViolation;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.StoragePool;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * Represents a storage pool capacity assurance violation.
 */
@Entity
public class StoragePoolCapacityAssuranceViolation extends DynamicViolation implements Violation
{
    private static final long serialVersionUID = 1L;

    /**
     * Violation type name passed into the global, leaf and storage-level capacity-assurance policy
     * keys; renaming it changes the type those keys name.
     */
    public static final String TYPE = "StoragePoolCapacityAssurance";

    @Column(name = "elementId")
    private Long            storagePoolId;

    @Column(name = "metricActual")
    private int             rogueVolumeNumberActual;

    @Column(name = "metricExpected")
    private int             rogueVolumeNumberExpected;

    /**
     * Public no-argument constructor: used by the JPA provider and by code that creates a
     * violation and fills it through the setters.
     */
    public StoragePoolCapacityAssuranceViolation()
    {

    }

    public Long getStoragePoolId()
    {
        return storagePoolId;
    }

    public void setStoragePoolId(Long storagePoolId)
    {
        this.storagePoolId = storagePoolId;
    }

    public int getRogueVolumeNumberActual()
    {
        return rogueVolumeNumberActual;
    }

    public void setRogueVolumeNumberActual(int rogueVolumeNumberActual)
    {
        this.rogueVolumeNumberActual = rogueVolumeNumberActual;
    }

    public int getRogueVolumeNumberExpected()
    {
        return rogueVolumeNumberExpected;
    }

    public void setRogueVolumeNumberExpected(int rogueVolumeNumberExpected)
    {
        this.rogueVolumeNumberExpected = rogueVolumeNumberExpected;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Superclass state is compared before the local fields, and the getClass test above means
        // an instance of a subclass never equals one of this class.
        if (!super.equals(o)) return false;

        StoragePoolCapacityAssuranceViolation that = (StoragePoolCapacityAssuranceViolation) o;

        if (rogueVolumeNumberActual != that.rogueVolumeNumberActual) return false;
        if (rogueVolumeNumberExpected != that.rogueVolumeNumberExpected) return false;
        // Null-safe id comparison: two violations with no pool id count as equal here.
        if (storagePoolId != null ? !storagePoolId.equals(that.storagePoolId) : that.storagePoolId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds in the same fields that equals compares, so equal objects hash alike; with super
        // hash 1, id null, actual 3 and expected 2 the result is ((1*31+0)*31+3)*31+2 = 29886.
        int result = super.hashCode();
        result = 31 * result + (storagePoolId != null ? storagePoolId.hashCode() : 0);
        result = 31 * result + rogueVolumeNumberActual;
        result = 31 * result + rogueVolumeNumberExpected;
        return result;
    }

    @Override
    public String toString()
    {
        return super.toString() + ", " +
               "StoragePoolCapacityAssuranceViolation{" +
               "storagePoolId=" + storagePoolId +
               ", rogueVolumeNumberActual=" + rogueVolumeNumberActual +
               ", rogueVolumeNumberExpected=" + rogueVolumeNumberExpected +
               '}';
    }

    @Override
    public boolean isViolationTarget(Class<? extends DataObject> dataObjectClass, Long dataObjectId)
    {
        // Matches only when the class is exactly StoragePool, not a subclass; once the class
        // matches, a null dataObjectId throws NullPointerException, and a null stored id never
        // matches.
        return (StoragePool.class == dataObjectClass) && dataObjectId.equals(storagePoolId);
    }
}
