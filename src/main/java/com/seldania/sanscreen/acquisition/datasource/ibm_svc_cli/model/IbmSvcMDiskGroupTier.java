/*
 * Models one storage tier of an MDisk group as an XML child node, with an MDisk count and
 * capacities that callers set after creating it through the parent group. Its key joins the group
 * key with the tier name. Marshalling writes the name taken from that key plus the count and the
 * two capacities as attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;

public class IbmSvcMDiskGroupTier extends XMLNode<IbmSvcMDiskGroup>{
    private final Key key;
    private int tierMDiskCount;
    /**
     * Both capacities start null and stay so unless set; they are passed to addAttribute as they
     * are.
     */
    private Capacity capacity = null;
    private Capacity freeCapacity = null;

    public int getTierMDiskCount() {
        return tierMDiskCount;
    }

    public void setTierMDiskCount(int tierMDiskCount) {
        this.tierMDiskCount = tierMDiskCount;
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

    /**
     * Package-private; tiers are made through IbmSvcMDiskGroup.createIbmSvcMDiskGroupTier, which
     * passes the owning group whose key becomes part of this key.
     */
    IbmSvcMDiskGroupTier(IbmSvcMDiskGroup ibmSvcMDiskGroup, String tierName) {
        super(ibmSvcMDiskGroup, "Tier");
        this.key = new Key(ibmSvcMDiskGroup.getKey(), tierName);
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
    protected void marshallAttributes(final Writer writer) throws IOException, SchemaException {
		super.marshallAttributes(writer);
		// The tier name is read from the key, since the node keeps no separate name field.
		addAttribute(writer, "name", this.getKey().getTierName());
		addAttribute(writer, "tier_mdisk_count", Integer.valueOf(this.getTierMDiskCount()));
		addAttribute(writer, "tier_capacity", this.getCapacity());
		addAttribute(writer, "tier_free_capacity", this.getFreeCapacity());
	}

    /**
     * Equality and hash use both the group key and the tier name, with two null parts counted as
     * equal; equals and hashCode are final.
     */
    public static final class Key extends KeyBase implements com.seldania.sanscreen.acquisition.schema.Key<Key> {
        final IbmSvcMDiskGroup.Key mdiskGroupKey;
        final String tierName;

        public Key(final IbmSvcMDiskGroup.Key mdiskGroupKey, final String tierName) {
            this.mdiskGroupKey = mdiskGroupKey;
            this.tierName = tierName;
        }

        @Override
        public String getKeyValue() {
            // For a group key value C1.5 and tier name ssd, the result is C1.5.ssd.
            return mdiskGroupKey.getKeyValue() + "." + tierName;
        }

        public IbmSvcMDiskGroup.Key getMdiskGroupKey() {
            return mdiskGroupKey;
        }

        public String getTierName() {
            return tierName;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final Key that = (Key) o;

            if (mdiskGroupKey != null ? !mdiskGroupKey.equals(that.mdiskGroupKey) : that.mdiskGroupKey != null) return false;
            if (tierName != null ? !tierName.equals(that.tierName) : that.tierName != null) return false;

            return true;
        }

        @Override
        public final int hashCode() {
            int result = mdiskGroupKey != null ? mdiskGroupKey.hashCode() : 0;
            result = 29 * result + (tierName != null ? tierName.hashCode() : 0);
            return result;
        }

        @Override
        public int compareTo(Key otherKey) {
            // Tier names compare first, so tiers from different groups sort together by name; the
            // group key only breaks ties.
            int i = tierName.compareTo(otherKey.tierName);
            if (i != 0){
                return i;
            }
            return mdiskGroupKey.compareTo(otherKey.mdiskGroupKey);
        }
    }
}
