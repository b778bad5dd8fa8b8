/*
 * Stand-in for the mibble library's Mib (mibble is served by no registry here): one loaded MIB
 * module and the symbols it defines. Names are resolved through the module's imports and the
 * loader's other modules; OIDs are nodes of the loader's OID tree.
 */
package net.percederberg.mibble;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.percederberg.mibble.snmp.SnmpAccess;
import net.percederberg.mibble.snmp.SnmpIndex;
import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.type.Constraint;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.type.SequenceOfType;
import net.percederberg.mibble.type.StringType;
import net.percederberg.mibble.value.ObjectIdentifierValue;

public class Mib {

    private final String name;

    private final File file;

    private final MibLoader loader;

    private final int line;

    /** Imported name to the module it comes from. */
    final Map<String, String> imports = new HashMap<>();

    /** The module's assignments in file order: MibParser.RawValue or MibParser.RawType. */
    final Map<String, Object> declarations = new LinkedHashMap<>();

    private final Map<String, ObjectIdentifierValue> oids = new HashMap<>();

    private final Map<String, MibType> types = new HashMap<>();

    private final Set<String> resolving = new HashSet<>();

    private final Map<String, MibSymbol> symbols = new LinkedHashMap<>();

    private final Map<String, MibValueSymbol> symbolsByOid = new HashMap<>();

    Mib(String name, File file, MibLoader loader, int line) {
        this.name = name;
        this.file = file;
        this.loader = loader;
        this.line = line;
    }

    public String getName() {
        return name;
    }

    File getFile() {
        return file;
    }

    int getLine() {
        return line;
    }

    /**
     * The symbol that this module defines under the name, or null.
     */
    public MibSymbol getSymbol(String name) {
        return symbols.get(name);
    }

    /**
     * The value symbol of this module with the longest OID that equals the given dotted OID or
     * is an ancestor of it, or null.
     */
    public MibValueSymbol getSymbolByOid(String oid) {
        String current = oid.startsWith(".") ? oid.substring(1) : oid;
        while (true) {
            MibValueSymbol symbol = symbolsByOid.get(current);
            if (symbol != null) {
                return symbol;
            }
            int dot = current.lastIndexOf('.');
            if (dot < 0) {
                return null;
            }
            current = current.substring(0, dot);
        }
    }

    MibValueSymbol getSymbolAt(String oid) {
        return symbolsByOid.get(oid);
    }

    Collection<String> getImportedModules() {
        return new LinkedHashSet<>(imports.values());
    }

    /**
     * Resolves every assignment of the module into its symbols.
     */
    void resolve() throws MibLoaderException {
        for (Map.Entry<String, Object> entry : declarations.entrySet()) {
            String symbolName = entry.getKey();
            if (entry.getValue() instanceof MibParser.RawValue) {
                MibParser.RawValue raw = (MibParser.RawValue) entry.getValue();
                ObjectIdentifierValue oid = resolveOid(symbolName, raw.line);
                MibValueSymbol symbol = new MibValueSymbol(this, symbolName, createValueType(raw), oid);
                oid.setSymbol(symbol);
                symbols.put(symbolName, symbol);
                symbolsByOid.putIfAbsent(oid.toString(), symbol);
            } else {
                MibParser.RawType raw = (MibParser.RawType) entry.getValue();
                symbols.put(symbolName, new MibTypeSymbol(this, symbolName, resolveType(symbolName, raw.line)));
            }
        }
    }

    /**
     * The OID node of a name defined in or imported into this module.
     */
    ObjectIdentifierValue resolveOid(String ref, int refLine) throws MibLoaderException {
        ObjectIdentifierValue oid = oids.get(ref);
        if (oid != null) {
            return oid;
        }
        Object declaration = declarations.get(ref);
        if (declaration instanceof MibParser.RawValue) {
            MibParser.RawValue raw = (MibParser.RawValue) declaration;
            if (!resolving.add(ref)) {
                throw new MibLoaderException(file, raw.line, "cyclic OID definition of '" + ref + "'");
            }
            try {
                oid = null;
                for (Object component : raw.oid) {
                    if (component instanceof Integer) {
                        int arc = (Integer) component;
                        oid = oid == null ? loader.getRoot(arc, file, raw.line) : oid.getChild(arc);
                    } else if (oid == null) {
                        oid = resolveOid((String) component, raw.line);
                    } else {
                        throw new MibLoaderException(file, raw.line, "unexpected '" + component + "' in OID of " + ref);
                    }
                }
                if (oid == null) {
                    throw new MibLoaderException(file, raw.line, "empty OID value of " + ref);
                }
            } finally {
                resolving.remove(ref);
            }
            oids.put(ref, oid);
            return oid;
        }
        String module = imports.get(ref);
        if (module != null) {
            oid = loader.getModule(module, file, refLine).resolveOid(ref, refLine);
            oids.put(ref, oid);
            return oid;
        }
        ObjectIdentifierValue root = loader.getNamedRoot(ref);
        if (root != null) {
            return root;
        }
        throw new MibLoaderException(file, refLine, "undefined symbol '" + ref + "'");
    }

