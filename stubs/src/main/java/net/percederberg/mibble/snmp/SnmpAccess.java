/*
 * Stand-in for the mibble library's SnmpAccess (mibble is served by no registry here): the ACCESS
 * or MAX-ACCESS of an OBJECT-TYPE.
 */
package net.percederberg.mibble.snmp;

public class SnmpAccess {

    private final String name;

    public SnmpAccess(String name) {
        this.name = name;
    }

    /**
     * An agent answers a GET for read-only, read-write and read-create objects.
     */
    public boolean canRead() {
        return "read-only".equals(name) || "read-write".equals(name) || "read-create".equals(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
