/*
 * Holds an amount of storage as a single long byte count, and Unit converts it to and from decimal
 * (factor 1000) and binary (factor 1024) units. The factory methods decide whether an instance may
 * hold a negative count. add and substract change the count in place and reject a negative result
 * unless negatives are allowed. Equality, hashing and ordering use only the byte count, while
 * isUnlimited recognizes UNLIMITED_CAPACITY by identity.
 */
package com.seldania.util;

import java.io.Serializable;

/**
 * Capacity is a numeric value with a unit.
 * 
 */
public class Capacity implements Serializable, Comparable<Capacity> {
    public enum Unit {
        /**
         * Each factor is built from the constant declared before it, which works because enum
         * constants are initialized in order; for example MB_1000 is 1,000,000 and PB_1024 is
         * 1024^5 = 1,125,899,906,842,624, which still fits in a long.
         */
        BYTE(1, "B"), KB_1000(1000, "KiB"), MB_1000(KB_1000.factor * 1000, "MiB"), GB_1000(MB_1000.factor * 1000,
                "GiB"), TB_1000(GB_1000.factor * 1000, "TiB"), PB_1000(TB_1000.factor * 1000, "PiB"), KB_1024(1024,
                "KB"), MB_1024(KB_1024.factor * 1024, "MB"), GB_1024(MB_1024.factor * 1024, "GB"), TB_1024(GB_1024.factor * 1024,
                "TB"), PB_1024(TB_1024.factor * 1024, "PB");

        private final long factor;
        private final String abbreviation;

        public String getAbbreviation() {
            return abbreviation;
        }

        Unit(long factor, String abbreviation) {
            this.factor = factor;
            this.abbreviation = abbreviation;
        }

        /**
         * Integer division truncates, so 1,500,000 bytes in MB_1000 gives 1, and 1023 bytes in
         * KB_1024 gives 0.
         */
        long fromByte(long byteValue) {
            return byteValue / this.factor;
        }

        /**
         * For example, 3 in GB_1024 gives 3,221,225,472 bytes.
         */
        long toByte(long byteValue) {
            return byteValue * this.factor;
        }
    }

    private static final long serialVersionUID = 1L;
    /*
     * Public constant for unlimited size
     */
    public static final Capacity UNLIMITED_CAPACITY = Capacity.create(Long.MAX_VALUE, Unit.BYTE);

    /*
     * check if the capacity is unlimited
     */
    public static boolean isUnlimited(Capacity capacity) {
        // This compares references, so a separately created Capacity of Long.MAX_VALUE bytes is
        // not treated as unlimited.
        return (UNLIMITED_CAPACITY == capacity);
    }

    /**
     * The only stored magnitude; every unit view is derived from it, and add and substract change
     * it.
     */
    private long bytes;
    private final boolean allowNegative;

    /**
     * The sign check runs on the value in its own unit, before conversion; for example, create(2,
     * KB_1024) stores 2048 bytes.
     */
    private Capacity(long value, Unit unit, boolean allowNegative) {
        // dont allow negative values?
        if ((value < 0) && (!allowNegative)) {
            throw new IllegalArgumentException("capacity:" + value + " is illegal, can not be less then 0.");
        }

        this.bytes = unit.toByte(value);
        this.allowNegative = allowNegative;
    }
    
    public static Capacity create(long value, Unit unit){
    	return new Capacity(value, unit, false);		
    }

    /**
     * The copy never allows negatives, whatever the source allowed, so copying a negative source
     * throws IllegalArgumentException.
     */
    public static Capacity create(Capacity capacity) {
        return new Capacity(capacity.bytes, Unit.BYTE, false);
    }

    public static Capacity create() {
        return new Capacity(0, Unit.BYTE, false);		
    }

    public static Capacity createAllowNegative() {
        return new Capacity(0, Unit.BYTE, true);
    }

    /**
     * Copies the byte count into a new instance that allows negatives.
     */
    public static Capacity createAllowNegative(Capacity capacity) {
        return new Capacity(capacity.bytes, Unit.BYTE, true);
    }

    public static Capacity createAllowNegative(long value, Unit unit) {
        return new Capacity(value, unit, true);
    }
        
    public final long value(Unit unit) {
        return unit.fromByte(bytes);
    }

