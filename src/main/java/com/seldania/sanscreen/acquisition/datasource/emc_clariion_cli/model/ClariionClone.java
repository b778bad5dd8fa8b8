/*
 * Models one clone inside a clone group as an XML node and writes it out as a Clone element. A
 * clone is identified by a CloneKey that pairs its group's key with its id, so the same id in two
 * different groups gives two distinct keys. Its state is an optional condition string and a sorted
 * set of referenced LUN keys, which callers fill through the getter. Marshalling writes the id
 * and, when present, the condition as attributes, then a CloneLUNs wrapper that lists each
 * referenced LUN by its number.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;
import java.util.TreeSet;

public final class ClariionClone extends XMLNode<ClariionCloneGroup> {
    // ****************************
    // Instance Members
    // ****************************
    private final CloneKey key;
    /**
     * Keys of the LUNs referenced by this clone
     */
    private Set<ClariionBaseLUN.LUNKey> cloneLunKeys = new TreeSet<ClariionBaseLUN.LUNKey>();
    /**
     * Optional; while it is null the condition attribute is left out of the output.
     */
    private String condition;

    // ****************************
    // Constructors
    // ****************************
    protected ClariionClone(ClariionCloneGroup parent, String id) throws SchemaException {
        super(parent, "Clone");
        if (id == null) {
            // Rejecting null here means every key built by this constructor can be ordered by
            // compareTo, which calls id.compareTo without a null check.
            throw new SchemaException(getNodeName() + " Type requires non-null id");
        }
        // The key embeds the parent group's key, so both equality and ordering depend on the group
        // as well as the id.
        this.key = new CloneKey(parent.getKey(), id);
    }

    // ****************************
    // Getters & Setters
    // ****************************
    public String getId() {
        return getKey().getId();
    }

    // -- Overriding abstract class methods
    public final CloneKey getKey() {
        return key;
    }

    public final String toString() {
        return "clone " + getKey().getId();
    }

    public Set<ClariionBaseLUN.LUNKey> getCloneLunKeys() {
        // Returns the field itself rather than a copy, so keys that callers add here are the ones
        // written by marshallChildren.
        return cloneLunKeys;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    // ****************************
    // Marshalling
    // ****************************
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "id", getKey().getId());
        // Only the id is mandatory.
        if (condition != null) {
            addAttribute(writer, "condition", condition);
        }
    }

    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        marshallLunKeys(writer, tabs, cloneLunKeys, "CloneLUN");
    }

    private void marshallLunKeys(Writer writer, int tabs, Set<ClariionBaseLUN.LUNKey> lunKeys, String nodeName) throws IOException {
        String nodesName = nodeName + "s";
        addTabulation(writer, tabs);
        // The wrapper is written even when the set is empty, which gives an open and close pair
        // with no children.
        writer.append("<").append(nodesName).append(">").append(lineSeperator);
        // The TreeSet is iterated in the LUN keys' natural order, not in insertion order, so the
        // output order comes from LUNKey.compareTo.
        for (ClariionBaseLUN.LUNKey lunKey : lunKeys) {
            addTabulation(writer, tabs + 1);
            // Example: nodeName CloneLUN and a key with LUN number 5 give <CloneLUN lunRef="5" />,
            // one tab deeper than the CloneLUNs wrapper.
            writer.append("<").append(nodeName).append(" lunRef=\"").append(lunKey.getLunNumber()).append("\" />").append(lineSeperator);
        }
        addTabulation(writer, tabs);
        writer.append("</").append(nodesName).append(">").append(lineSeperator);
    }

    // ****************************
    // Inner Types
    // ****************************
    public final static class CloneKey implements Key<CloneKey> {
        // ****************************
        // Instance Members
        // ****************************
        private final ClariionCloneGroup.CloneGroupKey cloneGroupKey;
        private final String id;

        // ****************************
        // Constructors
        // ****************************
        public CloneKey(ClariionCloneGroup.CloneGroupKey cloneGroupKey, String id) {
            this.cloneGroupKey = cloneGroupKey;
            this.id = id;
        }

        // -- Overriding java.lang.Object methods
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CloneKey that = (CloneKey) o;

            // Both fields are compared null-safely, so keys holding nulls can still be tested for
            // equality, unlike in compareTo.
            if (cloneGroupKey != null ? !cloneGroupKey.equals(that.cloneGroupKey) : that.cloneGroupKey != null)
                return false;
            if (id != null ? !id.equals(that.id) : that.id != null) return false;

            return true;
        }

        public final int hashCode() {
            int result = cloneGroupKey != null ? cloneGroupKey.hashCode() : 0;
            // Example: a group key hashing to 3 and the id "7" (hash 55) give 29*3+55 = 142.
            result = 29 * result + (id != null ? id.hashCode() : 0);
            return result;
        }

        // -- Implementing Key methods
        public int compareTo(CloneKey otherKey) {
            // Ids are compared first as plain strings, so "10" sorts before "9", and the group key
            // only breaks ties. This throws NullPointerException if either id or this key's group
            // key is null.
            int i = id.compareTo(otherKey.id);
            if (i != 0) return i;

            return cloneGroupKey.compareTo(otherKey.getCloneGroupKey());
        }

        public String toString() {
            // Renders as the group key's own text, a colon, then the id.
            return cloneGroupKey.toString() + ":" + id;
        }

        // -- Self Methods
        public ClariionCloneGroup.CloneGroupKey getCloneGroupKey() {
            return cloneGroupKey;
        }

        public String getId() {
            return id;
        }
    }
}
