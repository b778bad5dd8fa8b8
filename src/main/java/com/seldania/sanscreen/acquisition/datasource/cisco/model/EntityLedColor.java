/*
 * LED colours with numeric codes from 1 to 4. getValue and valueOf(int) convert in both
 * directions, and an unknown code throws IndexOutOfBoundsException.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

public enum EntityLedColor {
    off(EntityLedColor.OFF),
    green(EntityLedColor.GREEN),
    amber(EntityLedColor.AMBER),
    red(EntityLedColor.RED);

    /**
     * The constants above use these through the qualified class name, and since they are
     * compile-time constants their values are inlined, so they are already set when the enum
     * constants are built.
     */
    private static final int OFF = 1;
    private static final int GREEN = 2;
    private static final int AMBER = 3;
    private static final int RED = 4;
    private final int e;

    private EntityLedColor(final int e) {
        this.e = e;
    }

    public int getValue() {
        return this.e;
    }

    public static EntityLedColor valueOf(int e) {
        for (EntityLedColor state : values()) {
            if (state.e == e) {
                return state;
            }
        }
        throw new IndexOutOfBoundsException("Invalid enum value " + e);
    }
}
