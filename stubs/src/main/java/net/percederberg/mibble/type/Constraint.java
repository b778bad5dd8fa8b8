/*
 * Stand-in for the mibble library's Constraint (mibble is served by no registry here): a
 * restriction on the values or sizes of a type.
 */
package net.percederberg.mibble.type;

public interface Constraint {
}
