/*
 * Maps the operational-state codes 1 (up) and 2 (down) to constants through a linear valueOf(int).
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

public enum VsanOperationalState {
        up(1),
        down(2),
        ;

        private final int value;

        VsanOperationalState(int value) {
            this.value = value;
        }

        public static VsanOperationalState valueOf(int value) {
            for (VsanOperationalState item : values()) {
                if (item.value == value)
                    return item;
            }
            // Any code other than 1 or 2 throws IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException("Invalid enum value " + value);
        }
    }
