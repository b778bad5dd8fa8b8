/*
 * Identifies an auto-tier policy constraint by the pair of its policy id and vendor tier name, and
 * tells the base key which history object class it stands for. Equality, hashing and the printed
 * form all use both fields. Two keys built from equal values therefore match as entries in a hash
 * map or set.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.AutoTierPolicyConstraint;

import java.io.Serializable;

public class AutoTierPolicyConstraintKey extends Key<AutoTierPolicyConstraint> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both fields are dereferenced by equals and hashCode without null checks, so callers must
     * give the constructor non-null values.
     */
    private Long autoTierPolicyId;
    private String vendorTier;

    public AutoTierPolicyConstraintKey(Long autoTierPolicyId, String vendorTier) {
        super(AutoTierPolicyConstraint.class);

        this.autoTierPolicyId = autoTierPolicyId;
        this.vendorTier = vendorTier;
    }

    public Long getAutoTierPolicyId() {
        return autoTierPolicyId;
    }

    public String getVendorTier() {
        return vendorTier;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        AutoTierPolicyConstraintKey that = (AutoTierPolicyConstraintKey) o;

        if(!autoTierPolicyId.equals(that.autoTierPolicyId)) return false;
        if(!vendorTier.equals(that.vendorTier)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = autoTierPolicyId.hashCode();
        // Combines the two hashes with the usual multiplier 31; for a policy id of 4 the result is
        // 124 plus the hash of the tier string.
        result = 31 * result + vendorTier.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "AutoTierPolicyConstraintKey{" +
                "autoTierPolicyId=" + autoTierPolicyId +
                ", vendorTier='" + vendorTier + '\'' +
                '}';
    }

}
