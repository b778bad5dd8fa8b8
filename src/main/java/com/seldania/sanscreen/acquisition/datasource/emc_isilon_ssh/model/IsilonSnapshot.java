/*
 * Holds one snapshot of an Isilon cluster and writes it as an XML element. The snapshot name,
 * fixed at construction, is the key used for equality, hashing and ordering. Every other field is
 * a String set after construction and written as an attribute unchanged. No parsing, unit
 * conversion or date handling happens here, so values reach the output in the same text form they
 * were given.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * Represents a single Isilon snapshot, keyed by its name. Creation date and size are kept as the
 * device reports them; an alias snapshot carries the name of the snapshot it points to.
 */
public class IsilonSnapshot extends XMLNode<IsilonCluster> {
    private final IsilonSnapshotKey key;
    private String creationDate;
    private String path;
    /**
     * Kept as the device text, so any unit suffix stays inside the string rather than being
     * normalised here.
     */
    private String size;
    private String schedule;
    /**
     * For an alias snapshot, holds the name of the snapshot it points to. It stays null for
     * ordinary snapshots.
     */
    private String alias;

    /**
     * Only the name is required to build a snapshot, and every other attribute starts null.
     */
    IsilonSnapshot(IsilonCluster parent, String name) {
        super(parent, IsilonSnapshot.class.getSimpleName());
        this.key = new IsilonSnapshotKey(name);
    }

    @Override
    public IsilonSnapshotKey getKey() {
        return key;
    }

    public String getName() {
        return key.getName();
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Isilon snapshot key.
     */
    public static final class IsilonSnapshotKey implements Key<IsilonSnapshotKey> {
        private final String name;

        /**
         * The name must not be null, because compareTo, hashCode and equals dereference it.
         */
        public IsilonSnapshotKey(String name) {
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
        public int compareTo(IsilonSnapshotKey o) {
            // Case-sensitive lexicographic order by name, so "snap10" comes before "snap2".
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
            return name.equals(((IsilonSnapshotKey) o).name);
        }
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        // Attributes follow the base attributes in a fixed order: Name, CreationDate, Path, Size,
        // Schedule, Alias.
        super.marshallAttributes(writer);
        addAttribute(writer, "Name", key.getName());
        addAttribute(writer, "CreationDate", creationDate);
        addAttribute(writer, "Path", path);
        addAttribute(writer, "Size", size);
        addAttribute(writer, "Schedule", schedule);
        addAttribute(writer, "Alias", alias);
    }
}
