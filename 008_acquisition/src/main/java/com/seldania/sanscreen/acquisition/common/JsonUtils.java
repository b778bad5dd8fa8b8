package com.seldania.sanscreen.acquisition.common;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JsonUtils {
	
	private static final Logger logger = Logger.getLogger(JsonUtils.class);

	
	private JsonUtils() {
		// Hide constructor
	}
	
	

	public static String getString(JSONObject json, String name) throws DataSourceErrorException {
		// A JSON null and a missing key both reach the exception below.
		String value = getString(json, name, null);
		if (value != null) {
			return value;
		} else {
			String message = "Missing attribute " + name + " on JSON object: " + json.toJSONString();
			throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
		}
	}

	public static String getString(JSONObject json, String name, String defaultValue) {
		Object value = json.get(name);
		// Any value type is accepted through toString, so a number 5 becomes "5".
		return (value != null) ? value.toString() : defaultValue;
	}
	
	public static Boolean toBoolean(Object value, Boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		} else if (value instanceof Boolean) {
			return (Boolean) value;
		} else {
			// Boolean.valueOf is true only for "true" in any case, so "yes" or 1 read as false
			// rather than as missing.
			return Boolean.valueOf(value.toString());
		}
	}

	public static Boolean getBooleanObject(JSONObject json, String name, Boolean defaultValue) {
		return toBoolean(json.get(name), defaultValue);
	}

	/**
	 * @return attribute as a boolean; throws if the attribute is missing
	 */
	public static boolean getBoolean(JSONObject json, String name) throws DataSourceErrorException {
		Boolean value = getBooleanObject(json, name, null);
		if (value != null) {
			return value;
		} else {
			String message = "Missing attribute " + name + " on JSON object: " + json.toJSONString();
			throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
		}
	}
	
	

	public static long getLong(JSONObject json, String name) throws DataSourceErrorException {
		Long value = getLongObject(json, name, null);
		if (value != null) {
			return value;
		} else {
			String message = "Missing attribute " + name + " on JSON object: " + json.toJSONString();
			throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
		}
	}

	public static Long getLongObject(JSONObject json, String name, Long defaultValue) {
		return toLong(json.get(name), defaultValue);
	}
	
	public static Integer getIntObject(JSONObject json, String name, Integer defaultValue) {
		Long value = getLongObject(json, name, null);
		// A value such as 3000000000 fits a long but not an int, so the default is returned.
		return isInt(value) ? (int) (long) value : defaultValue;
	} 
	
	public static int getInt(JSONObject json, String name) throws DataSourceErrorException {
		Long value = getLongObject(json, name, null);
		if (isInt(value)) {
			return (int) (long) value;
		} else {
			// Covers both a missing attribute and one outside int range.
			String message = "Invalid " + name + " on JSON object: " + json.toJSONString();
			throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
		}
	}

	public static int getInt(JSONObject json, String name, int defaultValue) {
		Long value = getLongObject(json, name, null);
		return isInt(value) ? (int) (long) value : defaultValue;
	}
	
	public static boolean isInt(Long value) {
		return ((value != null) && (value >= (long) Integer.MIN_VALUE) && (value <= (long) Integer.MAX_VALUE));
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> List<T> getList(JSONObject json, String name) {
		// A non-array attribute throws ClassCastException here, and an array is returned as the
		// same object. Elements are not checked against T, so a wrong T fails only where an
		// element is used.
		JSONArray array = (JSONArray) json.get(name);
		if (array != null) {
			return (List) array;
		} else {
			return (List) Collections.emptyList();
		}
	}

	public static Long toLong(Object value, Long defaultValue) {
		if (value instanceof Long) {
			return (Long) value;
		} else if (value instanceof Number) {
			// Other numbers are truncated, e.g. a Double 3.7 becomes 3.
			return ((Number) value).longValue();
		} else if (value != null) {
			try {
				// Text such as "42" parses, while "4.2" or "abc" falls back to the default with a
				// debug log.
				return Long.valueOf(value.toString());
			} catch (NumberFormatException e) {
				if (logger.isDebugEnabled()) {
					logger.debug("Failed to parse long value: " + value);
				}
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T get(JSONObject jsonObject, String...keys) {
		Object value = jsonObject;
		// Walks nested objects one key at a time, and with no keys the object itself comes back. A
		// step that lands on a value that is not an object throws ClassCastException.
		for (String key : keys) {
			value = ((JSONObject) value).get(key);
			// Stops at the first missing key, so keys a, b, c give null when b is absent.
			if (value == null) {
				return null;
			}
		}
		return (T) value;
	}

	public static Numeric getStringAsNumeric(JSONObject json, String attr) {
		Numeric value = Numeric.valueOf(getString(json, attr, null));
		return value;
	}

	public static Double toDouble(Object value) {
		return toDouble(value, null);
	}
	
	
	public static Double toDouble(Object value, Double defaultValue) {
		if (value instanceof Double) {
			Double doubleValue = (Double) value;
			// NaN and the infinities count as no value and give the default.
			return Double.isFinite(doubleValue.doubleValue()) ? doubleValue : defaultValue;
		} else if (value instanceof Number) {
			double doubleValue = ((Number) value).doubleValue();
			return Double.isFinite(doubleValue) ? Double.valueOf(doubleValue) : defaultValue;
		} else if (value == null) {
			return defaultValue;
		} else {
			try {
				// Text is parsed as it is; unparseable text logs a warning and gives the default.
				return Double.parseDouble(value.toString());
			} catch (NumberFormatException e) {
				logger.warn("Failed to parse double value: " + value);
				return defaultValue;
			}
		}
	}

	public static Long toLong(Object value) {
		return toLong(value, null);
	}

	public static String toString(Object value) {
		return (value == null) ? null : value.toString();
	}
}
