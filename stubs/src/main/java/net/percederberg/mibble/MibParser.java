/*
 * Part of the stand-in for the mibble library (mibble is served by no registry here): reads the
 * text of SMI MIB modules (SMIv1 and SMIv2) into the raw declarations that Mib resolves. It keeps
 * what the OID tree and the OBJECT-TYPE lookups need: imports, OID assignments, type assignments
 * and textual conventions, and the SYNTAX, ACCESS, INDEX and AUGMENTS clauses; MACRO definitions,
 * descriptions and other clauses are read past.
 */
package net.percederberg.mibble;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.percederberg.mibble.type.Constraint;
import net.percederberg.mibble.type.SizeConstraint;
import net.percederberg.mibble.type.ValueConstraint;
import net.percederberg.mibble.type.ValueRangeConstraint;

/**
 * Only the parts of a module that its Mib needs survive here, while mibble's parser keeps far
 * more, such as descriptions, units, default values, named numbers, value ranges and TRAP-TYPE
 * symbols.
 */
final class MibParser {

    /** A type as written: a tag, then a base type or a reference, then a size constraint. */
    static final class RawType {
        int line;
        int tagCategory = -1;
        int tagValue = -1;
        String base;
        String ref;
        SizeConstraint size;
    }

    /** An OID-valued assignment: the macro that defines it and its clauses. */
    static final class RawValue {
        int line;
        String macro;
        /** Components of the OID value: a String names a symbol, an Integer is an arc. */
        final List<Object> oid = new ArrayList<>();
        RawType syntax;
        String access;
        final List<String> index = new ArrayList<>();
        final List<Boolean> implied = new ArrayList<>();
        String augments;
    }

    private static final class Token {
        final String text;
        final int line;
        final boolean quoted;

        Token(String text, int line, boolean quoted) {
            this.text = text;
            this.line = line;
            this.quoted = quoted;
        }
    }

    private final File file;

    private final List<Token> tokens;

    private int pos;

    private MibParser(File file, List<Token> tokens) {
        this.file = file;
        this.tokens = tokens;
    }

