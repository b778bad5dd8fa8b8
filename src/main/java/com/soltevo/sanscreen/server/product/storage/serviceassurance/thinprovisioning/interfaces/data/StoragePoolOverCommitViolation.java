/*
 * Describes a storage pool's overcommit as a configuration violation, storing the pool id and the
 * actual and expected overcommit percentages as whole numbers. Unlike the capacity violations it
 * extends ConfigurationViolation, but it follows the same shape. Setters fill the fields, and
 * equals, hashCode and toString add them to the base behaviour. isViolationTarget links the
 * violation to one StoragePool.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.interfaces.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ConfigurationViolation;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.StoragePool;

public class StoragePoolOverCommitViolation extends ConfigurationViolation implements Violation {
    private static final long serialVersionUID = 1L;
    public static final String TYPE = "StoragePoolOverCommit";
    private Long storagePoolId; // the id of the storage pool that violates the overcommit rule
    private int storagePoolOverCommitPercentageActual; // the actual percentage of overcommitted capacity of the storage pool
    private int storagePoolOverCommitPercentageExpected; // the expected percentage of overcommitted capacity of the storage pool

    public Long getStoragePoolId() {
        return storagePoolId;
    }

    public void setStoragePoolId(Long storagePoolId) {
        this.storagePoolId = storagePoolId;
    }

    public int getStoragePoolOverCommitPercentageActual() {
        return storagePoolOverCommitPercentageActual;
    }

    /**
     * Takes an int, so a computed percentage must already be whole. Values above 100 are stored as
     * given, since no range check is made.
     */
    public void setStoragePoolOverCommitPercentageActual(int storagePoolOverCommitPercentageActual) {
        this.storagePoolOverCommitPercentageActual = storagePoolOverCommitPercentageActual;
    }

    public int getStoragePoolOverCommitPercentageExpected() {
        return storagePoolOverCommitPercentageExpected;
    }

    public void setStoragePoolOverCommitPercentageExpected(int storagePoolOverCommitPercentageExpected) {
        this.storagePoolOverCommitPercentageExpected = storagePoolOverCommitPercentageExpected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required; null and all other types, subclasses included, return
        // false.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StoragePoolOverCommitViolation that = (StoragePoolOverCommitViolation) o;

        // Every field must match: both percentages first, then the pool id, where null is equal
        // only to null.
        if (storagePoolOverCommitPercentageActual != that.storagePoolOverCommitPercentageActual) return false;
        if (storagePoolOverCommitPercentageExpected != that.storagePoolOverCommitPercentageExpected)
            return false;
        if (storagePoolId != null ? !storagePoolId.equals(that.storagePoolId) : that.storagePoolId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the base hash, then the pool id (0 when null), then both percentages, which are
        // the same fields equals compares.
        int result = super.hashCode();
        result = 31 * result + (storagePoolId != null ? storagePoolId.hashCode() : 0);
        result = 31 * result + storagePoolOverCommitPercentageActual;
        result = 31 * result + storagePoolOverCommitPercentageExpected;
        return result;
    }

    @Override
    public String toString() {
        return super.toString() + ", StoragePoolOverCommitViolation{" +
                "storagePoolId=" + storagePoolId +
                ", storagePoolOverCommitPercentageActual=" + storagePoolOverCommitPercentageActual +
                ", storagePoolOverCommitPercentageExpected=" + storagePoolOverCommitPercentageExpected +
                '}';
    }

    @Override
    public boolean isViolationTarget(Class<? extends DataObject> dataObjectClass, Long dataObjectId) {
        // A Port or any other data object class never matches. For a StoragePool, dataObjectId
        // must be non-null, because equals is invoked on it.
        return StoragePool.class == dataObjectClass && dataObjectId.equals(storagePoolId);
    }
}
