package com.seldania.sanscreen.acquisition.datasource.brocade.model;

/**
 * Each constant pairs the raw speed text with its speed in gigabits; the "n" forms map to the same
 * number as the "g" forms.
 */
public enum BrocadePortSpeed {
    ONE_G("1g", 1),
    N_ONE("n1", 1),
    TWO_G("2g", 2),
    N_TWO("n2", 2),
    FOUR_G("4g", 4),
    N_FOUR("n4", 4),
    EIGHT_G("8g", 8),
    N_EIGHT("n8", 8),
    TEN_G("10g", 10),
    N_TEN("n10", 10),
    SIXTEEN_G("16g", 16),
    N_SIXTEEN("n16", 16),
    THIRTY_TWO_G("32g", 32),
    N_THIRTY_TWO("n32", 32),

    /**
     * No numeric speed here, so getSpeedGbps returns null for these two.
     */
    AN("an", null),
    UN("un", null);

    private final String rawSpeed;
    private final Integer speedGbps;

    BrocadePortSpeed(String rawSpeed, Integer speedGbps) {
        this.rawSpeed = rawSpeed;
        this.speedGbps = speedGbps;
    }

    public String getRawSpeed() {
        return rawSpeed;
    }

    public Integer getSpeedGbps() {
        return speedGbps;
    }

    /**
     * Parse port speed
     * @param rawSpeed
     * @return {@link #UN} if passed speed is unrecognized
     */
    public static BrocadePortSpeed parseSpeed(String rawSpeed) {
        for (BrocadePortSpeed bps : values()) {
            if (bps.rawSpeed.equalsIgnoreCase(rawSpeed)) {
                return bps;
            }
        }
        return UN;
    }
}