    /**
     * Null-tolerant form of value(unit): a null capacity gives null instead of an exception.
     */
    public static Long valueForXML(Capacity capacity, Unit unit) {
        if (capacity == null) {
            return null;
        }

        return unit.fromByte(capacity.bytes);
    }

    /**
     * A null argument is ignored. The sum is checked before it is stored, so a rejected add leaves
     * this object unchanged.
     */
    public void add(Capacity c) {
        if (c == null) {
            return;
        }
        long resultant = this.bytes + c.bytes;
        if ((resultant < 0) && (!allowNegative)) {
            throw new IllegalArgumentException("Capacity " + resultant + " is negative and not allowed by this object. ("
                    + this.bytes + " + " + c.bytes + " = " + resultant + ")");
        }
        this.bytes = resultant;
    }

    /**
     * For example, 300 bytes minus 500 bytes gives -200, which throws when negatives are not
     * allowed, and bytes stays 300.
     */
    public void substract(Capacity c) {
        if (c == null) {
            return;
        }
        long resultant = this.bytes - c.bytes;
        if ((resultant < 0) && (!allowNegative)) {
            throw new IllegalArgumentException("Capacity " + resultant + " is negative and not allowed by this object. ("
                    + this.bytes + " - " + c.bytes + " = " + resultant + ")");
        }
        this.bytes = resultant;
    }

    /**
     * Takes a raw byte count that may itself be negative; for example, add(-50) on 30 bytes throws
     * unless negatives are allowed.
     */
    public void add(long bytes) {
        long resultant = this.bytes + bytes;
        if ((resultant < 0) && (!allowNegative)) {
            throw new IllegalArgumentException("Capacity " + resultant + " is negative and not allowed by this object. ("
                    + this.bytes + " + " + bytes + " = " + resultant + ")");
        }
        this.bytes = resultant;
    }

    public void substract(long bytes) {
        long resultant = this.bytes - bytes;
        if ((resultant < 0) && (!allowNegative)) {
            throw new IllegalArgumentException("Capacity " + resultant + " is negative and not allowed by this object. ("
                    + this.bytes + " - " + bytes + " = " + resultant + ")");
        }
        this.bytes = resultant;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof Capacity)) {
            return false;
        }
        Capacity capacity = (Capacity) o;

        // Ignores allowNegative, which matches hashCode and compareTo, since all three depend only
        // on bytes.
        return (this.bytes == capacity.bytes);
    }

    @Override
    public int hashCode() {
        // Folds the two halves of the long together, the same way Long.hashCode does.
        return (int) (bytes ^ (bytes >>> 32));
    }

    @Override
    public int compareTo(Capacity capacity) {
        // A null argument throws IllegalArgumentException rather than being ordered.
        if (capacity == null) {
            throw new IllegalArgumentException("Capacity is null");
        }
        if (this.bytes > capacity.bytes) {
            return 1;
        } else if (this.bytes < capacity.bytes) {
            return -1;
        }
        return 0;

    }

    /*
     * default will return in KB
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // For example, 1536 bytes prints as "1KB", because the value is truncated in KB_1024.
        return value(Unit.KB_1024) + "KB";
    }

    public String toString(Unit unit) {
        // The truncated value is followed by the unit's abbreviation; for example, 1536 bytes with
        // KB_1000 gives "1KiB".
        return String.valueOf(value(unit)).concat(unit.getAbbreviation());
    }

    public String toStringB() {
        return toString(Unit.BYTE);
    }

    public String toStringKiB() {
        return toString(Unit.KB_1000);
    }

    public String toStringMiB() {
        return toString(Unit.MB_1000);
    }

    public String toStringGiB() {
        return toString(Unit.GB_1000);
    }

    public String toStringTiB() {
        return toString(Unit.TB_1000);
    }

    public String toStringPiB() {
        return toString(Unit.PB_1000);
    }

    public String toStringKB() {
        return toString(Unit.KB_1024);
    }

    public String toStringMB() {
        return toString(Unit.MB_1024);
    }

    public String toStringGB() {
        return toString(Unit.GB_1024);
    }

    public String toStringTB() {
        return toString(Unit.TB_1024);
    }

    public String toStringPB() {
        return toString(Unit.PB_1024);
    }
}
