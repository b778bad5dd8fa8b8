/*
 * Stand-in for the mibble library's MibSymbol (mibble is served by no registry here): a name
 * defined in a MIB module.
 */
package net.percederberg.mibble;

public abstract class MibSymbol {

    private final Mib mib;

    private final String name;

    protected MibSymbol(Mib mib, String name) {
        this.mib = mib;
        this.name = name;
    }

    /**
     * This getter is package-private here, while mibble's getMib is public.
     */
    Mib getMib() {
        return mib;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
