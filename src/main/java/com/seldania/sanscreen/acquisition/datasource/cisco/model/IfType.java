/*
 * Maps a sparse set of interface-type codes to constants. valueOf(int) turns a code into a
 * constant, falling back to other, and isEthernet and isFibreChannel sort a type into a media
 * family.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

public enum IfType {
        other(1),
        ethernetCsmacd(6),
        iso88023Csmacd(7),
        starLan(11),
        fibreChannel(56),
        fastEther(62),
        fastEtherFX(69),
        /**
         * The codes have gaps, so a constant's position can't be used in place of its code.
         */
        gigabitEthernet(117);

        private final int value;

        IfType(int value) {
            this.value = value;
        }

        /**
         * The switch lists six Ethernet-style types. Every other constant, including fibreChannel
         * and other, falls through to false.
         */
        public boolean isEthernet() {
            switch (this) {
            case ethernetCsmacd:
            case iso88023Csmacd:
            case starLan:
            case fastEther:
            case fastEtherFX:
            case gigabitEthernet:
                return true;
            }
            return false;
        }

        public boolean isFibreChannel() {
            return this == fibreChannel;
        }

        public static IfType valueOf(int value) {
            for (IfType item : values()) {
                if (item.value == value)
                    return item;
            }
            // An unlisted code, such as 24, becomes other instead of throwing.
            return other;
        }
    }
