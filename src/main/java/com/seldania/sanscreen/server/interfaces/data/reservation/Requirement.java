/*
 * Base class for the requirement kinds, each tied to a Type, holding a note and the reservations
 * that serve it. Both setters turn null into an empty value, so the getters never return null.
 * getReservations wraps the stored list in a read-only view.
 */
package com.seldania.sanscreen.server.interfaces.data.reservation;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.util.Collections;
import java.util.List;

public abstract class Requirement extends DataObject {

    private static final long serialVersionUID = 1L;

    public enum Type {
        PORT, LUN, GENERAL
    }

    private String        note;
    private List<Reservation> reservations;

    /**
     * @param objid
     * @param note
     */
    public Requirement(long objid, String note, List<Reservation> reservations) {
        super(objid);
        this.setNote(note);
        // Goes through the setters so that constructor arguments get the same null handling.
        this.setReservations(reservations);
    }

    /**
     * @return the note
     */
    public String getNote() {
        return this.note;
    }

    /**
     * @param note
     *            the note to set
     */
    public void setNote(String note) {
        this.note = note == null ? "" : note;
    }

    /**
     * @return the reservations
     */
    public List<Reservation> getReservations() {
        return Collections.unmodifiableList(reservations);
    }

    /**
     * @param reservations the reservations to set
     */
    public void setReservations(List<Reservation> reservations) {
        if (reservations == null) {
            this.reservations = Collections.emptyList();
        } else {
            this.reservations = reservations;
        }
    }

    /**
     * Package-private, so only classes in this package can ask a requirement for its kind.
     */
    abstract Type getType();

    @Override
    public Requirement clone() throws CloneNotSupportedException {
        return (Requirement) super.clone();
    }

}
