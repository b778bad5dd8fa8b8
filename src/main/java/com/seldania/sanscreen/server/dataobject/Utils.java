/*
 * Static helpers that read typed values from a string-to-string parameter map. Each lookup either
 * falls back to a caller-supplied default when the key is absent, or throws
 * IllegalArgumentException with the key and the whole map in the message. The string variants can
 * cut the value to a maximum length through truncateString, and the upper-case variants upper-case
 * whichever value or default is returned. Two further helpers turn an object-id string into a
 * numeric id through OidIdGenerator, using CommonConstant.LONG_NULL_ID as the empty result.
 */
package com.seldania.sanscreen.server.dataobject;

import com.soltevo.oci.common.CommonConstant;
import com.soltevo.oci.platform.common.table.StringCache;
import com.seldania.sanscreen.server.tables.idgenerator.OidIdGenerator;

import java.util.Map;

public class Utils {
    /**
     * Ready-made lengths for the truncateSize and limit parameters of the truncating getters
     * below.
     */
    public static final int VARCHAR_255_LIMIT = 255;
    public static final int VARCHAR_512_LIMIT = 512;

    /**
     * Returns the map value cut to at most truncateSize characters, or null when the key is
     * absent; for example "ABCDEFG" with truncateSize 4 gives "ABCD".
     */
    public static String getStringValue(String parameterName,
                                        Map<String, String> parameters,
                                        int  truncateSize) {
        return truncateString(parameters.get(parameterName), truncateSize);
    }

    /**
     * The value is truncated before the null check, so a present but long value is still cut,
     * while the default is returned as given, without truncation.
     */
    public static String getStringValue(String parameterName,
                                        Map<String, String> parameters,
                                        String defaultParameterValue,
                                        int  truncateSize) {
        String value = getStringValue(parameterName, parameters,truncateSize);
        if (value != null) {
            return value;
        }
        return defaultParameterValue;

    }

    /**
     * This overload does no truncation, so the value comes back at full length.
     */
    public static String getStringValue(String parameterName,
                                        Map<String, String> parameters,
                                        String defaultParameterValue) {
        String parameterValue = parameters.get(parameterName);
        if (parameterValue != null) {
            return parameterValue;
        }
        return defaultParameterValue;
    }

    /**
     * An absent key throws IllegalArgumentException, and the message prints the key and every
     * entry of the map, values included.
     */
    public static String getNonNullStringValue(String parameterName,
                                               Map<String, String> parameters,
                                               int  truncateSize) {
        String parameterValue = getStringValue(parameterName, parameters,truncateSize);
        if (parameterValue == null) {
            throw new IllegalArgumentException("Failed to get value " +parameterName+ " from properties :"+parameters);
        }

        return parameterValue;
    }

    /**
     * Same presence check as the truncating overload, but the value is returned uncut.
     */
    public static String getNonNullStringValue(String parameterName,
                                               Map<String, String> parameters) {
        String parameterValue = parameters.get(parameterName);
        if (parameterValue == null) {
            throw new IllegalArgumentException("Failed to get value " +parameterName+ " from properties :"+parameters);
        }

        return parameterValue;
    }

    /**
     * The value is truncated first and then upper-cased with the default locale; the default is
     * upper-cased but never truncated, and a null default with an absent key yields null.
     */
    public static String getUpperCaseValue(String parameterName,
                                           Map<String, String> parameters,
                                           String defaultValue,
                                           int  limit) {
        String parameterValue = getStringValue(parameterName, parameters,limit);

        if (parameterValue != null) {
            return parameterValue.toUpperCase();
        }
        if (defaultValue == null) {
            return null;
        }
        return defaultValue.toUpperCase();
    }

    public static String getUpperCaseValue(String parameterName,
                                           Map<String, String> parameters,
                                           String defaultParameterValue) {
        String parameterValue = parameters.get(parameterName);
        if (parameterValue != null) {
            return parameterValue.toUpperCase();
        }
        if (defaultParameterValue == null) {
            return null;
        }
        return defaultParameterValue.toUpperCase();
    }

    /**
     * Passing a null default makes an absent key surface as null, which is then turned into the
     * exception.
     */
    public static String getNonNullUpperCaseValue(String parameterName,
                                                  Map<String, String> parameters,
                                                  int  limit) {
        String parameterValue = getUpperCaseValue(parameterName, parameters, null, limit);

        if (parameterValue == null) {
            throw new IllegalArgumentException("Failed to get "+parameterName+" value from properties:"+parameters);
        }

        return parameterValue;
    }

    /**
     * The default applies only when the key is absent; text such as "12a" still reaches
     * Integer.parseInt and throws NumberFormatException.
     */
    public static int getValue(String parameterName,
                               Map<String, String> parameters,
                               int defaultParameterValue) {
        String parameterValue = parameters.get(parameterName);
        if (parameterValue != null) {
            return Integer.parseInt(parameterValue);
        }
        return defaultParameterValue;
    }

    public static int getValue(String parameterName,
                               Map<String, String> parameters) {
        String parameterValue = parameters.get(parameterName);
        if (parameterValue == null) {
            throw new IllegalArgumentException("Failed to get "+parameterName+" value from properties:"+parameters);
        }
        return Integer.parseInt(parameterValue);
    }

