/*
 * Maps numeric operational-status codes 1 to 7 to constants through a linear valueOf(int). isDown
 * groups several of these states into one down answer.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

public enum IfOperStatus {
        up(1),
        down(2),
        testing(3),
        unknown(4),
        dormant(5),
        notPresent(6),
        lowerLayerDown(7);

        private final int value;

        IfOperStatus(int value) {
            this.value = value;
        }

        public static IfOperStatus valueOf(int value) {
            for (IfOperStatus item : values()) {
                if (item.value == value)
                    return item;
            }
            // Codes outside 1 to 7 throw.
            throw new IndexOutOfBoundsException("Invalid enum value: " + value);
        }

        /**
         * notPresent and lowerLayerDown count as down along with down itself. testing, unknown and
         * dormant report false.
         */
        public boolean isDown() {
            return (this == down || this == notPresent || this == lowerLayerDown);
        }
    }
