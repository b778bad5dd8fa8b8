/*
 * Serializable holder for whether an object may take part in a reservation; it declares no fields
 * of its own.
 */
package com.seldania.sanscreen.server.interfaces.data.reservation;

import java.io.Serializable;

/**
 * Whether an object can take part in a reservation.
 */
public class ReservationEligibility implements Serializable {

    private static final long serialVersionUID = 1L;

    public ReservationEligibility() {
    }
}