    public static long getValueAsLong(String parameterName,
                                      Map<String, String> parameters) {
        String parameterValue = parameters.get(parameterName);
        if (parameterValue == null) {
            throw new IllegalArgumentException("Failed to get "+parameterName+" value from properties:"+parameters);
        }
        return Long.parseLong(parameterValue);
    }

    public static float getValueAsFloat(String parameterName,
                                        Map<String, String> parameters) {
        String parameterValue = parameters.get(parameterName);
        if (parameterValue == null) {
            throw new IllegalArgumentException("Failed to get "+parameterName+" value from properties:"+parameters);
        }
        return Float.parseFloat(parameterValue);
    }

    /**
     * Unlike getValue with a float default, this also falls back when the text parses to NaN or an
     * infinity, so "NaN" or "Infinity" give the default. Unparseable text still throws
     * NumberFormatException.
     */
    public static float getValueAsFloat(String parameterName,
                                        Map<String, String> parameters,
                                        float defaultParameterValue) {
        String parameterValue = parameters.get(parameterName);
        if (parameterValue == null) {
            return defaultParameterValue;
        }
        float value = Float.parseFloat(parameterValue);
        if (Float.isFinite(value)) {
            return value;
        }
        return defaultParameterValue;
    }

    /**
     * Same finite check as the float version; the default may be null, and it is returned
     * unchanged.
     */
    public static Double getValueAsDouble(String parameterName,
            Map<String, String> parameters,
            Double defaultParameterValue) {
        String parameterValue = parameters.get(parameterName);
        if (parameterValue == null) {
            return defaultParameterValue;
        }
        Double value = Double.valueOf(parameterValue);
        if (Double.isFinite(value)) {
            return value;
        }
        return defaultParameterValue;
    }

    public static long getValue(String parameterName,
                                Map<String, String> parameters,
                                long defaultParameterValue) {
        String parameterValue = parameters.get(parameterName);
        if (parameterValue != null) {
            return Long.parseLong(parameterValue);
        }
        return defaultParameterValue;
    }

    public static float getValue(String parameterName,
                                 Map<String, String> parameters,
                                 float defaultParameterValue) {
        String parameterValue = parameters.get(parameterName);
        if (parameterValue != null) {
            return Float.parseFloat(parameterValue);
        }
        return defaultParameterValue;
    }

    /**
     * An absent key gives the default; "0", and "false" or "no" in any case, give false; anything
     * else gives true, including "", "off" and "1". For example "FALSE" gives false and "yes"
     * gives true.
     */
    public static boolean getValue(String parameterName,
                                   Map<String, String> parameters,
                                   boolean defaultParameterValue) {
        String value = parameters.get(parameterName);
        if (value == null) {
            return defaultParameterValue;
        }

        if (value.equals("0")) {
            return false;
        }

        value = value.toLowerCase();

        if (value.equals("false")) {
            return false;
        }

        if (value.equals("no")) {
            return false;
        }
        return true;
    }
    /**
     * A null or empty id gives the LONG_NULL_ID sentinel without consulting the generator; any
     * other id is resolved by OidIdGenerator.getObjId.
     */
    public static Long findOidValue(String objId) {
        if (objId == null || objId.length() == 0) {
            return CommonConstant.LONG_NULL_ID;
        }
        return OidIdGenerator.getObjId(objId);
    }
    /**
     * Throws whenever findOidValue yields the sentinel, which covers empty input as well as a
     * generator result equal to LONG_NULL_ID.
     */
    public static Long getOidValue(String objId) {
        Long id = findOidValue(objId);

        if (CommonConstant.LONG_NULL_ID.equals(id)) {
            throw new IllegalArgumentException("Failed to get OID-id from oid "+ objId);
        }
        return id;
    }

    /**
     * Boolean.valueOf is true only for "true" ignoring case, so "1" or "yes" read as false here,
     * unlike getValue with a boolean default.
     */
    public static boolean getBooleanValue(String propertyName,
                                          Map<String, String> properties) {
        String value = properties.get(propertyName);
        if (value == null) {
            throw new IllegalArgumentException("Failed to get value " +propertyName+ " from properties :"+properties);
        }
        return Boolean.valueOf(value);
    }

    /**
     * Parses the same way as the throwing overload; the default is used only when the key is
     * absent, not for unrecognised text.
     */
    public static boolean getBooleanValue(String propertyName,
                                          Map<String, String> properties,
                                          boolean defaultValue) {
        String value = properties.get(propertyName);
        if (value == null) {
            return defaultValue;
        }

        return Boolean.valueOf(value);
    }

    /**
     * Values no longer than truncateSize are returned as they are. Longer ones are cut to their
     * first truncateSize characters and passed through StringCache.get. A negative truncateSize
     * with a non-null value makes substring throw.
     */
    private static String truncateString(String valueStr, int truncateSize) {
        if ((valueStr != null) && (valueStr.length() > truncateSize)) {
            valueStr = StringCache.get(valueStr.substring(0, truncateSize));
        }

        return valueStr;
    }
}
