/*
 * Keeps a registry of Symmetrix entries indexed by symmetrix id, each entry carrying a version,
 * version number, timestamp and cache capacity. Entries are added, replaced, removed and looked up
 * by id, and can be read back as a sorted copy.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.BaseModelRoot;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class SymmetrixSet extends BaseModelRoot {

    /**
     * A TreeMap, so ids iterate in natural String order and each id maps to at most one entry.
     */
    private Map<String, Entry> symsById;

    public SymmetrixSet() throws SchemaException {
        symsById = new TreeMap<>();
    }

    public void addSymmetrixEntry(Entry symmetrix) {
        // An entry whose id is already present replaces the earlier one; a null id throws
        // NullPointerException because the TreeMap uses natural ordering.
        symsById.put(symmetrix.getSymId(), symmetrix);
    }

    public void removeSymmetrixEntry(Entry symmetrix) {
        // Removal matches by id only, so any entry with the same symId removes the stored one even
        // if its other fields differ.
        symsById.remove(symmetrix.getSymId());
    }

    public Set<Entry> getEntrySet() {
        // Returns a new TreeSet sorted by symId, so changes to the returned set leave the registry
        // untouched, though the entry objects themselves are shared.
        return new TreeSet<>(symsById.values());
    }

    public Entry getEntryById(final String symId) {
        return symsById.get(symId);
    }

    public int size() {
        return symsById.size();
    }

    @Override
    public void checkIntegrity() {

    }

    @Override
    public String getKeyString() {
        return null;
    }

    @Override
    public void addAttributesAndChildren() throws SchemaException {

    }

    /**
     * Equality, hash code and ordering use symId alone; version, version number, timestamp and
     * cache size are mutable and ignored by them, so updating those fields never moves an entry
     * within a set or map.
     */
    public static final class Entry implements Comparable<Entry> {

        public Entry(String symId) {
            this.symId = symId;
        }

        public void setVersion(Integer version) {
            this.version = version;
        }

        public Integer getVersion() {
            return version;
        }

        public String getVersionNumber() {
            return versionNumber;
        }

        public void setVersionNumber(String versionNumber) {
            this.versionNumber = versionNumber;
        }

        public void setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        public String getSymId() {
            return symId;
        }

        public void setCacheMegabytes(Capacity cacheMegabytes) {
            this.cacheMegabytes = cacheMegabytes;
        }

        public Capacity getCacheMegabytes() {
            return cacheMegabytes;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Entry)) return false;

            Entry other = (Entry) o;
            return symId.equals(other.symId);
        }

        @Override
        public int hashCode() {
            return symId.hashCode();
        }

        @Override
        public int compareTo(Entry other) {
            return symId.compareTo(other.symId);
        }

        @Override
        public String toString() {
            return symId + " (Version: " + version + ", Version number: " + versionNumber + ", Timestamp: " + timestamp + ")";
        }

        private final String symId;
        private Integer version;
        private String versionNumber;
        private Long timestamp;
        private Capacity cacheMegabytes;
    }
}
