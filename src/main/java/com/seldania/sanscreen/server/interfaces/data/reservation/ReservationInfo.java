/*
 * A serializable summary of a reservation: a description, a cost and counts of errors and
 * warnings. Every field is set once in the constructor and has no setter.
 */
package com.seldania.sanscreen.server.interfaces.data.reservation;

import java.io.Serializable;

public class ReservationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String            description;
    /**
     * Boxed, so the cost may be null, and getCost passes it on unchanged. Unboxing a null throws
     * NullPointerException.
     */
    private Double            cost;
    private int               errorCount;
    private int               warningCount;

    public ReservationInfo(
            String description,
            Double cost,
            int errorCount,
            int warningCount) {
        this.description = description;
        this.cost = cost;
        this.errorCount = errorCount;
        this.warningCount = warningCount;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * @return the cost
     */
    public Double getCost() {
        return this.cost;
    }

    /**
     * @return the errorCount
     */
    public int getErrorCount() {
        return this.errorCount;
    }

    /**
     * @return the warningCount
     */
    public int getWarningCount() {
        return this.warningCount;
    }

}
