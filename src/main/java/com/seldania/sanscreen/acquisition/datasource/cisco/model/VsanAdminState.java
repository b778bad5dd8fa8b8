/*
 * Maps the administrative-state codes 1 (active) and 2 (suspended) to constants through a linear
 * valueOf(int).
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

public enum VsanAdminState {
        active(1),         // VSan is active
        suspended(2),      // VSan is suspended
        ;

        private final int value;

        VsanAdminState(int value) {
            this.value = value;
        }

        public static VsanAdminState valueOf(int value) {
            for (VsanAdminState item : values()) {
                if (item.value == value)
                    return item;
            }
            // Any code other than 1 or 2 throws IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException("Invalid enum value " + value);
        }
    }