    /**
     * The type that a name defined in or imported into this module stands for.
     */
    MibType resolveType(String ref, int refLine) throws MibLoaderException {
        MibType type = types.get(ref);
        if (type != null) {
            return type;
        }
        Object declaration = declarations.get(ref);
        if (declaration instanceof MibParser.RawType) {
            if (!resolving.add(ref)) {
                throw new MibLoaderException(file, refLine, "cyclic type definition of '" + ref + "'");
            }
            try {
                type = createType((MibParser.RawType) declaration);
            } finally {
                resolving.remove(ref);
            }
        } else if (imports.containsKey(ref)) {
            type = loader.getModule(imports.get(ref), file, refLine).resolveType(ref, refLine);
        } else {
            throw new MibLoaderException(file, refLine, "undefined type '" + ref + "'");
        }
        types.put(ref, type);
        return type;
    }

    private MibType createType(MibParser.RawType raw) throws MibLoaderException {
        int tagCategory = raw.tagCategory;
        int tagValue = raw.tagValue;
        if (raw.ref != null) {
            MibType target = resolveType(raw.ref, raw.line);
            if (tagCategory < 0) {
                tagCategory = target.tagCategory;
                tagValue = target.tagValue;
            }
            if (target instanceof StringType) {
                Constraint constraint = raw.size != null ? raw.size : ((StringType) target).getConstraint();
                return new StringType(raw.ref, tagCategory, tagValue, constraint);
            } else if (target instanceof IntegerType) {
                // A type built on INTEGER keeps neither a value range nor named numbers in this
                // stub, whereas mibble's IntegerType holds its constraint and its enumerated
                // symbols.
                return new IntegerType(raw.ref, tagCategory, tagValue);
            } else if (target instanceof SequenceOfType) {
                return new SequenceOfType(raw.ref, tagCategory, tagValue);
            }
            // A reference to a type of any other kind also gives a plain MibType here, so it loses
            // the class that mibble would keep for it.
            return new MibType(raw.ref, tagCategory, tagValue);
        }
        switch (raw.base) {
            case "INTEGER":
                return tagCategory < 0 ? new IntegerType(raw.base, 0, 2) : new IntegerType(raw.base, tagCategory, tagValue);
            case "OCTET STRING":
                return tagCategory < 0 ? new StringType(raw.base, 0, 4, raw.size)
                        : new StringType(raw.base, tagCategory, tagValue, raw.size);
            case "SEQUENCE OF":
                return new SequenceOfType(raw.base, tagCategory, tagValue);
            default:
                // Any other base, such as OBJECT IDENTIFIER, SEQUENCE, CHOICE or BITS, becomes a
                // plain MibType in this stub, while mibble gives each its own class
                // (ObjectIdentifierType, SequenceType, ChoiceType, BitSetType).
                return new MibType(raw.base, tagCategory, tagValue);
        }
    }

    private MibType createValueType(MibParser.RawValue raw) throws MibLoaderException {
        if (!"OBJECT-TYPE".equals(raw.macro)) {
            // Any macro other than OBJECT-TYPE becomes a plain MibType here, named after the macro
            // and with no tag, unlike mibble, which has a type class for each SNMP macro, such as
            // SnmpModuleIdentity, SnmpNotificationType or SnmpTextualConvention.
            return new MibType(raw.macro, -1, -1);
        }
        MibType syntax = raw.syntax == null ? null : createType(raw.syntax);
        List<SnmpIndex> index = new ArrayList<>();
        for (int i = 0; i < raw.index.size(); i++) {
            String indexName = raw.index.get(i);
            boolean implied = raw.implied.get(i);
            if (isValueName(indexName)) {
                index.add(new SnmpIndex(implied, resolveOid(indexName, raw.line), null));
            } else {
                MibParser.RawType indexType = new MibParser.RawType();
                indexType.line = raw.line;
                if (indexName.equals("INTEGER") || indexName.equals("OCTET STRING")
                        || indexName.equals("OBJECT IDENTIFIER")) {
                    indexType.base = indexName;
                } else {
                    indexType.ref = indexName;
                }
                index.add(new SnmpIndex(implied, null, createType(indexType)));
            }
        }
        ObjectIdentifierValue augments = raw.augments == null ? null : resolveOid(raw.augments, raw.line);
        return new SnmpObjectType(syntax, new SnmpAccess(raw.access), index, augments);
    }

    private boolean isValueName(String ref) throws MibLoaderException {
        if (declarations.containsKey(ref)) {
            return declarations.get(ref) instanceof MibParser.RawValue;
        }
        String module = imports.get(ref);
        return module != null && loader.getModule(module, file, line).isValueName(ref);
    }

    @Override
    public String toString() {
        return name;
    }
}
