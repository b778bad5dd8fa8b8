/*
 * Base of reservations: a DataObject with creation and completion dates and a kind taken from
 * Type. Subclasses choose the kind, and every field is fixed at construction.
 */
package com.seldania.sanscreen.server.interfaces.data.reservation;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.util.Date;

/**
 * What a requirement of a request has reserved, from its creation until its completion.
 */
public abstract class Reservation extends DataObject {
    private static final long serialVersionUID = 1L;

    /**
     * The kinds of reservation.
     */
    public enum Type {
        PATH,
        STORAGE_POOL
    }

    private Date creationDate;
    private Date completionDate;
    private Type type;

    /**
     * Takes a primitive id and passes it to DataObject(long), so a reservation always has a
     * non-null id.
     */
    protected Reservation(long id, Date creationDate, Date completionDate, Type type) {
        super(id);
        this.creationDate = creationDate;
        this.completionDate = completionDate;
        this.type = type;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getCompletionDate() {
        return completionDate;
    }

    public Type getType() {
        return type;
    }
}
