/*
 * Stand-in for the mibble library's ValueRangeConstraint (mibble is served by no registry here):
 * an allowed range, as in SIZE (0..255).
 */
package net.percederberg.mibble.type;

public class ValueRangeConstraint implements Constraint {

    private final Number lower;

    private final Number upper;

    public ValueRangeConstraint(Number lower, Number upper) {
        this.lower = lower;
        this.upper = upper;
    }

    @Override
    public String toString() {
        return lower + ".." + upper;
    }
}
