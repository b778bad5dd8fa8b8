/*
 * Serializable holder of three sets of objects (added, updated and deleted), filled with the addTo
 * methods and read back through the getters.
 */
package com.soltevo.oci.serviceassurance.interfaces.data;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class UpdateInfo<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Set<T> added;
    private final Set<T> updated;
    private final Set<T> deleted;

    /**
     * Keeps the given sets without copying, so later addTo calls write into the caller's sets.
     */
    public UpdateInfo(Set<T> added, Set<T> updated, Set<T> deleted) {
        this.added = added;
        this.updated = updated;
        this.deleted = deleted;

    }

    public UpdateInfo() {
        this.added = new HashSet<>();
        this.updated = new HashSet<>();
        this.deleted = new HashSet<>();
    }

    public Set<T> getAdded() {
        return added;
    }

    public Set<T> getUpdated() {
        return updated;
    }

    public Set<T> getDeleted() {
        return deleted;
    }

    public void addToAdded(T object) {
        this.added.add(object);
    }

    public void addToUpdated(T object) {
        this.updated.add(object);
    }

    public void addToDeleted(T object) {
        this.deleted.add(object);
    }

    /**
     * An object placed in two sets counts twice; for example, one added object plus one that is
     * both updated and deleted gives 3.
     */
    public int size() {
        return this.added.size() + this.updated.size() + this.deleted.size();
    }

}
