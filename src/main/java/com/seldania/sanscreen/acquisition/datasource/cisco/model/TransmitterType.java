package com.seldania.sanscreen.acquisition.datasource.cisco.model;

/**
 * Codes run 1 through 12 without gaps, and the trailing comments give each code's meaning. New
 * types should take the next number, 13, after the last constant.
 */
public enum TransmitterType {
        unknown(1),                  // The transmitter type is not known
        longWaveLaser(2),            // Transmitter uses a long-wave laser
        shortWaveLaser(3),           // Transmitter uses a short-wave laser
        longWaveLaserCostReduced(4), // Transmitter uses a cost reduced
                                        // long-wave laser
        electrical(5),               // Electrical transmitter
        tenGigBaseSr(6),             // 10 Gb Ethernet short range multimode 850
                                        // nm
        tenGigBaseLr(7),             // 10 Gb Ethernet single-mode long reach
                                        // 1310nm
        tenGigBaseEr(8),             // 10 Gb Ethernet single-mode extended reach
                                        // 1550nm
        tenGigBaseLx4(9),            // 10 Gb Ethernet Wide Wave Division
                                        // Multiplexing
        tenGigBaseSw(10),            // 10 Gb Ethernet short range Wide Area
                                        // Network multimode
        tenGigBaseLw(11),            // 10 Gb Ethernet long range Wide Area
                                        // Network single-mode
        tenGigBaseEw(12),            // 10 Gb Ethernet extended range Wide Area
                                        // Network single-mode
        ;
        private final int value;

        private TransmitterType(int value) {
            this.value = value;
        }

        /**
         * Returns the code given to the constructor; valueOf(getValue()) gives back the same
         * constant.
         */
        public int getValue() {
            return value;
        }

        public static TransmitterType valueOf(int value) {
            for (TransmitterType item : values()) {
                if (item.value == value)
                    return item;
            }
            // unknown is code 1, not a fallback. Any code outside 1 to 12, including 0, throws
            // IndexOutOfBoundsException rather than mapping to unknown.
            throw new IndexOutOfBoundsException("Invalid enum value " + value);
        }
    }
