/*
 * Default zone policy, permit or deny, coded 1 and 2. valueOf(int) maps a code back to its
 * constant and throws IndexOutOfBoundsException for any other code.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

public enum DefaultZoneBehavior {
    permit(1),
    deny(2);

    private int e;

    private DefaultZoneBehavior(int e) {
        this.e = e;
    }

    public static DefaultZoneBehavior valueOf(int e) {
        for (DefaultZoneBehavior behavior : values()) {
            if (behavior.e == e) {
                return behavior;
            }
        }
        throw new IndexOutOfBoundsException("Invalid enum value " + e);
    }
}
