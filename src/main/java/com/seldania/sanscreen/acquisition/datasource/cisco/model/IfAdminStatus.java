/*
 * Maps numeric administrative-status codes 1 to 3 to constants through a linear valueOf(int). It
 * also offers an isDown check.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

public enum IfAdminStatus {
        up(1),
        down(2),
        testing(3),
        ;
        private final int value;

        IfAdminStatus(int value) {
            this.value = value;
        }

        public static IfAdminStatus valueOf(int value) {
            for (IfAdminStatus item : values()) {
                if (item.value == value)
                    return item;
            }
            // Codes other than 1, 2 or 3 throw.
            throw new IndexOutOfBoundsException("Invalid enum value " + value);
        }

        /**
         * Only down counts as down, so testing reports false.
         */
        public boolean isDown() {
            return this == down;
        }
    }
