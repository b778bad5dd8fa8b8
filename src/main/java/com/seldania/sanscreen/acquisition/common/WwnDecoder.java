package com.seldania.sanscreen.acquisition.common;

/**
 * Decodes the parts of a Fibre Channel WWN. The OUI (the IEEE company id) sits after the first
 * two bytes in the IEEE formats (NAA 1 and 2), and right after the NAA nibble in the registered
 * formats (NAA 5 and 6).
 */
public final class WwnDecoder {

    private WwnDecoder() {
    }

    /**
     * @param oui six hexadecimal digits.
     * @return the OUI, or -1 if the text is not six hexadecimal digits.
     */
    public static int parseOui(String oui) {
        if (oui == null || oui.length() != 6) {
            return -1;
        }
        int value = 0;
        for (int i = 0; i < 6; i++) {
            int digit = Character.digit(oui.charAt(i), 16);
            if (digit < 0) {
                return -1;
            }
            value = (value << 4) | digit;
        }
        return value;
    }

    /**
     * @param wwn a WWN, with or without separators between the bytes.
     * @return the OUI of the WWN, or -1 if the WWN has none that can be read.
     */
    public static int extractOui(String wwn) {
        String hex = wwn.replaceAll("[:\\-. ]", "");
        if (hex.length() != 16 && hex.length() != 32) {
            return -1;
        }
        switch (hex.charAt(0)) {
            case '1':
            case '2':
                return parseOui(hex.substring(4, 10));
            case '5':
            case '6':
                return parseOui(hex.substring(1, 7));
            default:
                return -1;
        }
    }
}
