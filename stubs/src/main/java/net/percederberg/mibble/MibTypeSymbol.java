/*
 * Stand-in for the mibble library's MibTypeSymbol (mibble is served by no registry here): a type
 * or textual convention defined in a MIB module.
 */
package net.percederberg.mibble;

public class MibTypeSymbol extends MibSymbol {

    private final MibType type;

    MibTypeSymbol(Mib mib, String name, MibType type) {
        super(mib, name);
        this.type = type;
    }

    /**
     * This getter is package-private here; it is public in mibble.
     */
    MibType getType() {
        return type;
    }
}
