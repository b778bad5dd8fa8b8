package com.seldania.sanscreen.acquisition.datasource.cisco.model;

public enum StatusLedColor {

    unknown (1),
    white (2),
    red (3),
    green (4),
    yellow (5),
    amber (6),
    blue (7),
    ;

    @SuppressWarnings("unused")
    final int numericValue;

    private StatusLedColor(int numericValue) {
        this.numericValue = numericValue;
    }

    /**
     * Get the numeric value.
     *
     * @return the numeric value of this color
     */
    public int getNumericValue() {
        return numericValue;
    }

    /**
     * Get StatusLedColor from the corresponding numeric string.
     *
     * @param cdDisplayColorNumericString
     *            the display color numeric string
     * @return StatusLedColor
     */
    public static StatusLedColor fromNumeric(String cdDisplayColorNumericString) {

        // Integer.parseInt throws NumberFormatException for null, empty, space-padded or
        // non-numeric input, so the caller has to handle it.
        int displayColorInteger = Integer.parseInt(cdDisplayColorNumericString);

        for (StatusLedColor color : StatusLedColor.values()) {
            if (color.getNumericValue() == displayColorInteger) {
                return color;
            }
        }

        // A well-formed number outside 1 to 7, such as "0", returns null rather than throwing.
        return null;
    }
}
