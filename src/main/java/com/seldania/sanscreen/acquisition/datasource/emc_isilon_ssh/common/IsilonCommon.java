/*
 * Turns text fields read from the cluster into typed numbers and capacities, and decides which API
 * errors are logged and which are rethrown. The parse helpers never throw on a bad number. Instead
 * they log the problem and return the INVALID_* sentinels below, which later integrity checks
 * compare against to reject a model. convertCapacityString relies on convertCapacityUnitString to
 * map the trailing unit letter before it scales the number.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.common;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.util.Capacity;

import org.apache.log4j.Logger;

public class IsilonCommon {
    private static final Logger logger = Logger.getLogger(IsilonCommon.class);

    /**
     * Placeholder for a text field that was never filled in; the cluster integrity checks reject a
     * name, GUID or version that still equals it.
     */
    public static final String UNKNOWN = "UNKNOWN";
    /**
     * Sentinels returned by the parse helpers when a string is not a number. Callers compare
     * against them, so a field that failed to parse stays distinguishable from one that is simply
     * null.
     */
    public static final Long INVALID_LONG = Long.MIN_VALUE;
    public static final Integer INVALID_INT = Integer.MIN_VALUE;
    public static final Float INVALID_FLOAT = Float.NaN;

    /**
     * Parses a base-10 integer. On a NumberFormatException, which parseInt also raises for a null
     * input, it logs the field name and value and returns INVALID_INT instead of throwing.
     */
    public static Integer getIntegerValue(String valueStr, String field) {
        Integer value;
        try {
            value = Integer.parseInt(valueStr);
        } catch (NumberFormatException ex) {
            value = INVALID_INT;
            logger.error("Failed to parse Integer for field [" + field + "] with value [" + valueStr + "]");
        }

        return value;
    }

    /**
     * Same pattern for long values: a non-numeric or out-of-range string, such as one above
     * Long.MAX_VALUE, is logged and becomes INVALID_LONG.
     */
    public static Long getLongValue(String valueStr, String field) {
        Long value;
        try {
            value = Long.parseLong(valueStr);
        } catch (NumberFormatException ex) {
            value = INVALID_LONG;
            logger.error("Failed to parse Long for field [" + field + "] with value [" + valueStr + "]");
        }

        return value;
    }

    /**
     * Float counterpart. A failed parse gives NaN, which never compares equal with ==, so callers
     * must use isNaN or Float.equals to detect it.
     */
    public static Float getFloatValue(String valueStr, String field) {
        Float value;
        try {
            value = Float.parseFloat(valueStr);
        } catch (NumberFormatException ex) {
            value = INVALID_FLOAT;
            logger.error("Failed to parse Float for field [" + field + "] with value [" + valueStr + "]");
        }

        return value;
    }

    /**
     * Converts a number followed by one unit letter, such as "1.5T", into a Capacity. It returns
     * null for null input, an unrecognised unit or any parsing failure, and an empty Capacity for
     * zero or negative values. For example "0.0G" and "-3T" give an empty capacity, while "0.5G"
     * matches the regex because of its non-zero fractional digit and is parsed.
     */
    public static Capacity convertCapacityString(String capacityString) {
        if (capacityString == null) return null;

        try {
            // Zero or negative values yield an empty capacity
            if((capacityString.startsWith("0") && !capacityString.matches("0\\.\\d*[1-9].*"))
                    || capacityString.startsWith("-"))
                return Capacity.create();

	     	// The last character is taken as the unit and everything before it as the number. A
	     	// string with no unit letter, such as "10", therefore yields the unit "0" and ends in
	     	// the null return below.
	     	String capacityValueString = capacityString.substring(0, capacityString.length()-1);
            String capacityUnitString = capacityString.substring(capacityString.length()-1);

            float capacityValue = Float.parseFloat(capacityValueString);
            Capacity.Unit capacityUnit = convertCapacityUnitString(capacityUnitString);
            
            if (capacityUnit == null) return null;

            // Scale down one unit step to keep precision in the long conversion
            switch(capacityUnit) {
		     	case PB_1024:
		     		capacityValue *= 1024;
		     		capacityUnit = Capacity.Unit.TB_1024;
		     		break;
		     	case TB_1024:
		     		capacityValue *= 1024;
		     		capacityUnit = Capacity.Unit.GB_1024;
		     		break;
		     	case GB_1024:
		     		capacityValue *= 1024;
		     		capacityUnit = Capacity.Unit.MB_1024;
		     		break;
		     	case MB_1024:
		     		capacityValue *= 1024;
		     		capacityUnit = Capacity.Unit.KB_1024;
		     		break;
		     	case KB_1024:
		     		capacityValue *= 1024;
		     		capacityUnit = Capacity.Unit.BYTE;
		     		break;
		     	default:
		     		break;
            }

            // With the one-step scale, "1.5T" becomes 1536 GB_1024 instead of truncating to 1
            // TB_1024. The cast still drops any fraction left after multiplying by 1024: "1.0005K"
            // gives 1024 bytes.
            return Capacity.create((long)capacityValue, capacityUnit);
        }
        catch(Throwable ex) {
            // Catching Throwable means any failure, including a malformed number or a bad
            // substring range, is logged and reported as null rather than reaching the caller.
            logger.error("Failed to parse capacity string [" + capacityString + "]");
            return null;
        }
    }
    
    /**
     * Matching is done on substrings of the exception message. If that wording changes, these
     * not-found errors would propagate like any other DataSourceErrorException.
     */
    public static void handleAPINotFoundException(DataSourceErrorException ex) throws DataSourceErrorException {
        // A missing API (status 404 or failed simulation) is logged instead of rethrown
        if (ex.getMessage().contains("failed with status 404") || ex.getMessage().contains("Failed to simulate")){
            logger.error("Unable to find this API: " + ex.getMessage() +
                    "on the device");
        }
        else {
            throw ex;
        }
    }

    /**
     * Maps the single-letter binary suffixes P, T, G, M and K to their 1024-based units. Matching
     * is case-sensitive, so "g" or any other letter returns null, which convertCapacityString
     * turns into a null capacity.
     */
    public static Capacity.Unit convertCapacityUnitString(String capacityUnitString) {
        if ("P".equals(capacityUnitString)) return Capacity.Unit.PB_1024;
        if ("T".equals(capacityUnitString)) return Capacity.Unit.TB_1024;
	    if ("G".equals(capacityUnitString)) return Capacity.Unit.GB_1024;
	    if ("M".equals(capacityUnitString)) return Capacity.Unit.MB_1024;
        if ("K".equals(capacityUnitString)) return Capacity.Unit.KB_1024;
        else return null;
    }
}
