/*
 * Stand-in for the mibble library's SnmpIndex (mibble is served by no registry here): one entry of
 * an INDEX clause. It names either an object (its value is that object's OID) or, in SMIv1, a type.
 */
package net.percederberg.mibble.snmp;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibValue;

public class SnmpIndex {

    private final boolean implied;

    private final MibValue value;

    private final MibType type;

    public SnmpIndex(boolean implied, MibValue value, MibType type) {
        this.implied = implied;
        this.value = value;
        this.type = type;
    }

    public MibValue getValue() {
        return value;
    }

    public MibType getType() {
        return type;
    }

    @Override
    public String toString() {
        String text = value != null ? value.toString() : type.toString();
        return implied ? "IMPLIED " + text : text;
    }
}
