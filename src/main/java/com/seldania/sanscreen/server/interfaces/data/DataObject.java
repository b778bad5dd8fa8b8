/*
 * Gives server-interface objects a nullable id with id-based equality, a matching hash and a short
 * string form that subclasses inherit unless they override them.
 */
package com.seldania.sanscreen.server.interfaces.data;

import java.io.Serializable;

/**
 * Base of the objects the server interfaces hand out: an object with its id. Two data objects are
 * equal when they are of the same class and have the same id.
 */
public class DataObject implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /**
     * The primitive argument is boxed, so objects built this way always start with a non-null id,
     * while the no-argument form leaves it null.
     */
    public DataObject(long objId) {
        this.id = objId;
    }

    public DataObject() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DataObject that = (DataObject) o;
        // Two objects of the same class that both have a null id count as equal.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + "}";
    }
}
