/*
 * A requirement for a number of ports. It adds portCount to the note and reservations kept by
 * Requirement and reports its kind as PORT.
 */
package com.seldania.sanscreen.server.interfaces.data.reservation;

import java.util.List;

public class PortRequirement extends Requirement {

    private static final long serialVersionUID = 1L;

    private int               portCount;

    /**
     * @param objid
     * @param note
     * @param portCount
     */
    public PortRequirement(
            long objid,
            String note,
            int portCount,
            List<Reservation> reservations) {
        super(objid, note, reservations);
        this.portCount = portCount;
    }

    /**
     * Default constructor
     */
    public PortRequirement() {
        // The defaults are id -1, an empty note, zero ports and a null list, which Requirement
        // turns into an empty list.
        this(-1L, "", 0, null);
    }

    /**
     * @return the portCount
     */
    public int getPortCount() {
        return this.portCount;
    }

    /**
     * @param portCount
     *            the portCount to set
     */
    public void setPortCount(int portCount) {
        this.portCount = portCount;
    }

    @Override
    public Type getType() {
        // Public here, which widens the package-private abstract method in Requirement.
        return Type.PORT;
    }

}
