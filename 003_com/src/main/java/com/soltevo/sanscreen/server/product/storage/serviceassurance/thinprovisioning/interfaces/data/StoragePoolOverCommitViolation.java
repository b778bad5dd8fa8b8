/*
 * JPA entity for a storage pool over-commit violation, carrying the pool id and the actual and
 * expected over-commit percentages in the elementId, metricActual and metricExpected columns.
 * Unlike the two capacity violations, it derives from ConfigurationViolation rather than
 * DynamicViolation. equals, hashCode and toString add the three fields to the superclass results.
 * isViolationTarget reports whether a given StoragePool id is the affected pool.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.interfaces.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ConfigurationViolation;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.StoragePool;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * Represents a storage pool over-commit violation.
 */
@Entity
public class StoragePoolOverCommitViolation extends ConfigurationViolation implements Violation
{
    private static final long serialVersionUID = 1L;

    /**
     * Type name passed to GlobalStoragePoolOverCommitPolicyKey and
     * LeafStoragePoolOverCommitPolicyKey, tying those over-commit policies to this violation kind.
     */
    public static final String TYPE = "StoragePoolOverCommit";

    @Column(name = "elementId")
    private Long            storagePoolId;

    /**
     * Kept as an int with no bounds check, so values above 100 are stored as given.
     */
    @Column(name = "metricActual")
    private int             storagePoolOverCommitPercentageActual;

    @Column(name = "metricExpected")
    private int             storagePoolOverCommitPercentageExpected;

    public Long getStoragePoolId()
    {
        return storagePoolId;
    }

    public void setStoragePoolId(Long storagePoolId)
    {
        this.storagePoolId = storagePoolId;
    }

    public int getStoragePoolOverCommitPercentageActual()
    {
        return storagePoolOverCommitPercentageActual;
    }

    public void setStoragePoolOverCommitPercentageActual(int storagePoolOverCommitPercentageActual)
    {
        this.storagePoolOverCommitPercentageActual = storagePoolOverCommitPercentageActual;
    }

    public int getStoragePoolOverCommitPercentageExpected()
    {
        return storagePoolOverCommitPercentageExpected;
    }

    public void setStoragePoolOverCommitPercentageExpected(int storagePoolOverCommitPercentageExpected)
    {
        this.storagePoolOverCommitPercentageExpected = storagePoolOverCommitPercentageExpected;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass comparison runs before the local fields; the getClass test above excludes
        // subclass instances.
        if (!super.equals(o)) return false;

        StoragePoolOverCommitViolation that = (StoragePoolOverCommitViolation) o;

        if (storagePoolOverCommitPercentageActual != that.storagePoolOverCommitPercentageActual) return false;
        if (storagePoolOverCommitPercentageExpected != that.storagePoolOverCommitPercentageExpected) return false;
        // Null-safe comparison: the pool ids match if both are null or if they are equal Long
        // values.
        if (storagePoolId != null ? !storagePoolId.equals(that.storagePoolId) : that.storagePoolId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Same fields as equals, combined with 31; for example, super hash 2, id null, actual 150
        // and expected 120 give ((2*31+0)*31+150)*31+120 = 64352.
        int result = super.hashCode();
        result = 31 * result + (storagePoolId != null ? storagePoolId.hashCode() : 0);
        result = 31 * result + storagePoolOverCommitPercentageActual;
        result = 31 * result + storagePoolOverCommitPercentageExpected;
        return result;
    }

    @Override
    public String toString()
    {
        return super.toString() + ", " +
               "StoragePoolOverCommitViolation{" +
               "storagePoolId=" + storagePoolId +
               ", storagePoolOverCommitPercentageActual=" + storagePoolOverCommitPercentageActual +
               ", storagePoolOverCommitPercentageExpected=" + storagePoolOverCommitPercentageExpected +
               '}';
    }

    @Override
    public boolean isViolationTarget(Class<? extends DataObject> dataObjectClass, Long dataObjectId)
    {
        // Requires the exact StoragePool class and an equal id; a null stored id never matches,
        // and a null argument id throws once the class check passes.
        return (StoragePool.class == dataObjectClass) && dataObjectId.equals(storagePoolId);
    }
}
