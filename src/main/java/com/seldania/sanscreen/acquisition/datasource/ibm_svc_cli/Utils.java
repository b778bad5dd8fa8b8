/*
 * Static helpers that build node keys and copy volume names, and that turn capacity strings with a
 * unit suffix into byte-based Capacity values.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli;

import com.seldania.util.Capacity;
import com.seldania.util.Capacity.Unit;

public final class Utils {
    private final static long KB_1024 = 1024L;
    private final static long MB_1024 = 1024L * 1024L;
    private final static long GB_1024 = 1024L * 1024L * 1024L;
    private final static long TB_1024 = 1024L * 1024L * 1024L * 1024L;

    /**
     * For example, storage key "ST1" and node "2" give "ST1-2".
     */
    public static String getStorageNodeKey(final String storageKey, final String nodeId) {
        return storageKey + "-" + nodeId;
    }

    /**
     * Returns null for null or blank input. If the suffix maps to GB_1024, "1.5" times 1073741824
     * gives 1610612736 bytes; casting to long drops any fraction.
     */
    public static Capacity getCapacityInByte(final String capacityString) {
        if (capacityString == null || capacityString.trim().isEmpty()) { return null; }

        final Unit unit = getCapacityUnit(capacityString, Unit.BYTE);
        final double capacity = getCapacityValue(capacityString);

        double value = capacity;
        // Units other than these four leave the number unscaled, which treats it as bytes.
        if (unit == Unit.TB_1024) {
            value = capacity * TB_1024;
        } else if (unit == Unit.GB_1024) {
            value = capacity * GB_1024;
        } else if (unit == Unit.MB_1024) {
            value = capacity * MB_1024;
        } else if (unit == Unit.KB_1024) {
            value = capacity * KB_1024;
        }

        return Capacity.create((long)value, Unit.BYTE);
    }

    private static double getCapacityValue(final String capacityString) {
        // Scans back to the last digit and parses everything before it, so "512.00" plus any
        // suffix parses as 512.0; with no digit the substring is empty and parseDouble throws
        // NumberFormatException.
        int index = capacityString.length() - 1;
        while (index >= 0) {
            final char c = capacityString.charAt(index);
            if (Character.isDigit(c)) { break; }
            index--;
        }

        return Double.parseDouble(capacityString.substring(0, index + 1));
    }

    private static Unit getCapacityUnit(final String capacityString, final Unit defaultUnit) {
        // The first non-BYTE unit in enum order whose abbreviation ends the string wins; BYTE is
        // checked only afterwards.
        for (final Unit unitValue : Unit.values()) {
            if (Unit.BYTE.equals(unitValue)) { continue; }

            if (capacityString.endsWith(unitValue.getAbbreviation())) {
                return unitValue;
            }
        }

        if (capacityString.endsWith(Unit.BYTE.getAbbreviation())) { return Unit.BYTE; }

        return defaultUnit;
    }

    /**
     * For example, disk "vd1" with copy id "0" gives "vd1_copy0".
     */
    public static String getVolumeName(String diskName, String CopyId){
        return  diskName + "_copy" + CopyId;
    }

}
