/*
 * Holds one access zone of an Isilon cluster and writes it as an XML element with Name and Path
 * attributes. The zone keeps its creation name twice: once in the immutable key and once in a
 * separate mutable name field. Renaming through setName changes the written Name attribute but not
 * the key, so lookups by key keep using the original name.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * Represents a single Isilon access zone, keyed by the name it was created with.
 */
public class IsilonZone extends XMLNode<IsilonCluster> {
    private final IsilonZoneKey key;
    private String name;
    private String path;

    IsilonZone(IsilonCluster parent, String name) {
        super(parent, IsilonZone.class.getSimpleName());
        this.key = new IsilonZoneKey(name);
        // The name is copied into the mutable field as well as the key, so the two agree until
        // setName is called.
        this.name = name;
    }

    @Override
    public IsilonZoneKey getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /**
     * Changes only the output name. For example, a zone created as "z1" and renamed "z2" is still
     * keyed as "z1".
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Isilon zone key.
     */
    public static final class IsilonZoneKey implements Key<IsilonZoneKey> {
        private final String name;

        public IsilonZoneKey(String name) {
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
        public int compareTo(IsilonZoneKey o) {
            // Orders by the creation name, case-sensitive, and requires that name to be non-null.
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
            return name.equals(((IsilonZoneKey) o).name);
        }
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        // Writes the mutable name field, not the key, so the output shows the latest setName
        // value.
        addAttribute(writer, "Name", name);
        addAttribute(writer, "Path", path);
    }
}
