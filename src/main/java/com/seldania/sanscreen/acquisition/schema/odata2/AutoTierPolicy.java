/*
 * Models one auto-tiering policy of a storage system as an XML node, identified by its id together
 * with the owning storage's key. The constructor builds the key and an empty constraint map.
 * Constraints are created through this node and are written nested under an
 * AutoTierPolicyConstraints element, after the inherited children. The attributes written are the
 * inherited ones followed by Identifier and Name.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class AutoTierPolicy extends XMLNode<Storage> {
    private final AutoTierPolicyKey key;
    private String name = null;
    private final AutoTierPolicyConstraints policyConstraints;

    /**
     * A null id is rejected before the key is built, so nodes made here always carry a non-null id
     * for getId and key comparisons.
     */
    protected AutoTierPolicy(Storage parent, String id) throws SchemaException {
        super(parent, "AutoTierPolicy");
        if (id == null) {
            throw new SchemaException(getNodeName() + " Type requires non-null id");
        }
        this.key = new AutoTierPolicyKey(id, parent.getKey());
        policyConstraints = new AutoTierPolicyConstraints(this);
    }

    @Override
    public AutoTierPolicyKey getKey() {
        return key;
    }

    public String getId() {
        return key.getId();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The new constraint takes this policy's key as its parent key, so its identity is the policy
     * plus the tier name; a null tier raises SchemaException.
     */
    public AutoTierPolicyConstraint createAutoTierPolicyConstraint(String policyName)
            throws SchemaException {
        return new AutoTierPolicyConstraint(this, policyName);
    }

    public AutoTierPolicyConstraints getPolicyConstraints() {
        return policyConstraints;
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        super.marshallChildren(writer, tabs);
        addAllChildrenUnderNode(writer, "AutoTierPolicyConstraints", getPolicyConstraints().values(), tabs);
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "Identifier", getId());
        addAttribute(writer, "Name", getName());
    }

    /**
     * Identity of a policy within the whole model is the storage key plus the policy id, so equal
     * ids on different storages stay distinct.
     */
    public final static class AutoTierPolicyKey implements Key<AutoTierPolicyKey> {
        private final String id;
        private final Storage.StorageKey storageKey;

        public AutoTierPolicyKey(String id, Storage.StorageKey storageKey) {
            this.id = id;
            this.storageKey = storageKey;
        }

        /**
         * Orders by storage first, then by id; both parts must be non-null here, whereas equals
         * accepts nulls.
         */
        @Override
        public int compareTo(AutoTierPolicyKey o) {
            int i  = storageKey.compareTo(o.storageKey);
            if (i != 0) {
                return i;
            }
            i = id.compareTo(o.id);
            if (i != 0) {
                return i;
            }
            return 0;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return storageKey + ":" + id;
        }

        public Storage.StorageKey getStorageKey() {
            return storageKey;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AutoTierPolicyKey)) return false;

            AutoTierPolicyKey that = (AutoTierPolicyKey) o;

            if (id != null ? !id.equals(that.id) : that.id != null) return false;
            if (storageKey != null ? !storageKey.equals(that.storageKey) : that.storageKey != null) return false;

            return true;
        }

        /**
         * Consistent with equals: for id hash h and storage hash s the result is 31*h + s, with a
         * null part counted as 0.
         */
        @Override
        public int hashCode() {
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (storageKey != null ? storageKey.hashCode() : 0);
            return result;
        }
    }
}
