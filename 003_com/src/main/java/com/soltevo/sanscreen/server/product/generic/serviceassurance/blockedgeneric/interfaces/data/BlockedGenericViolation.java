/*
 * A JPA entity for a configuration violation that points at one generic element by its id.
 * Equality, hashing and the text form each take the parent's result and extend it with that id.
 * isViolationTarget answers whether a given object is the one this violation is about.
 */
package com.soltevo.sanscreen.server.product.generic.serviceassurance.blockedgeneric.interfaces.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ConfigurationViolation;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.Generic;

import javax.persistence.Column;
import javax.persistence.Entity;

@Entity
public class BlockedGenericViolation extends ConfigurationViolation {
    private static final long serialVersionUID = 1L;

    public static final String TYPE = "BlockedGeneric";

    /**
     * The id is stored in the column named elementId, not in a column named after the field.
     */
    @Column(name = "elementId")
    private Long genericId;


    public Long getGenericId() {
        return genericId;
    }

    public void setGenericId(Long genericId) {
        this.genericId = genericId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BlockedGenericViolation)) return false;
        if (!super.equals(o)) return false;

        BlockedGenericViolation that = (BlockedGenericViolation)o;

        // A null-safe comparison: two violations whose ids are both null are equal here, as long
        // as the parent's equals already held.
        if (genericId != null ? !genericId.equals(that.genericId) :
            that.genericId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // This uses the same 31-multiplier scheme as the parent hash, and a null id contributes 0.
        // Objects that are equal therefore hash alike.
        result = 31 * result + (genericId != null ? genericId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return super.toString() + ", " +
               "BlockedGenericViolation{" + "genericId=" + genericId + '}';
    }

    @Override
    public boolean isViolationTarget(Class<? extends DataObject> dataObjectClass, Long dataObjectId) {
        // The class test is exact, so a subclass of Generic never matches. equals is called on the
        // argument, so dataObjectId must be non-null.
        return Generic.class == dataObjectClass && dataObjectId.equals(genericId);
    }
}
