/*
 * Models one tier limit inside an auto-tiering policy: the vendor's tier name, keyed under the
 * policy's key, plus an optional percentage. Key and attributes follow the same pattern as the
 * policy node one level deeper, so a constraint's full identity is storage, then policy id, then
 * tier.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class AutoTierPolicyConstraint extends XMLNode<AutoTierPolicy> {
    private final AutoTierPolicyConstraintKey key;
    private Integer limitPercent;

    /**
     * Protected, so reachable from this package (as AutoTierPolicy.createAutoTierPolicyConstraint
     * does) and from subclasses; a null tier is rejected before the key is made.
     */
    protected AutoTierPolicyConstraint(AutoTierPolicy parent, String tier) throws SchemaException {
        super(parent, "AutoTierPolicyConstraint");
        if (tier == null) {
            throw new SchemaException(getNodeName() + " Type requires non-null tier");
        }
        this.key = new AutoTierPolicyConstraintKey(tier, parent.getKey());
    }

    @Override
    public AutoTierPolicyConstraintKey getKey() {
        return key;
    }

    public String getVendorTier() {
        return key.getVendorTier();
    }

    /**
     * Null until set; the percentage is stored as given, with no range check.
     */
    public Integer getLimitPercent() {
        return limitPercent;
    }

    public void setLimitPercent(Integer limitPercent) {
        this.limitPercent = limitPercent;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "VendorTier", getVendorTier());
        // LimitPercent is passed as an Integer that is null when no limit was set.
        addAttribute(writer, "LimitPercent", getLimitPercent());
    }

    /**
     * Identity of a constraint is the policy key plus the tier name; toString gives the policy
     * key's text, a colon, then the tier, e.g. "...:SSD".
     */
    public static final class AutoTierPolicyConstraintKey implements Key<AutoTierPolicyConstraintKey> {
        private final String vendorTier;
        private final AutoTierPolicy.AutoTierPolicyKey policyKey;

        public AutoTierPolicyConstraintKey(String vendorTier, AutoTierPolicy.AutoTierPolicyKey policyKey) {
            this.vendorTier = vendorTier;
            this.policyKey = policyKey;
        }

        /**
         * The policy key decides first, so all tiers of one policy sort together; within a policy,
         * tiers order by String.compareTo, e.g. "FC" before "SATA".
         */
        @Override
        public int compareTo(AutoTierPolicyConstraintKey o) {
            int i  = policyKey.compareTo(o.policyKey);
            if (i != 0) {
                return i;
            }
            i = vendorTier.compareTo(o.vendorTier);
            if (i != 0) {
                return i;
            }
            return 0;
        }

        public String getVendorTier() {
            return vendorTier;
        }

        @Override
        public String toString() {
            return policyKey + ":" + vendorTier;
        }

        public AutoTierPolicy.AutoTierPolicyKey getPolicyKey() {
            return policyKey;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AutoTierPolicyConstraintKey)) return false;

            AutoTierPolicyConstraintKey that = (AutoTierPolicyConstraintKey) o;

            if (vendorTier != null ? !vendorTier.equals(that.vendorTier) : that.vendorTier != null) return false;
            if (policyKey != null ? !policyKey.equals(that.policyKey) : that.policyKey != null) return false;

            return true;
        }

        /**
         * Combines tier hash t and policy-key hash p as 31*t + p, with nulls counted as 0,
         * matching the fields that equals checks.
         */
        @Override
        public int hashCode() {
            int result = vendorTier != null ? vendorTier.hashCode() : 0;
            result = 31 * result + (policyKey != null ? policyKey.hashCode() : 0);
            return result;
        }
    }
}
