/*
 * Names one data object by its id and class, so it can be passed around or compared without
 * loading the object. Two references are equal when both the id and the class match, and either
 * may be null.
 */
package com.seldania.sanscreen.server.interfaces.data;

import java.io.Serializable;

/**
 * Points at one data object by its id and class, without holding the object.
 */
public class DataObjectReference implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /**
     * Bounded to DataObject subclasses, so a reference cannot name an arbitrary type.
     */
    private Class<? extends DataObject> dataObjectClass;

    public DataObjectReference(Long id, Class<? extends DataObject> dataObjectClass) {
        this.id = id;
        this.dataObjectClass = dataObjectClass;
    }

    protected DataObjectReference() {
    }

    public Long getId() {
        return id;
    }

    public Class<? extends DataObject> getDataObjectClass() {
        return dataObjectClass;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof, unlike DataObject's getClass check, so a subclass of this reference can
        // equal a plain one with the same id and class.
        if (!(o instanceof DataObjectReference)) {
            return false;
        }
        DataObjectReference that = (DataObjectReference) o;
        return (id != null ? id.equals(that.id) : that.id == null)
                && (dataObjectClass != null ? dataObjectClass.equals(that.dataObjectClass) : that.dataObjectClass == null);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        // Example: an id hash of 5 and a class hash of 7 give 31*5+7 = 162.
        return 31 * result + (dataObjectClass != null ? dataObjectClass.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "DataObjectReference[id=" + id + ", class=" + (dataObjectClass != null ? dataObjectClass.getSimpleName() : null) + "]";
    }
}
