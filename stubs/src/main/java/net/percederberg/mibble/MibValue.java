/*
 * Stand-in for the mibble library's MibValue (mibble is served by no registry here): a value
 * assigned in a MIB module; its text form is what the callers read.
 */
package net.percederberg.mibble;

public abstract class MibValue {

    @Override
    public abstract String toString();
}
