/*
 * Describes a dynamic violation for one storage pool, keeping its pool id and the actual and
 * expected capacity percentages. Fields are filled through setters after default construction.
 * equals, hashCode and toString add the pool id and both percentages to the DynamicViolation base,
 * and isViolationTarget ties the violation to that pool.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.interfaces.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DynamicViolation;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.StoragePool;

public class StoragePoolCapacityViolation extends DynamicViolation implements Violation {
    private static final long serialVersionUID = 1L;
    public static final String TYPE = "StoragePoolCapacity";
    private Long storagePoolId; // the id of the storage pool that violates the capacity rule
    private int storagePoolCapacityPercentageActual; // the actual percentage of the capacity of the storage pool
    private int storagePoolCapacityPercentageExpected; // the expected percentage of the capacity of the storage pool

    public Long getStoragePoolId() {
        return storagePoolId;
    }

    public void setStoragePoolId(Long storagePoolId) {
        this.storagePoolId = storagePoolId;
    }

    public int getStoragePoolCapacityPercentageActual() {
        return storagePoolCapacityPercentageActual;
    }

    /**
     * Takes a whole-number percent, so a caller holding a fractional value must round or truncate
     * it before setting.
     */
    public void setStoragePoolCapacityPercentageActual(int storagePoolCapacityPercentageActual) {
        this.storagePoolCapacityPercentageActual = storagePoolCapacityPercentageActual;
    }

    public int getStoragePoolCapacityPercentageExpected() {
        return storagePoolCapacityPercentageExpected;
    }

    public void setStoragePoolCapacityPercentageExpected(int storagePoolCapacityPercentageExpected) {
        this.storagePoolCapacityPercentageExpected = storagePoolCapacityPercentageExpected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison makes only exact StoragePoolCapacityViolation instances
        // comparable, and null or any other type returns false before the cast.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StoragePoolCapacityViolation that = (StoragePoolCapacityViolation) o;

        if (storagePoolCapacityPercentageActual != that.storagePoolCapacityPercentageActual) return false;
        if (storagePoolCapacityPercentageExpected != that.storagePoolCapacityPercentageExpected)
            return false;
        // The check treats null specially: two null ids are equal, and a single null is unequal to
        // any id.
        if (storagePoolId != null ? !storagePoolId.equals(that.storagePoolId) : that.storagePoolId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the base hash and folds in the same fields as equals, so two equal
        // violations always produce the same hash.
        int result = super.hashCode();
        result = 31 * result + (storagePoolId != null ? storagePoolId.hashCode() : 0);
        result = 31 * result + storagePoolCapacityPercentageActual;
        result = 31 * result + storagePoolCapacityPercentageExpected;
        return result;
    }

    @Override
    public String toString() {
        // Prefixes the base class text, so the shared violation details appear before the pool id
        // and both percentages.
        return super.toString() + ", StoragePoolCapacityViolation{" +
                "storagePoolId=" + storagePoolId +
                ", storagePoolCapacityPercentageActual=" + storagePoolCapacityPercentageActual +
                ", storagePoolCapacityPercentageExpected=" + storagePoolCapacityPercentageExpected +
                '}';
    }

    @Override
    public boolean isViolationTarget(Class<? extends DataObject> dataObjectClass, Long dataObjectId) {
        // Matches only when the class is exactly StoragePool and the id equals the stored one. A
        // non-matching class short-circuits, so the id is dereferenced only on a class match.
        return StoragePool.class == dataObjectClass && dataObjectId.equals(storagePoolId);
    }
}
