/*
 * Stand-in for the mibble library's SnmpObjectType (mibble is served by no registry here): the
 * OBJECT-TYPE macro of a symbol, with its SYNTAX, ACCESS, INDEX and AUGMENTS clauses.
 */
package net.percederberg.mibble.snmp;

import java.util.Collections;
import java.util.List;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibValue;

public class SnmpObjectType extends MibType {

    private final MibType syntax;

    private final SnmpAccess access;

    private final List<SnmpIndex> index;

    private final MibValue augments;

    public SnmpObjectType(MibType syntax, SnmpAccess access, List<SnmpIndex> index, MibValue augments) {
        super("OBJECT-TYPE", -1, -1);
        this.syntax = syntax;
        this.access = access;
        this.index = Collections.unmodifiableList(index);
        this.augments = augments;
    }

    public MibType getSyntax() {
        return syntax;
    }

    public SnmpAccess getAccess() {
        return access;
    }

    public List<SnmpIndex> getIndex() {
        return index;
    }

    public MibValue getAugments() {
        return augments;
    }
}