    /**
     * Reads every module in the file.
     */
    static List<Mib> parse(File file, MibLoader loader) throws IOException, MibLoaderException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        MibParser parser = new MibParser(file, tokenize(text));
        List<Mib> mibs = new ArrayList<>();
        while (parser.pos < parser.tokens.size()) {
            mibs.add(parser.parseModule(loader));
        }
        if (mibs.isEmpty()) {
            throw new MibLoaderException(file, 1, "no MIB module found");
        }
        return mibs;
    }

    private static List<Token> tokenize(String s) {
        List<Token> tokens = new ArrayList<>();
        int line = 1;
        int i = 0;
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (c == '\n') {
                line++;
                i++;
            } else if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
                // A comment ends at the end of the line or at the next "--".
                i += 2;
                while (i < n && s.charAt(i) != '\n' && s.charAt(i) != '\r') {
                    if (s.charAt(i) == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
                        i += 2;
                        break;
                    }
                    i++;
                }
            } else if (c == '"') {
                int start = ++i;
                int startLine = line;
                while (i < n && s.charAt(i) != '"') {
                    if (s.charAt(i) == '\n') {
                        line++;
                    }
                    i++;
                }
                tokens.add(new Token(s.substring(start, Math.min(i, n)), startLine, true));
                i++;
            } else if (c == '\'') {
                // Binary or hex string: '0101'B, 'FF'H
                int end = s.indexOf('\'', i + 1);
                end = end < 0 ? n : Math.min(n, end + 2);
                tokens.add(new Token(s.substring(i, end), line, false));
                i = end;
            } else if (s.startsWith("::=", i)) {
                tokens.add(new Token("::=", line, false));
                i += 3;
            } else if (s.startsWith("..", i)) {
                tokens.add(new Token("..", line, false));
                i += 2;
            } else if (Character.isLetterOrDigit(c)
                    || (c == '-' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
                int start = i++;
                while (i < n) {
                    char d = s.charAt(i);
                    if (d == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
                        break;
                    }
                    if (!Character.isLetterOrDigit(d) && d != '-' && d != '_') {
                        break;
                    }
                    i++;
                }
                tokens.add(new Token(s.substring(start, i), line, false));
            } else {
                tokens.add(new Token(String.valueOf(c), line, false));
                i++;
            }
        }
        return tokens;
    }

    private Mib parseModule(MibLoader loader) throws MibLoaderException {
        int line = peekLine();
        String name = next();
        expect("DEFINITIONS");
        while (!"::=".equals(next())) {
            // DEFINITIONS IMPLICIT TAGS and the like
        }
        expect("BEGIN");
        Mib mib = new Mib(name, file, loader, line);
        while (true) {
            String word = peek();
            if (word == null) {
                throw error("END of module " + name + " is missing");
            }
            if ("END".equals(word) && !isQuoted()) {
                next();
                return mib;
            }
            if ("IMPORTS".equals(word)) {
                next();
                parseImports(mib);
            } else if ("EXPORTS".equals(word)) {
                while (!";".equals(next())) {
                    // exported names are not needed
                }
            } else {
                parseAssignment(mib);
            }
        }
    }

    private void parseImports(Mib mib) throws MibLoaderException {
        List<String> names = new ArrayList<>();
        while (true) {
            String word = next();
            if (";".equals(word)) {
                return;
            }
            if ("FROM".equals(word)) {
                String module = next();
                for (String name : names) {
                    mib.imports.put(name, module);
                }
                names.clear();
            } else if (!",".equals(word)) {
                names.add(word);
            }
        }
    }

    private void parseAssignment(Mib mib) throws MibLoaderException {
        int line = peekLine();
        String name = next();
        String word = peek();
        if ("MACRO".equals(word)) {
            while (!"END".equals(next()) || isPreviousQuoted()) {
                // macro definitions are built in
            }
            return;
        }
        if ("::=".equals(word)) {
            next();
            if ("TEXTUAL-CONVENTION".equals(peek())) {
                while (!"SYNTAX".equals(next()) || isPreviousQuoted()) {
                    // DISPLAY-HINT, STATUS, DESCRIPTION, REFERENCE
                }
            }
            mib.declarations.put(name, parseType());
            return;
        }
        RawValue value = new RawValue();
        value.line = line;
        if ("OBJECT".equals(word) && "IDENTIFIER".equals(peek(1))) {
            next();
            next();
            value.macro = "OBJECT IDENTIFIER";
        } else {
            value.macro = next();
            if ("OBJECT-TYPE".equals(value.macro)) {
                parseObjectTypeClauses(value);
            } else {
                skipUntilAssign();
            }
        }
        expect("::=");
        // Only the macros that isOidMacro lists get a declaration. A TRAP-TYPE number, or a brace
        // value of any other macro, is read past and defines no symbol, while mibble keeps SMIv1
        // TRAP-TYPE definitions as symbols of their module.
        if ("{".equals(peek()) && isOidMacro(value.macro)) {
            parseOid(value.oid);
            mib.declarations.put(name, value);
        } else if ("{".equals(peek())) {
            skipBraces();
        } else {
            // TRAP-TYPE numbers and other plain values
            next();
        }
    }

    private static boolean isOidMacro(String macro) {
        switch (macro) {
            case "OBJECT IDENTIFIER":
            case "OBJECT-TYPE":
            case "OBJECT-IDENTITY":
            case "MODULE-IDENTITY":
            case "NOTIFICATION-TYPE":
            case "OBJECT-GROUP":
            case "NOTIFICATION-GROUP":
            case "MODULE-COMPLIANCE":
            case "AGENT-CAPABILITIES":
                return true;
            default:
                return false;
        }
    }

    private void parseObjectTypeClauses(RawValue value) throws MibLoaderException {
        while (!"::=".equals(peek()) || isQuoted()) {
            boolean quoted = isQuoted();
            String word = next();
            // DESCRIPTION and UNITS texts are dropped with the other quoted strings, and a DEFVAL
            // value is skipped with its braces, while mibble's ObjectType keeps the description,
            // units and default value.
            if (quoted) {
                continue;
            }
            if ("SYNTAX".equals(word)) {
                value.syntax = parseType();
            } else if ("ACCESS".equals(word) || "MAX-ACCESS".equals(word)) {
                value.access = next();
            } else if ("INDEX".equals(word)) {
                expect("{");
                while (!"}".equals(peek())) {
                    boolean implied = "IMPLIED".equals(peek());
                    if (implied) {
                        next();
                    }
                    String index = next();
                    if ("OCTET".equals(index) || "OBJECT".equals(index)) {
                        index = index + " " + next();
                    }
                    value.index.add(index);
                    value.implied.add(implied);
                    if (",".equals(peek())) {
                        next();
                    }
                }
                next();
            } else if ("AUGMENTS".equals(word)) {
                expect("{");
                value.augments = next();
                expect("}");
            } else if ("{".equals(word)) {
                pos--;
                skipBraces();
            }
        }
    }

    private RawType parseType() throws MibLoaderException {
        RawType type = new RawType();
        type.line = peekLine();
        if ("[".equals(peek())) {
            next();
            String category = next();
            switch (category) {
                case "UNIVERSAL":
                    type.tagCategory = 0;
                    break;
                case "APPLICATION":
                    type.tagCategory = 1;
                    break;
                case "PRIVATE":
                    type.tagCategory = 3;
                    break;
                default:
                    type.tagCategory = 2;
                    pos--;
                    break;
            }
            type.tagValue = number(next()).intValue();
            expect("]");
            if ("IMPLICIT".equals(peek()) || "EXPLICIT".equals(peek())) {
                next();
            }
        }
        String word = next();
        switch (word) {
            case "OCTET":
                expect("STRING");
                type.base = "OCTET STRING";
                break;
            case "OBJECT":
                expect("IDENTIFIER");
                type.base = "OBJECT IDENTIFIER";
                break;
            case "SEQUENCE":
                if ("OF".equals(peek())) {
                    next();
                    next();
                    type.base = "SEQUENCE OF";
                } else {
                    skipBraces();
                    type.base = "SEQUENCE";
                }
                break;
            case "CHOICE":
                skipBraces();
                type.base = "CHOICE";
                break;
            case "INTEGER":
            case "BITS":
            case "NULL":
                type.base = word;
                break;
            default:
                type.ref = word;
                break;
        }
        // Named numbers are dropped here, while mibble keeps them with the INTEGER or BITS type as
        // its named values.
        if ("{".equals(peek())) {
            // named numbers of an INTEGER or BITS
            skipBraces();
        }
        if ("(".equals(peek())) {
            type.size = parseConstraint();
        }
        return type;
    }

    /**
     * Reads a parenthesized constraint; only a SIZE constraint is kept.
     */
    private SizeConstraint parseConstraint() throws MibLoaderException {
        expect("(");
        SizeConstraint size = null;
        if ("SIZE".equals(peek())) {
            next();
            expect("(");
            List<Constraint> values = new ArrayList<>();
            while (true) {
                Number lower = number(next());
                if ("..".equals(peek())) {
                    next();
                    values.add(new ValueRangeConstraint(lower, number(next())));
                } else {
                    values.add(new ValueConstraint(lower));
                }
                if (!"|".equals(peek())) {
                    break;
                }
                next();
            }
            expect(")");
            size = new SizeConstraint(values);
        }
        // A value range on an INTEGER, such as (0..255), is read past and lost, while mibble keeps
        // it as a constraint of the type.
        int depth = 1;
        while (depth > 0) {
            String word = next();
            if ("(".equals(word)) {
                depth++;
            } else if (")".equals(word)) {
                depth--;
            }
        }
        return size;
    }

    private void parseOid(List<Object> components) throws MibLoaderException {
        expect("{");
        while (true) {
            String word = next();
            if ("}".equals(word)) {
                return;
            }
            if ("(".equals(peek())) {
                // name(number)
                next();
                components.add(number(next()).intValue());
                expect(")");
            } else if (Character.isDigit(word.charAt(0))) {
                components.add(number(word).intValue());
            } else {
                components.add(word);
            }
        }
    }

    private Number number(String word) throws MibLoaderException {
        try {
            if ("MAX".equals(word)) {
                return Long.MAX_VALUE;
            }
            if ("MIN".equals(word)) {
                return Long.MIN_VALUE;
            }
            BigInteger value;
            if (word.startsWith("'") && word.endsWith("H")) {
                value = new BigInteger(word.substring(1, word.length() - 2), 16);
            } else if (word.startsWith("'") && word.endsWith("B")) {
                value = new BigInteger(word.substring(1, word.length() - 2), 2);
            } else {
                value = new BigInteger(word);
            }
            return value.bitLength() < 64 ? (Number) value.longValue() : value;
        } catch (NumberFormatException e) {
            throw error("number expected, found '" + word + "'");
        }
    }

    private void skipUntilAssign() throws MibLoaderException {
        while (!"::=".equals(peek()) || isQuoted()) {
            if ("{".equals(peek()) && !isQuoted()) {
                skipBraces();
            } else {
                next();
            }
        }
    }

    private void skipBraces() throws MibLoaderException {
        expect("{");
        int depth = 1;
        while (depth > 0) {
            String word = next();
            if (!isPreviousQuoted()) {
                if ("{".equals(word)) {
                    depth++;
                } else if ("}".equals(word)) {
                    depth--;
                }
            }
        }
    }

    private String peek() {
        return peek(0);
    }

    private String peek(int ahead) {
        return pos + ahead < tokens.size() ? tokens.get(pos + ahead).text : null;
    }

    private boolean isQuoted() {
        return pos < tokens.size() && tokens.get(pos).quoted;
    }

    private boolean isPreviousQuoted() {
        return tokens.get(pos - 1).quoted;
    }

    private int peekLine() {
        return pos < tokens.size() ? tokens.get(pos).line
                : tokens.isEmpty() ? 1 : tokens.get(tokens.size() - 1).line;
    }

    private String next() throws MibLoaderException {
        if (pos >= tokens.size()) {
            throw error("unexpected end of file");
        }
        return tokens.get(pos++).text;
    }

    private void expect(String word) throws MibLoaderException {
        int line = peekLine();
        String found = next();
        if (!word.equals(found)) {
            throw new MibLoaderException(file, line, "'" + word + "' expected, found '" + found + "'");
        }
    }

    private MibLoaderException error(String message) {
        return new MibLoaderException(file, peekLine(), message);
    }
}
