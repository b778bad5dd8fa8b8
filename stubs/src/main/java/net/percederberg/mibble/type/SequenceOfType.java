/*
 * Stand-in for the mibble library's SequenceOfType (mibble is served by no registry here): the
 * SEQUENCE OF syntax that makes an OBJECT-TYPE a table.
 */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;

public class SequenceOfType extends MibType {

    public SequenceOfType(String name, int tagCategory, int tagValue) {
        super(name, tagCategory, tagValue);
    }
}
