/*
 * Records a dynamic violation for one storage pool, keeping the pool id together with the actual
 * and expected rogue volume counts. Callers build it with the no-argument constructor and then the
 * setters. Equality, hashing and the text form extend the DynamicViolation base with these three
 * fields, and isViolationTarget matches only a StoragePool with the stored pool id.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.interfaces.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DynamicViolation;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.StoragePool;

public class StoragePoolCapacityAssuranceViolation extends DynamicViolation implements Violation {
    private static final long serialVersionUID = 1L;
    public static final String TYPE = "StoragePoolCapacityAssurance";
    private Long storagePoolId; // the id of the storage pool that violates the capacity assurance rule
    private int rogueVolumeNumberActual; // the actual number of rogue volumes
    private int rogueVolumeNumberExpected; // the number of rogue volumes that is expected in the storage pool

    /**
     * Public, so code that creates a violation can fill it through the setters.
     */
    public StoragePoolCapacityAssuranceViolation() {}

    public Long getStoragePoolId() {
        return storagePoolId;
    }

    public void setStoragePoolId(Long storagePoolId) {
        this.storagePoolId = storagePoolId;
    }

    public int getRogueVolumeNumberActual() {
        return rogueVolumeNumberActual;
    }

    public void setRogueVolumeNumberActual(int rogueVolumeNumberActual) {
        this.rogueVolumeNumberActual = rogueVolumeNumberActual;
    }

    public int getRogueVolumeNumberExpected() {
        return rogueVolumeNumberExpected;
    }

    public void setRogueVolumeNumberExpected(int rogueVolumeNumberExpected) {
        this.rogueVolumeNumberExpected = rogueVolumeNumberExpected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so an instance of a subclass never equals one of
        // this class, and null returns false.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StoragePoolCapacityAssuranceViolation that = (StoragePoolCapacityAssuranceViolation) o;

        // The cheap int comparisons come before the nullable pool id check; two violations whose
        // pool ids are both null count as equal on that field.
        if (rogueVolumeNumberActual != that.rogueVolumeNumberActual) return false;
        if (rogueVolumeNumberExpected != that.rogueVolumeNumberExpected)
            return false;
        if (storagePoolId != null ? !storagePoolId.equals(that.storagePoolId) : that.storagePoolId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the base hash with the same three fields that equals checks, using the usual
        // multiply-by-31 fold; a null pool id contributes 0.
        int result = super.hashCode();
        result = 31 * result + (storagePoolId != null ? storagePoolId.hashCode() : 0);
        result = 31 * result + rogueVolumeNumberActual;
        result = 31 * result + rogueVolumeNumberExpected;
        return result;
    }

    @Override
    public String toString() {
        return super.toString() + ", StoragePoolCapacityAssuranceViolation{" +
                "storagePoolId=" + storagePoolId +
                ", rogueVolumeNumberActual=" + rogueVolumeNumberActual +
                ", rogueVolumeNumberExpected=" + rogueVolumeNumberExpected +
                '}';
    }

    @Override
    public boolean isViolationTarget(Class<? extends DataObject> dataObjectClass, Long dataObjectId) {
        // Returns false for any class other than StoragePool itself. On a match, a null
        // dataObjectId throws, and a null stored pool id never matches a non-null id.
        return StoragePool.class == dataObjectClass && dataObjectId.equals(storagePoolId);
    }
}
