/*
 * Maps the numeric trunk-mode codes 1 to 3 to constants. getValue gives back a constant's code,
 * and valueOf(int) finds the constant for a code by scanning every constant in declaration order.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

public enum FcIfTrunkMode {
        nonTrunk(1),
        trunk(2),
        auto(3),
        ;
        private final int value;

        FcIfTrunkMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static FcIfTrunkMode valueOf(int value) {
            for (FcIfTrunkMode item : values()) {
                if (item.value == value) {
                    return item;
                }
            }
            // An unlisted code, such as 0 or 4, throws instead of returning null.
            throw new IndexOutOfBoundsException("Invalid enum value: " + value);
        }
    }
