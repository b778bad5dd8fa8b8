/*
 * Stand-in for the mibble library's StringType (mibble is served by no registry here): OCTET
 * STRING and the types built on it (DisplayString, IpAddress, ...), with its size constraint, or
 * null when it has none.
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;

public class StringType extends MibType {

    private final Constraint constraint;

    public StringType(String name, int tagCategory, int tagValue, Constraint constraint) {
        super(name, tagCategory, tagValue);
        this.constraint = constraint;
    }

    public Constraint getConstraint() {
        return constraint;
    }
}
