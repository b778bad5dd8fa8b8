/*
 * Stand-in for the mibble library's MibValueSymbol (mibble is served by no registry here): a named
 * value of a MIB module, here an object identifier with the macro type that defined it
 * (OBJECT-TYPE, MODULE-IDENTITY, ...). Tables, rows and columns are told apart by their place in
 * the OID tree: a table's syntax is a SEQUENCE OF, a row sits under a table, a column under a row.
 */
package net.percederberg.mibble;

import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.type.SequenceOfType;
import net.percederberg.mibble.value.ObjectIdentifierValue;

public class MibValueSymbol extends MibSymbol {

    private final MibType type;

    private final MibValue value;

    MibValueSymbol(Mib mib, String name, MibType type, MibValue value) {
        super(mib, name);
        this.type = type;
        this.value = value;
    }

    public MibType getType() {
        return type;
    }

    public MibValue getValue() {
        return value;
    }

    /**
     * The symbol one arc up the OID tree, looked for first in this symbol's own module.
     */
    public MibValueSymbol getParent() {
        if (!(value instanceof ObjectIdentifierValue)) {
            return null;
        }
        ObjectIdentifierValue parent = ((ObjectIdentifierValue) value).getParent();
        if (parent == null) {
            return null;
        }
        MibValueSymbol own = getMib().getSymbolAt(parent.toString());
        return own != null ? own : parent.getSymbol();
    }

    public boolean isTable() {
        return type instanceof SnmpObjectType
                && ((SnmpObjectType) type).getSyntax() instanceof SequenceOfType;
    }

    /**
     * Private in this stub, unlike mibble, where isTableRow is public like isTable and
     * isTableColumn.
     */
    private boolean isTableRow() {
        MibValueSymbol parent = getParent();
        return type instanceof SnmpObjectType && parent != null && parent.isTable();
    }

    public boolean isTableColumn() {
        MibValueSymbol parent = getParent();
        return type instanceof SnmpObjectType && parent != null && parent.isTableRow();
    }
}
