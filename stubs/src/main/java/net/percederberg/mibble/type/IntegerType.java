/*
 * Stand-in for the mibble library's IntegerType (mibble is served by no registry here): INTEGER
 * and the types built on it (Integer32, Counter32, Gauge32, TimeTicks, ...).
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;

public class IntegerType extends MibType {

    public IntegerType(String name, int tagCategory, int tagValue) {
        super(name, tagCategory, tagValue);
    }
}
