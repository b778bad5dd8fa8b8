/*
 * A requirement that adds no fields of its own to the note and reservations held by Requirement,
 * and reports its kind as GENERAL.
 */
package com.seldania.sanscreen.server.interfaces.data.reservation;

import java.util.List;

public class GeneralRequirement extends Requirement {

    private static final long serialVersionUID = 1L;

    /**
     * @param id
     * @param note
     * @param reservations
     */
    public GeneralRequirement(
            long id,
            String note,
            List<Reservation> reservations) {
        // A null reservations list becomes an empty list inside Requirement.
        super(id, note, reservations);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seldania.sanscreen.server.interfaces.data.reservation.
     * Requirement#getType()
     */
    @Override
    Type getType() {
        return Type.GENERAL;
    }

}
