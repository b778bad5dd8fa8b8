/*
 * Maps numeric port-state codes 1 to 6 to constants. getValue returns a constant's code, and
 * valueOf(int) reverses it by linear search.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

public  enum FcPortState
    {
        UNKNOWN(1),
        ONLINE(2),
        OFFLINE(3),
        TESTING(4),
        FAULT(5),
        OTHER(6);

        private final int value;

        FcPortState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Takes an int, unlike the enum's built-in valueOf(String). For example, 5 yields FAULT.
         */
        public static FcPortState valueOf(int value) {
            for (FcPortState item : values()) {
                if (item.value == value)
                    return item;
            }
            // Any code outside 1 to 6 throws IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException("Invalid enum value " + value);
        }
    }
