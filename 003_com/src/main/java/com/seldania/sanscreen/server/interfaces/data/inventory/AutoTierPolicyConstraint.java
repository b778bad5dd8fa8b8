/*
 * Holds one vendor-tier limit pair, a tier id string and a percentage, as a serializable value
 * whose equals, hashCode and toString all use both fields.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import java.io.Serializable;

/**
 * vendor tier entry
 *
 *
 */
public class AutoTierPolicyConstraint implements Serializable {
	private static final long serialVersionUID = 1L;

	// storage service level id
	private String vendorTier;

	// percentage to move to the specified vendor tier
	private Integer limitPercent;

	public String getVendorTier() {
		return vendorTier;
	}

	public void setVendorTier(String vendorTier) {
		this.vendorTier = vendorTier;
	}

	public Integer getLimitPercent() {
		return limitPercent;
	}

	public void setLimitPercent(Integer limitPercent) {
		this.limitPercent = limitPercent;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AutoTierPolicyConstraint other = (AutoTierPolicyConstraint) obj;
		// Null fields are allowed and two nulls count as equal; the getClass check above means a
		// subclass instance never equals one of this class.
		if (limitPercent == null) {
			if (other.limitPercent != null)
				return false;
		} else if (!limitPercent.equals(other.limitPercent))
			return false;
		if (vendorTier == null) {
			if (other.vendorTier != null)
				return false;
		} else if (!vendorTier.equals(other.vendorTier))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With limitPercent 50 and vendorTier null the result is 31*1+50 = 81, then 31*81+0 =
		// 2511.
		result =
				prime * result + ((limitPercent == null) ? 0 : limitPercent.hashCode());
		result =
				prime * result + ((vendorTier == null) ? 0 : vendorTier.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "AutoTierPolicyConstraint{" +
				"vendorTier='" + vendorTier + '\'' +
				", limitPercent=" + limitPercent +
				'}';
	}
}
