/*
 * Key for an auto-tier policy constraint, made of a policy id and a vendor tier string. Equality
 * requires the exact same key class and both values equal.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.AutoTierPolicyConstraint;

import java.io.Serializable;

public class AutoTierPolicyConstraintKey extends Key<AutoTierPolicyConstraint> implements Serializable {

	private static final long serialVersionUID = 1L;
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
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AutoTierPolicyConstraintKey that = (AutoTierPolicyConstraintKey) o;

        // This key's fields are dereferenced directly. A null autoTierPolicyId or vendorTier makes
        // hashCode throw NullPointerException and can make equals throw too.
        if (!autoTierPolicyId.equals(that.autoTierPolicyId)) {
            return false;
        }
        if (!vendorTier.equals(that.vendorTier)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = autoTierPolicyId.hashCode();
        result = 31 * result + vendorTier.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // The vendor tier is printed in single quotes. For example, policy 7 and tier "SSD" give
        // AutoTierPolicyConstraintKey{autoTierPolicyId=7, vendorTier='SSD'}.
        return "AutoTierPolicyConstraintKey{" + "autoTierPolicyId=" + autoTierPolicyId + ", vendorTier='" + vendorTier + ('\'') + '}';
    }
}
