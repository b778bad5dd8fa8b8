/*
 * Stand-in for the mibble library's ObjectIdentifierValue (mibble is served by no registry here):
 * a node of a loader's OID tree. Its text form is the dotted OID; its symbol is the first one that
 * was defined at this node.
 */
package net.percederberg.mibble.value;

import java.util.Map;
import java.util.TreeMap;

import net.percederberg.mibble.MibValue;
import net.percederberg.mibble.MibValueSymbol;

public class ObjectIdentifierValue extends MibValue {

    private final ObjectIdentifierValue parent;

    private final int value;

    private final Map<Integer, ObjectIdentifierValue> children = new TreeMap<>();

    private MibValueSymbol symbol;

    /**
     * A root of the OID tree (0 ccitt, 1 iso, 2 joint-iso-ccitt).
     */
    public ObjectIdentifierValue(int value) {
        this(null, value);
    }

    private ObjectIdentifierValue(ObjectIdentifierValue parent, int value) {
        this.parent = parent;
        this.value = value;
    }

    /**
     * The child node with the given arc, created on first use.
     */
    public synchronized ObjectIdentifierValue getChild(int arc) {
        return children.computeIfAbsent(arc, a -> new ObjectIdentifierValue(this, a));
    }

    public ObjectIdentifierValue getParent() {
        return parent;
    }

    public MibValueSymbol getSymbol() {
        return symbol;
    }

    /**
     * Keeps the first symbol defined at this node.
     */
    public void setSymbol(MibValueSymbol symbol) {
        if (this.symbol == null) {
            this.symbol = symbol;
        }
    }

    @Override
    public String toString() {
        return parent == null ? Integer.toString(value) : parent + "." + value;
    }
}
