/*
 * Abstract serializable base for stored server objects, holding a boxed id that can be read and
 * reassigned.
 */
package com.seldania.sanscreen.server.dataobject;

import java.io.Serializable;

/**
 * Base of the server's stored objects: an object with its id.
 */
public abstract class DataObject implements IDataObject, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the no-argument constructor is used and stays null until setId is called.
     */
    private Long id;

    protected DataObject(Long id) {
        this.id = id;
    }

    protected DataObject() {
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
