/*
 * Stand-in for the mibble library's MibType (mibble is served by no registry here): the type of a
 * MIB symbol, with the ASN.1 tag it carries (category 0 universal, 1 application, 2 context,
 * 3 private; IpAddress is application 0).
 */
package net.percederberg.mibble;

/**
 * Concrete, with a plain int tag; mibble's MibType is abstract and holds a MibTypeTag.
 */
public class MibType {

    private final String name;

    final int tagCategory;

    final int tagValue;

    public MibType(String name, int tagCategory, int tagValue) {
        this.name = name;
        this.tagCategory = tagCategory;
        this.tagValue = tagValue;
    }

    public String getName() {
        return name;
    }

    public boolean hasTag(int category, int value) {
        return tagCategory == category && tagValue == value;
    }

    @Override
    public String toString() {
        return name;
    }
}
