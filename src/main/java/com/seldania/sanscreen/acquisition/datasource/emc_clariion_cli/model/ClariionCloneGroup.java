/*
 * Models a clone group that belongs to an instance, holding the keys of its source LUNs, a
 * recorded clone count and a map of its clones. The group's key pairs the parent instance's key
 * with the group name. createAndAddClone builds each clone with this group as parent and registers
 * it in the map under its CloneKey. Marshalling writes the name and cloneCount attributes, then a
 * SourceLUNs wrapper, then a Clones element that holds each clone's own output.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;
import java.util.TreeSet;

public final class ClariionCloneGroup extends XMLNode<ClariionInstance> {
    // ****************************
    // Instance Members
    // ****************************
    private final CloneGroupKey key;
    /**
     * Keys of the source LUNs of this clone group
     */
    private Set<ClariionBaseLUN.LUNKey> sourceLunKeys = new TreeSet<ClariionBaseLUN.LUNKey>();
    /**
     * Stored as the caller sets it and not computed from the clones map, so it can differ from the
     * number of clones actually added; if it is never set, it is written as 0.
     */
    private int cloneCount;

    /**
     * Created once in the constructor and never replaced, with this group as its parent.
     */
    private final ClariionClones clones;

    // ****************************
    // Constructors
    // ****************************
    protected ClariionCloneGroup(ClariionInstance parent, String name) throws SchemaException {
        super(parent, "CloneGroup");
        if (name == null) {
            // Rejecting a null name lets keys built here be ordered by compareTo, which calls
            // name.compareTo without a null check.
            throw new SchemaException(getNodeName() + " Type requires non-null name");
        }
        this.key = new CloneGroupKey(parent.getKey(), name);
        clones = new ClariionClones(this);
    }

    // ****************************
    // Getters & Setters
    // ****************************
    public String getName() {
        return getKey().getName();
    }

    // -- Overriding abstract class methods
    public final CloneGroupKey getKey() {
        return key;
    }

    public final String toString() {
        return "clone group " + getKey().getName();
    }

    public Set<ClariionBaseLUN.LUNKey> getSourceLunKeys() {
        // Returns the live set, so source LUN keys added by callers are the ones written out.
        return sourceLunKeys;
    }

    public int getCloneCount() {
        return cloneCount;
    }

    public void setCloneCount(int cloneCount) {
        this.cloneCount = cloneCount;
    }

    public ClariionClone createAndAddClone(String id) throws SchemaException {
        // The new clone's key combines this group's key with the id; a null id throws
        // SchemaException before anything reaches the map.
        ClariionClone clone = new ClariionClone(this, id);
        // The boolean from add is not checked, so the new clone is returned even when an equal key
        // was already in the map.
        getClones().add(clone);
        return clone;
    }
    public ClariionClones getClones() {
        return clones;
    }

    // ****************************
    // Marshalling
    // ****************************
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "name", getKey().getName());
        // Written on every marshal, unlike the optional condition on a clone.
        addAttribute(writer, "cloneCount", cloneCount);
    }

    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // SourceLUNs always comes before Clones, and its wrapper appears even when the group has
        // no source LUNs.
        marshallLunKeys(writer, tabs, sourceLunKeys, "SourceLUN");
        // Passes every clone in the map to the base class helper under a Clones element, one tab
        // level given by tabs.
        addAllChildrenUnderNode(writer, "Clones", clones.values(), tabs);
    }

    private void marshallLunKeys(Writer writer, int tabs, Set<ClariionBaseLUN.LUNKey> lunKeys, String nodeName) throws IOException {
        String nodesName = nodeName + "s";
        addTabulation(writer, tabs);
        writer.append("<").append(nodesName).append(">").append(lineSeperator);
        for (ClariionBaseLUN.LUNKey lunKey : lunKeys) {
            addTabulation(writer, tabs + 1);
            // Example: a source key with LUN number 12 gives <SourceLUN lunRef="12" /> inside the
            // SourceLUNs wrapper.
            writer.append("<").append(nodeName).append(" lunRef=\"").append(lunKey.getLunNumber()).append("\" />").append(lineSeperator);
        }
        addTabulation(writer, tabs);
        writer.append("</").append(nodesName).append(">").append(lineSeperator);
    }

    // ****************************
    // Inner Types
    // ****************************
    public final static class CloneGroupKey implements Key<CloneGroupKey> {
        // ****************************
        // Instance Members
        // ****************************
        private final ClariionInstance.ClariionInstanceKey clariionInstanceKey;
        private final String name;

        // ****************************
        // Constructors
        // ****************************
        public CloneGroupKey(ClariionInstance.ClariionInstanceKey clariionInstanceKey, String name) {
            this.clariionInstanceKey = clariionInstanceKey;
            this.name = name;
        }

        // -- Overriding java.lang.Object methods
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CloneGroupKey that = (CloneGroupKey) o;

            // Instance key and name are both compared null-safely; two groups with equal names
            // under different instances are not equal.
            if (clariionInstanceKey != null ? !clariionInstanceKey.equals(that.clariionInstanceKey) : that.clariionInstanceKey != null)
                return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;

            return true;
        }

        public final int hashCode() {
            int result = clariionInstanceKey != null ? clariionInstanceKey.hashCode() : 0;
            // Example: an instance key hashing to 2 and the name "A" (hash 65) give 29*2+65 = 123.
            result = 29 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        // -- Implementing Key methods
        public int compareTo(CloneGroupKey otherKey) {
            // Names are ordered first as plain strings and the instance key only breaks ties; a
            // null name on either key throws NullPointerException.
            int i = name.compareTo(otherKey.name);
            if (i != 0) return i;

            return clariionInstanceKey.compareTo(otherKey.getClariionInstanceKey());
        }

        public String toString() {
            // Produces the instance key's text, a colon, then the name.
            return clariionInstanceKey.toString() + ":" + name;
        }

        // -- Self Methods
        public ClariionInstance.ClariionInstanceKey getClariionInstanceKey() {
            return clariionInstanceKey;
        }

        public String getName() {
            return name;
        }
    }
}
