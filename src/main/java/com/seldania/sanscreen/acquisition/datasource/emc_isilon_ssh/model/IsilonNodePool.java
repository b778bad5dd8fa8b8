/*
 * Holds one node pool of an Isilon smart pool and writes it as one XML element under its parent.
 * The pool name is fixed at construction inside an IsilonNodePoolKey, and equality, hashing and
 * ordering use that name alone. Type, protection and health start null and are filled in through
 * setters. Member ranges are added to the list returned by getMembers. When marshalled, the four
 * attributes follow the base attributes, and each member becomes a Member child written after the
 * base children.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a single node pool of an Isilon smart pool, keyed by its name. Its members are the
 * "nodes:bays" ranges as listed by the device, for example "1-4:bay1-3".
 */
public class IsilonNodePool extends XMLNode<IsilonSmartPool> {
    private final IsilonNodePoolKey key;
    private final List<String> members;
    private String type;
    private String protection;
    private String health;

    /**
     * Package-private, so only model code in this package creates pools. The list starts empty, so
     * a pool with no members marshals no Member children.
     */
    IsilonNodePool(IsilonSmartPool parent, String name) {
        super(parent, IsilonNodePool.class.getSimpleName());
        this.key = new IsilonNodePoolKey(name);
        this.members = new ArrayList<>();
    }

    @Override
    public IsilonNodePoolKey getKey() {
        return key;
    }

    public String getName() {
        return key.getName();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProtection() {
        return protection;
    }

    public void setProtection(String protection) {
        this.protection = protection;
    }

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    /**
     * Returns the live list, so callers add, join and remove members directly.
     */
    public List<String> getMembers() {
        return members;
    }

    /**
     * Isilon node pool key.
     */
    public static final class IsilonNodePoolKey implements Key<IsilonNodePoolKey> {
        private final String name;

        /**
         * The name must not be null, because compareTo, hashCode and equals all dereference it.
         */
        public IsilonNodePoolKey(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return getName();
        }

        @Override
        public int compareTo(IsilonNodePoolKey o) {
            // Orders by case-sensitive String.compareTo, so "Pool10" sorts before "Pool2".
            return name.compareTo(o.name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            return name.equals(((IsilonNodePoolKey) o).name);
        }
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        // The base attributes go first, then Name, Type, Protection and Health in this fixed
        // order.
        super.marshallAttributes(writer);
        addAttribute(writer, "Name", key.getName());
        addAttribute(writer, "Type", type);
        addAttribute(writer, "Protection", protection);
        addAttribute(writer, "Health", health);
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // Base children are written before the members, each member on its own line at the
        // caller's indentation.
        super.marshallChildren(writer, tabs);
        for (String member : members) {
            addTabulation(writer, tabs);
            // The range string goes into the attribute exactly as stored, so "1-4:bay1-3" is
            // written as <Member range="1-4:bay1-3" />.
            writer.append("<Member range=\"").append(member).append("\" />").append(lineSeperator);
        }
    }
}
