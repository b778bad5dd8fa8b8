/*
 * Maps name-server port-type codes 1 to 3 to constants through a linear valueOf(int).
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

public enum NameServerPortType {
        unknown(1),
        nPort(2),
        nlPort(3),
        ;
        private final int value;

        NameServerPortType(int value) {
            this.value = value;
        }

        public static NameServerPortType valueOf(int value) {
            for (NameServerPortType item : values()) {
                if (item.value == value)
                    return item;
            }
            // Codes outside 1 to 3 throw IndexOutOfBoundsException rather than mapping to unknown.
            throw new IndexOutOfBoundsException("Invalid enum value " + value);
        }
    }
