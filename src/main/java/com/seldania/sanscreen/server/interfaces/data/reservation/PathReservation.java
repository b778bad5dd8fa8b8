/*
 * A reservation of a set of port ids and a set of volume ids. It always passes type PATH to
 * Reservation along with its id and dates.
 */
package com.seldania.sanscreen.server.interfaces.data.reservation;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class PathReservation extends Reservation {
    private static final long serialVersionUID = 1L;

    private Set<Long>         portIds;
    private Set<Long>         volumeIds;

    public PathReservation(
            long id,
            Date creationDate,
            Date completionDate,
            Set<Long> volumeIds,
            Set<Long> portIds) {
        super(id, creationDate, completionDate, Type.PATH);
        // Both sets are copied, so later changes to the caller's sets don't reach this object. A
        // null set throws NullPointerException here.
        this.portIds = new HashSet<Long>(portIds);
        this.volumeIds = new HashSet<Long>(volumeIds);
    }

    /**
     * @return the portIds
     */
    public Set<Long> getPortIds() {
        return this.portIds;
    }

    /**
     * @return the volumeIds
     */
    public Set<Long> getVolumeIds() {
        return this.volumeIds;
    }

}
