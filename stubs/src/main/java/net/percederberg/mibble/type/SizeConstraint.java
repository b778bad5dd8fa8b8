/*
 * Stand-in for the mibble library's SizeConstraint (mibble is served by no registry here): the
 * SIZE (...) of a string type, as the list of its alternatives (single values and ranges).
 */
package net.percederberg.mibble.type;

import java.util.Collections;
import java.util.List;

public class SizeConstraint implements Constraint {

    private final List<Constraint> values;

    public SizeConstraint(List<Constraint> values) {
        this.values = Collections.unmodifiableList(values);
    }

    public List<Constraint> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return "SIZE " + values;
    }
}
