/*
 * A serializable value pair that holds one constraint of an auto-tier policy: a vendor tier name
 * and a limit as a percentage. Both fields are nullable wrappers set through plain setters, and
 * nothing here checks the range of the percentage. Equality, hashing and the text form all use the
 * same two fields, so two constraints with equal tier and limit count as one in hash-based
 * collections.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import java.io.Serializable;

/**
 * AutoTierPolicyConstraint represents one constraint of an auto-tier policy.
 * 
 */
public class AutoTierPolicyConstraint implements Serializable
{

    private static final long serialVersionUID = 1L;

    private String vendorTier;
    private Integer limitPercent;

    /**
     * @return the vendorTier
     */
    public String getVendorTier()
    {
        return vendorTier;
    }

    /**
     * @param vendorTier the vendorTier to set
     */
    public void setVendorTier(String vendorTier)
    {
        this.vendorTier = vendorTier;
    }

    /**
     * @return the limitPercent
     */
    public Integer getLimitPercent()
    {
        return limitPercent;
    }

    /**
     * @param limitPercent the limitPercent to set
     */
    public void setLimitPercent(Integer limitPercent)
    {
        this.limitPercent = limitPercent;
    }

    /**
     * Each field is compared null-safely: two nulls match, null against a value does not, and a
     * subclass instance never equals this class because of the getClass check.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AutoTierPolicyConstraint other = (AutoTierPolicyConstraint) obj;
        if (limitPercent == null) {
            if (other.limitPercent != null) {
                return false;
            }
        } else if (!limitPercent.equals(other.limitPercent)) {
            return false;
        }
        if (vendorTier == null) {
            if (other.vendorTier != null) {
                return false;
            }
        } else if (!vendorTier.equals(other.vendorTier)) {
            return false;
        }
        return true;
    }

    /**
     * Combines limitPercent then vendorTier with the usual 31 multiplier, null counting as 0; for
     * example a limit of 10 with no tier gives 31 * (31 + 10) + 0 = 1271, and both fields null
     * give 961.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((limitPercent == null) ? 0 : limitPercent.hashCode());
        result = prime * result + ((vendorTier == null) ? 0 : vendorTier.hashCode());
        return result;
    }

    @Override
    public String toString()
    {
        return "AutoTierPolicyConstraint{vendorTier='" + vendorTier + "', limitPercent=" + limitPercent + '}';
    }
}
