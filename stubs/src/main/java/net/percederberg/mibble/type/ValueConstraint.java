/*
 * Stand-in for the mibble library's ValueConstraint (mibble is served by no registry here): a
 * single allowed value, as in SIZE (4).
 */
package net.percederberg.mibble.type;

public class ValueConstraint implements Constraint {

    private final Number value;

    public ValueConstraint(Number value) {
        this.value = value;
    }

    public Number getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
