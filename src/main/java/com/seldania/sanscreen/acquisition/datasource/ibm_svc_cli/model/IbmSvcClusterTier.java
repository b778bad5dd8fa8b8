/*
 * Models one storage tier of a cluster as a child XML node under it, identified by the cluster's
 * key plus the tier name. Total and free capacity are set after construction and stay null until
 * their setters run. marshallAttributes writes the name and both capacities as attributes after
 * the parent's attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;

public class IbmSvcClusterTier extends XMLNode<IbmSvcCluster> {
    private final Key key;
    private Capacity capacity = null;
    private Capacity freeCapacity = null;

    IbmSvcClusterTier(IbmSvcCluster parentIbmSvcCluster, String tierName) {
        super(parentIbmSvcCluster, "Tier");
        // Builds the key from the parent's key, so tiers with the same name in different clusters
        // stay distinct.
        this.key = new Key(parentIbmSvcCluster.getKey(), tierName);
    }

    public Capacity getCapacity() {
        return capacity;
    }

    public void setCapacity(Capacity capacity) {
        this.capacity = capacity;
    }

    public Capacity getFreeCapacity() {
        return freeCapacity;
    }

    public void setFreeCapacity(Capacity freeCapacity) {
        this.freeCapacity = freeCapacity;
    }

    @Override
    public Key getKey() {
        return key;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + key.getKeyValue();
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "name", getKey().getTierName());
        addAttribute(writer, "tier_capacity", getCapacity());
        addAttribute(writer, "tier_free_capacity", getFreeCapacity());
    }

    public static final class Key extends KeyBase implements com.seldania.sanscreen.acquisition.schema.Key<Key> {
        final IbmSvcCluster.Key clusterKey;
        final String tierName;

        public Key(IbmSvcCluster.Key clusterKey, String tierName) {
            this.clusterKey = clusterKey;
            this.tierName = tierName;
        }

        @Override
        public String getKeyValue() {
            // Joins the two parts with a dot: cluster "7" and tier "ssd" give "7.ssd". equals
            // compares the parts separately, so cluster "a.b" with tier "c" and cluster "a" with
            // tier "b.c" share a key value yet are different keys.
            return clusterKey.getKeyValue() + "." + tierName;
        }

        public IbmSvcCluster.Key getClusterKey() {
            return clusterKey;
        }

        public String getTierName() {
            return tierName;
        }

        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Key key = (Key) o;

            if (clusterKey != null ? !clusterKey.equals(key.clusterKey) : key.clusterKey != null) {
                return false;
            }
            return !(tierName != null ? !tierName.equals(key.tierName) : key.tierName != null);

        }

        @Override
        public final int hashCode() {
            int result = clusterKey != null ? clusterKey.hashCode() : 0;
            // Combines both null-safe parts with multiplier 29, consistent with equals.
            result = 29 * result + (tierName != null ? tierName.hashCode() : 0);
            return result;
        }

        @Override
        public int compareTo(Key otherKey) {
            // Orders by tier name first and only then by cluster, so tiers from different clusters
            // interleave by name. A null tier name or cluster key throws NullPointerException
            // here.
            int i = tierName.compareTo(otherKey.tierName);
            if (i != 0) {
                return i;
            }
            return clusterKey.compareTo(otherKey.clusterKey);
        }
    }
}
