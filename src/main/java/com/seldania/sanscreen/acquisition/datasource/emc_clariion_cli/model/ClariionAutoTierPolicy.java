/*
 * Models the auto-tiering policy of a Clariion instance as an XML node named "AutoTierPolicy". It
 * holds a tier status string that starts as "Disabled" and is written as the tierStatus attribute.
 * Its key pairs the parent instance key with the fixed name "Autotier Policy", so any two policies
 * built under the same instance have equal keys.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

import org.apache.log4j.Logger;

public class ClariionAutoTierPolicy extends XMLNode<ClariionInstance> {
    /** Logger */
    private static final Logger logger = Logger.getLogger(ClariionAutoTierPolicy.class);

    private final AutoTierPolicyKey key;

    protected ClariionAutoTierPolicy(ClariionInstance parent) throws SchemaException {
        super(parent, "AutoTierPolicy");
        // The name is a constant, so the instance key alone tells policies apart.
        this.key = new AutoTierPolicyKey(parent.getKey(), "Autotier Policy");
    }

    // Attributes
    private String tierStatus = "Disabled";

    public String getTierStatus() {
        return tierStatus;
    }

    public void setTierStatus(String tierStatus) {
        this.tierStatus = tierStatus;
    }

    /**
     * Only the exact, case-sensitive text "Enabled" counts, so "enabled" gives false; tierStatus
     * must not be null here.
     */
    public boolean isAutoTierEnabled(){
        return tierStatus.equals("Enabled");
    }

    @Override
    public final AutoTierPolicyKey getKey() {
        return key;
    }

    @Override
    protected void marshallAttributes(final Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "tierStatus", tierStatus);
    }

    /**
     * Identifies a policy by owning instance key plus name; used for equality, hashing and
     * sorting.
     */
    public static final class AutoTierPolicyKey implements Key<AutoTierPolicyKey> {
        private final ClariionInstance.ClariionInstanceKey clariionInstanceKey;
        private final String name;

        public AutoTierPolicyKey(final ClariionInstance.ClariionInstanceKey clariionInstanceKey, final String name) {
            this.clariionInstanceKey = clariionInstanceKey;
            this.name = name;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AutoTierPolicyKey that = (AutoTierPolicyKey) o;

            // Either field may be null; two nulls count as equal.
            if (clariionInstanceKey != null ? !clariionInstanceKey.equals(that.clariionInstanceKey) : that.clariionInstanceKey != null)
                return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;

            return true;
        }

        @Override
        public final int hashCode() {
            int result = (clariionInstanceKey != null ? clariionInstanceKey.hashCode() : 0);
            // Combines the two field hashes with multiplier 29, using 0 for a null field, so it
            // agrees with equals.
            result = 29 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        @Override
        public int compareTo(AutoTierPolicyKey otherKey) {
            // Orders by name first, then by instance key; unlike equals, this requires both fields
            // to be non-null.
            int i = name.compareTo(otherKey.name);
            if (i != 0)
                return i;
            return clariionInstanceKey.compareTo(otherKey.getClariionInstanceKey());
        }

        @Override
        public String toString() {
            // Gives "<instance key>:<name>", for example ending in ":Autotier Policy".
            return clariionInstanceKey.toString() + ':' + name;
        }

        // Getters
        public ClariionInstance.ClariionInstanceKey getClariionInstanceKey() {
            return clariionInstanceKey;
        }

        public String getName() {
            return name;
        }
    }
}
