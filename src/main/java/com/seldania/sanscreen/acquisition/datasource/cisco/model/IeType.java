/*
 * Maps numeric entity-type codes 1 to 5 to constants, one way only: there is no getter for the
 * code.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

public enum IeType  {
        UNKNOWN(1),
        OTHER(2),
        SWITCH(3),
        HUB(4),
        BRIDGE(5),
        ;
        @SuppressWarnings("unused")
        private final int value;

        IeType(int value) {
            this.value = value;
        }

        public static IeType valueOf(int value) {
            for (IeType item : values()) {
                if (item.value == value)
                    return item;
            }
            // Unlike most sibling lookups here, an unknown code such as 9 falls back to UNKNOWN
            // instead of throwing.
            return UNKNOWN;
        }
    }
