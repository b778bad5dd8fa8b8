package com.seldania.sanscreen.acquisition.common;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Utility methods for {@link JSONObject} and {@link JSONArray}.
 * 
 */
public class JsonUtils {
	private static final Logger logger = Logger.getLogger(JsonUtils.class);
	/**
	 * Shared instance. Jackson's ObjectMapper can be used from many threads at once as long as its
	 * configuration is not changed after first use.
	 */
	public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
	
	private JsonUtils() {
		// Prevent instantiation
	}

	/**
	 * Calls {@link Object#toString()} on the value of the attribute with
	 * the given name. If the attribute is absent or {@code null}, an
	 * exception is thrown.
	 * 
	 * @param json
	 *            the JSON object
	 * @param name
	 *            the attribute name
	 * @return the attribute value
	 * @throws DataSourceErrorException
	 *             if the attribute is missing or {@code null}
	 */
	public static String getString(JSONObject json, String name) throws DataSourceErrorException {
		// A JSON null and a missing key both reach this point as null, so both give the same
		// "Missing attribute" error. The whole object is put in the message, so large objects give
		// long messages.
		String val = getString(json, name, null);
		if (val != null) {
			return val;
		}
		String message = "Missing attribute " + name + " on JSON object: "
				+ json.toJSONString();
		throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
				message, message);
	}

	/**
	 * Calls {@link Object#toString()} on the value of the attribute with
	 * the given name. If the attribute is absent or {@code null}, return
	 * the specified defaultValue.
	 * 
	 * @param json
	 *            the JSON object
	 * @param name
	 *            the attribute name
	 * @param defaultValue
	 *            if the attribute is absent or {@code null}, return the
	 *            specified defaultValue.
	 * @return the attribute value or {@code defaultValue} if absent/null
	 */
	public static String getString(JSONObject json, String name, String defaultValue) {
		// json.get returns null for both an absent key and an explicit JSON null, so the two cases
		// cannot be told apart here. Any non-null value is turned into text, so the number 42
		// comes back as "42".
		Object obj = json.get(name);
		if (obj != null) {
			return obj.toString();
		}
		return defaultValue;
	}

	/**
	 * Converts an object to a boolean
	 * 
	 * @param value
	 *            the object
	 * @param defaultValue
	 *            used if the value is null
	 * @return the Boolean value of the atribute or {@code defaultValue} if the
	 *         attribute is not set
	 */
	public static Boolean toBoolean(Object value, Boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		}

		if (value instanceof Boolean) {
			return (Boolean) value;
		}

		// Only a string equal to "true", ignoring case, gives true. Any other non-null value, such
		// as "yes", "1" or the number 1, gives false and never the default.
		return Boolean.valueOf(value.toString());
	}

	/**
	 * Retrieves a {@link Boolean} attribute.
	 * 
	 * @param json
	 *            the JSON object
	 * @param name
	 *            the attribute name
	 * @param defaultValue
	 *            used when the value is null
	 * @return the value of the attribute
	 */
	public static Boolean getBooleanObject(JSONObject json, String name, Boolean defaultValue) {
		return toBoolean(json.get(name), defaultValue);
	}

	/**
	 * Retrieves a {@code boolean} attribute. An exception is thrown if the
	 * attribute is absent.
	 * 
	 * @param json
	 *            the {@link JSONObject}
	 * @param name
	 *            the attribute name
	 * @return the value of the attribute
	 * @throws DataSourceErrorException
	 *             if the attribute is absent
	 */
	public static boolean getBoolean(JSONObject json, String name) throws DataSourceErrorException {
		// Throws only when the value is absent or null. A value such as "no" returns false rather
		// than failing.
		Boolean val = getBooleanObject(json, name, null);
		if (val != null) {
			return val.booleanValue();
		}
		String message = "Missing attribute " + name + " on JSON object: "
				+ json.toJSONString();
		throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
				message, message);
	}

	/**
	 * Retrieves a {@code long} attribute.
	 * 
	 * @param json
	 *            the {@link JSONObject}
	 * @param name
	 *            the attribute name
	 * @return the value of the attribute
	 * @throws DataSourceErrorException
	 *             if the attribute is absent
	 */
	public static long getLong(JSONObject json, String name) throws DataSourceErrorException {
		// A value that is present but cannot be parsed also comes back as null from getLongObject,
		// so it too is reported as "Missing attribute".
		Long val = getLongObject(json, name, null);
		if (val != null) {
			return val.longValue();
		}
		String message = "Missing attribute " + name + " on JSON object: "
				+ json.toJSONString();
		throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
				message, message);
	}

	/**
	 * Attempts to parse the attribute as a {@link Long}
	 * 
	 * @param json
	 *            the {@link JSONObject}
	 * @param name
	 *            the attribute name
	 * @param defaultValue
	 *            the default value to return if the attribute cannot be parsed
	 *            as a long
	 * @return the attribute value or {@code defaultValue} if the attribute is
	 *         {@code null}, or cannot be parsed as a long
	 */
	public static Long getLongObject(JSONObject json, String name, Long defaultValue) {
		return toLong(json.get(name), defaultValue);
	}

	/**
	 * Attempts to parse the attribute as an {@link Integer}
	 * 
	 * @param json
	 *            the {@link JSONObject}
	 * @param name
	 *            the attribute name
	 * @param defaultValue
	 *            the default value to return if the attribute cannot be parsed
	 *            as an {@link Integer}
	 * @return the attribute value or {@code defaultValue} if the attribute is
	 *         {@code null}, or cannot be parsed as an {@link Integer}
	 */
	public static Integer getIntObject(JSONObject json, String name, Integer defaultValue) {
		// Values outside the int range give the default instead of being truncated, so 3000000000
		// returns defaultValue.
		Long l = getLongObject(json, name, null);

		return (isInt(l)) ? Integer.valueOf(l.intValue()) : defaultValue;
	}

	/**
	 * Retrieves an {@code int} attribute.
	 * 
	 * @param json
	 *            the {@link JSONObject}
	 * @param name
	 *            the attribute name
	 * @return the value of the attribute
	 * @throws DataSourceErrorException
	 *             if the attribute is missing or not an integer
	 */
	public static int getInt(JSONObject json, String name) throws DataSourceErrorException {
		// Absent, unparseable and out-of-range values all end up in the same "Invalid" error.
		Long l = getLongObject(json, name, null);

		if (isInt(l)) {
			return l.intValue();
		}
		String message = "Invalid " + name + " on JSON object: " + json.toJSONString();
		throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
				message, message);
	}

	/**
	 * Attempts to parse the attribute as an {@link Integer}
	 * 
	 * @param json
	 *            the {@link JSONObject}
	 * @param name
	 *            the attribute name
	 * @param defaultValue
	 *            the default value to return if the attribute cannot be parsed
	 *            as an {@link Integer}
	 * @return the attribute value or {@code defaultValue} if the attribute is
	 *         {@code null}, or cannot be parsed as an {@link Integer}
	 */
	public static int getInt(JSONObject json, String name, int defaultValue) {
		Long l = getLongObject(json, name, null);

		return (isInt(l)) ? l.intValue() : defaultValue;
	}

	/**
	 * Determines whether the long value is an int
	 * 
	 * @param l
	 *            the long value
	 * @return {@code true} iff the value can be represented by an int
	 */
	public static boolean isInt(Long l) {
		// A null value counts as not an int, so callers can pass the raw result of getLongObject
		// straight in.
		return (l != null) && (l.longValue() >= Integer.MIN_VALUE)
				&& (l.longValue() <= Integer.MAX_VALUE);
	}

	/**
	 * Retrieves an array.
	 * 
	 * @param json
	 *            the {@link JSONObject}
	 * @param name
	 *            the attribute name
	 * @return the value of the array or an empty list if the attribute is
	 *         missing
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getList(JSONObject json, String name) {
		// If the attribute is not an array, this cast throws ClassCastException. The element type
		// T is not checked. A present array is returned as is, so changing the list changes the
		// JSON object. The empty list for a missing key is immutable.
		JSONArray array = (JSONArray) json.get(name);
		return array != null ? array : Collections.emptyList();
	}
	
	/**
	 * Converts an object to a {@code Long}.
	 * 
	 * @param value
	 *            the object
	 * @param defaultValue
	 *            the default value to return if the attribute cannot be
	 *            converted to a {@link Long}
	 * @return the converted value or {@code defaultValue} if value cannot be
	 *         converted
	 */
	public static Long toLong(Object value, Long defaultValue) {
		// Check order matters. Long is returned without conversion. Other Numbers are truncated by
		// longValue, so 2.9 gives 2 and Double NaN gives 0. Everything else goes through
		// Long.valueOf, which rejects "2.5" and " 7", and those return defaultValue.
		if (value instanceof Long) {
			return (Long) value;
		}
		
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		
		if (value != null) {
			try {
				return Long.valueOf(value.toString());
			} catch (NumberFormatException e) {
				// The guard avoids building the message string when debug logging is off.
				if (logger.isDebugEnabled()) {
					logger.debug("Failed to parse long value: " + value);
				}
			}
		}

		return defaultValue;
	}

	/**
	 * Retrieves the value of a descendant attribute, indicated by the keys.
	 * 
	 * @param keys
	 *            the keys forming the "path" in order from ascendant to
	 *            descendant.
	 * @return the value of the descendant as an object, {@code null} if at least
	 *         one of the keys does not exist
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(JSONObject jsonObject, String... keys) {
		// With no keys, jsonObject itself is returned. If any intermediate value is not a
		// JSONObject, the cast throws ClassCastException instead of returning null. The final cast
		// to T is unchecked, so a type mismatch only shows up in the caller.
		Object obj = jsonObject;

		for (String key : keys) {
			obj = ((JSONObject) obj).get(key);

			if (obj == null) {
				return null;
			}
		}
		return (T) obj;
	}
	
	/**
	 * Converts a strings value to a {@link Numeric}.
	 * @param json the values JSON object
	 * @param name the values name
	 * @return the converted value
	 */
	public static Numeric getStringAsNumeric(JSONObject json, String name) {
		// A missing or null attribute is passed to Numeric.valueOf as null.
		return Numeric.valueOf(getString(json, name, null));
	}
	
	/**
	 * Converts the specified object into {@code Double} data type
	 * @param object the object
	 * @return the converted object or {@code null} if it cannot be converted
	 */
	public static Double toDouble(Object object) {
		return toDouble(object, null);
	}

	/**
	 * Converts the specified object into {@code Double} data type
	 * @param object the object
	 * @param defaultValue the default object to return when the {@code object}
	 * cannot be converted
	 * @return the converted object or {@code defaultValue} if it cannot be converted
	 */
	public static Double toDouble(Object object, Double defaultValue) {
		// NaN and infinite values give defaultValue, both here and in the Number branch. A
		// BigDecimal too large for a double becomes Infinity there and also gives the default.
		if (object instanceof Double) {
			Double doubleValue = (Double)object;
			if (Double.isFinite(doubleValue.doubleValue())) {
				return doubleValue;
			}
			return defaultValue;
		}
		 
		if (object instanceof Number) {
			double dValue = ((Number)object).doubleValue();
			return Double.isFinite(dValue) ? Double.valueOf(dValue) : defaultValue;
		}

		if (object == null) {
			return defaultValue;
		}
		
		try {
			// Double.parseDouble ignores leading and trailing whitespace, so " 2.5" parses here
			// even though toLong rejects " 7".
			return Double.parseDouble(object.toString());
		} catch (NumberFormatException e) {
			// Parse failures are logged at warn level, unlike toLong, which logs them only at
			// debug level.
			logger.warn("Failed to parse double value: " + object);
			return defaultValue;
		}
	}

	/**
	 * Converts the specified object into {@link Long} object
	 * @param object the object
	 * @return the converted object or {@code null} if it cannot be converted
	 */
	public static Long toLong(Object object) {
		return toLong(object, null);
	}

	/**
	 * Gets the string representation of the specified object.
	 * @param object the object
	 * @return the string representation, {@code null} if {@code object} is
	 *         {@code null}
	 */
	public static String toString(Object object) {
		return (object == null) ? null : object.toString();
	}
}
