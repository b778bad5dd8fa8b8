/*
 * Models one FAST VP policy of a Symmetrix instance and writes it as a FASTPolicy XML element. The
 * policy is identified by a key made of the instance key plus the policy name. addTier records
 * per-tier settings in a map sorted by tier key, and callers fill a set of storage group keys
 * through getStorageGroups. When marshalled, the name attribute is written first, then the
 * inherited children, then optional Tiers and StorageGroups blocks.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public final class SymmetrixFASTVPPolicy extends XMLNode<SymmetrixInstance> {
    private final SymKey key;

    /**
     * Sorted by tier key, so Tier elements come out ordered by tier name and then by instance key;
     * a second addTier with an equal key replaces the first entry.
     */
    private final SortedMap<SymmetrixFASTVPTier.SymKey, TierDetails> tiers;
    /**
     * Nothing in this class adds to it; callers fill the live set returned by getStorageGroups,
     * and because it is a HashSet its iteration order, and so the order of StorageGroup elements,
     * is unspecified.
     */
    private final Set<SymmetrixStorageGroup.SymKey> storageGroups;

    protected SymmetrixFASTVPPolicy(SymmetrixInstance parent, String policyName) {
        super(parent, "FASTPolicy");
        // The key ties the policy to its parent instance, so equal policy names under different
        // instances give distinct keys.
        this.key = new SymKey(parent.getKey(), policyName);
        this.tiers = new TreeMap<SymmetrixFASTVPTier.SymKey, TierDetails>();
        this.storageGroups = new HashSet<SymmetrixStorageGroup.SymKey>();
    }

    public String getPolicyName() {
        return getKey().getPolicyName();
    }

    public void addTier(SymmetrixFASTVPTier.SymKey tierKey, String type, int maxSGPercent, String technology, String targetProtection) {
        TierDetails tierDetails = new TierDetails(tierKey, type, maxSGPercent, technology, targetProtection);
        this.tiers.put(tierDetails.getTierKey(), tierDetails);
    }

    public SortedMap<SymmetrixFASTVPTier.SymKey, TierDetails> getTiers() {
        return tiers;
    }

    public Set<SymmetrixStorageGroup.SymKey> getStorageGroups() {
        return storageGroups;
    }




    @Override
    public SymKey getKey() {
        return key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "name", getPolicyName());
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // Inherited children are written first, ahead of the Tiers and StorageGroups wrappers.
        super.marshallChildren(writer, tabs);

        // The whole Tiers wrapper is left out when no tier was added, rather than written empty.
        if (!tiers.isEmpty()) {
            addTabulation(writer, tabs);
            writer.append("<Tiers>");
            writer.append(lineSeperator);

            for (TierDetails tierDetails : tiers.values()) {

                // Entries sit one tab deeper than their wrapper, and each attribute ends with a
                // space, so an entry reads as a Tier tag with name, type, maxSGPercent, technology
                // and targetProtection, closed by a self-closing slash.
                addTabulation(writer, tabs + 1);
                writer.append("<").append("Tier").append(' ');
                writer.append("name=\"").append(tierDetails.getTierKey().getTierName()).append("\" ");
                writer.append("type=\"").append(tierDetails.getType()).append("\" ");
                // The int percent is written as its decimal string, so 40 becomes "40".
                writer.append("maxSGPercent=\"").append(Integer.toString(tierDetails.getMaxSGPercent())).append("\" ");
                writer.append("technology=\"").append(tierDetails.getTechnology()).append("\" ");
                writer.append("targetProtection=\"").append(tierDetails.getTargetProtection()).append("\" ");
                writer.append("/>").append(lineSeperator);
            }

            addTabulation(writer, tabs);
            writer.append("</Tiers>");
            writer.append(lineSeperator);
        }

        if (!storageGroups.isEmpty()) {
            addTabulation(writer, tabs);
            writer.append("<StorageGroups>");
            writer.append(lineSeperator);

            for (SymmetrixStorageGroup.SymKey sgKey : storageGroups) {
                addTabulation(writer, tabs + 1);
                writer.append("<").append("StorageGroup").append(' ');
                writer.append("name=\"").append(sgKey.getName()).append("\" ");
                writer.append("/>").append(lineSeperator);
            }

            addTabulation(writer, tabs);
            writer.append("</StorageGroups>");
            writer.append(lineSeperator);
        }
    }

    /**
     * Identity of a policy, made of the parent instance key plus the policy name and used by
     * equals, hashCode and compareTo.
     */
    public static final class SymKey implements Key<SymKey> {
        private final SymmetrixInstance.SymKey symmetrixInstanceKey;
        private final String policyName;

        public SymKey(SymmetrixInstance.SymKey symmetrixInstanceKey, String policyName) {
            this.symmetrixInstanceKey = symmetrixInstanceKey;
            this.policyName = policyName;
        }

        public SymmetrixInstance.SymKey getSymmetrixInstanceKey() {
            return symmetrixInstanceKey;
        }

        public String getPolicyName() {
            return policyName;
        }

        @SuppressWarnings({"SimplifiableIfStatement"})
		@Override
        public final boolean equals(Object o) {
            if (this == o) {
				return true;
			}
            if ((o == null) || (getClass() != o.getClass())) {
				return false;
			}

            SymKey that = (SymKey) o;

            // Null-tolerant comparison: two null fields count as equal, while a null against a
            // non-null does not.
            if (symmetrixInstanceKey != null ? !symmetrixInstanceKey.equals(that.symmetrixInstanceKey) : that.symmetrixInstanceKey != null) {
				return false;
			}
            if (policyName != null ? !policyName.equals(that.policyName) : that.policyName != null) {
				return false;
			}

            return true;
        }

        @Override
        public final int hashCode() {
            // The hash is 29 times the instance key hash plus the name hash, with null fields
            // counting as 0; with a null instance key and the name "A", the result is 0 * 29 + 65
            // = 65.
            int result = symmetrixInstanceKey != null ? symmetrixInstanceKey.hashCode() : 0;
            result = 29 * result + (policyName != null ? policyName.hashCode() : 0);
            return result;
        }

        /**
         * Orders by policy name first, which both keys must have non-null, and only on a tie by
         * instance key.
         */
        public int compareTo(SymKey otherKey) {
            int i = this.policyName.compareTo(otherKey.policyName);
            if (i != 0) {
				return i;
			}
            // A null instance key sorts before a non-null one, and two nulls compare equal.
            return this.symmetrixInstanceKey != null ? (otherKey.symmetrixInstanceKey != null ? this.symmetrixInstanceKey.compareTo(otherKey.symmetrixInstanceKey) : 1) : (otherKey.symmetrixInstanceKey != null ? -1 : 0);
        }

        @Override
        public String toString() {
            return symmetrixInstanceKey.toString() + ":" + policyName;
        }
    }

    /**
     * Immutable per-tier settings of a policy; its constructor is private, so nothing outside the
     * enclosing class can create one.
     */
    public static class TierDetails {
        final SymmetrixFASTVPTier.SymKey tierKey;
        final String type;
        final int maxSGPercent;
        final String technology;
        final String targetProtection;

        private TierDetails(SymmetrixFASTVPTier.SymKey tierKey, String type, int maxSGPercent, String technology, String targetProtection) {
            this.tierKey = tierKey;
            this.type = type;
            this.maxSGPercent = maxSGPercent;
            this.technology = technology;
            this.targetProtection = targetProtection;
        }

        public SymmetrixFASTVPTier.SymKey getTierKey() {
            return tierKey;
        }

        public String getTierName() {
            return tierKey.getTierName();
        }

        public String getType() {
            return type;
        }

        public int getMaxSGPercent() {
            return maxSGPercent;
        }

        public String getTechnology() {
            return technology;
        }

        public String getTargetProtection() {
            return targetProtection;
        }
    }
}
