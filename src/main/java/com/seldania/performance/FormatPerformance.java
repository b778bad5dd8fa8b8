package com.seldania.performance;

import com.soltevo.oci.common.json.JsonUtil;
import com.soltevo.oci.performance.api.PerformanceApiRemote;
import com.soltevo.oci.platform.common.interfaces.session.SessionFactory;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class FormatPerformance {
	/**
	 * Caches "type|key" to server object id. -1 records a lookup that found no object, because
	 * ConcurrentHashMap rejects null values. Entries are never removed here.
	 */
	private static final Map<String, Long> serverIdMap = new ConcurrentHashMap<String, Long>();

	public static String generateFormattedJson(String type, String apiClass, String key, Long sampleTime, String json) throws Exception {
		// apiClass is not part of the cache key, so the same type and key share one id across
		// apiClass values.
		String conversionKey = type + "|" + key;

		Long objectId = serverIdMap.get(conversionKey);

		if (objectId == null) {

			try {
				PerformanceApiRemote performanceRemote = (PerformanceApiRemote) SessionFactory.createSession("java:global/compose/PerformanceApiBean!com.soltevo.oci.performance.api.PerformanceApiRemote");
				objectId = performanceRemote.getIdFromKey(type, apiClass, key);
			} catch(Exception ex)
			{
				// A thrown lookup drops this sample but caches nothing, so the next sample of
				// this key is looked up again.
				ex.printStackTrace();
				return null;
			}
			serverIdMap.put(conversionKey, objectId != null ? objectId : -1L);
		}

		// if objectId is missing or -1, match failed
		if (objectId == null || objectId == -1L) {
			// No matching object, so the sample is dropped and callers get null.
			return null;
		}

		StringBuilder buf = new StringBuilder(1000);

		Map<String, Object> map = (new JsonUtil()).fromJson(json);

		// Locale.US keeps '.' as the decimal separator whatever the default locale. Examples: 3
		// gives "3.0", 0.1234567 gives "0.12346", 1234567 gives "1234567.0".
		DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
		decimalFormat.setMaximumFractionDigits(5);
		decimalFormat.setMinimumFractionDigits(1); // show at least one decimal place to indicate floating point value
		decimalFormat.setGroupingUsed(false); // do not group numbers

		// Shape: { "sampleTime": 100, "objectId": 7, "performance": { "g": 1.0, "iops": { "read":
		// 2.0 } }, "raw": "..." }. A null sampleTime is written as null.
		buf.append("{ ").append("\"sampleTime\": ").append(String.valueOf(sampleTime)).append(", ")
		.append("\"objectId\": ").append(objectId).append(", ")
		.append("\"performance\": { ");

		Map<String, Map<String, Object>> groupedMap = groupMeasurements(map);

		// render global metrics first and if any, append comma
		Map<String, Object> globals = groupedMap.remove(""); // metrics with no prefix are "global"

		if (null != globals) {
			boolean didPrintMetrics = renderMeasurements(buf, decimalFormat, globals);

			if (didPrintMetrics && !groupedMap.isEmpty()) {
				buf.append(", ");
			}
		}

		if (!groupedMap.isEmpty()) {
			// Empty before the first group; afterwards it closes the previous group before the
			// next opens. The last group is closed below.
			String closePrevious = "";

			for (Map.Entry<String, Map<String, Object>> group : groupedMap.entrySet()) {
				String name = group.getKey();

				if (name.isEmpty()) {
					continue;
				}

				globals = group.getValue();
				buf.append(closePrevious).append("\"").append(name).append("\": { ");
				renderMeasurements(buf, decimalFormat, globals);
				closePrevious = " }, ";
			}

			buf.append(" }");
		}

		buf.append(" }"); // close "performance"

		// The input JSON is embedded as a string value, with backslashes, double quotes and line breaks escaped.
		buf.append(", \"raw\": \"")
		.append(escape(json))
		.append("\" }\n");

		return buf.toString();
	}

	/**
	 * Escapes backslashes, double quotes, tabs and line breaks, so the text can stand in a JSON string.
	 */
	private static String escape(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}




	/**
	 * Groups the individual metrics by their type prefix.
	 *
	 * @param fromMap the raw metrics
	 * @return multi-level map of typeName to individual metrics by type
	 */
	private static Map<String, Map<String, Object>> groupMeasurements(Map<String, Object> fromMap) {
		// Groups are kept in a HashMap, so their output order is unspecified. Metrics within a
		// group are in a TreeMap, so they are sorted by name.
		Map<String, Map<String, Object>> hierarchicalMeasurementsMap = new HashMap<String, Map<String, Object>>();

		for (Map.Entry<String, Object> raw : fromMap.entrySet()) {
			// exclude null and -1 values
			Object obj = raw.getValue();
			// Boxed equals is type-sensitive, so each numeric type is listed. Any of these four
			// types holding -1 counts as absent; a Short -1 is kept.
			if (obj == null || Double.valueOf(-1).equals(obj) || Float.valueOf(-1).equals(obj) ||
					Long.valueOf(-1).equals(obj) || Integer.valueOf(-1).equals(obj)) {
				continue;
			}

			String leadingKey = raw.getKey();
			// Splits at the first dot only: "iops.read.avg" gives group "iops" and metric
			// "read.avg"; "total" gives group "" and metric "total".
			String[] namespaceParts = leadingKey.split("\\.", 2);
			String namespacePart0 = (namespaceParts.length == 1) ? "" : namespaceParts[0];
			Map<String, Object> deeperMap = hierarchicalMeasurementsMap.get(namespacePart0);

			if (deeperMap == null) {
				deeperMap = new TreeMap<String, Object>();
				hierarchicalMeasurementsMap.put(namespacePart0, deeperMap);
			}

			deeperMap.put((namespaceParts.length == 1) ? namespaceParts[0] : namespaceParts[1], raw.getValue());
		}
		return hierarchicalMeasurementsMap;
	}

	/**
	 * @param buffer		the buffer to render the measurements to
	 * @param decFmt		desired representation for any contained numeric metrics
	 * @param measurements	the map of metric names to values
	 * @return				true if any metrics were actually rendered
	 */
	private static boolean renderMeasurements(StringBuilder buffer, DecimalFormat decFmt, Map<String, Object> measurements) {
		// render all non-null metrics
		String prepend = "";
		boolean didPrintMetric = false;

		for (Map.Entry<String, Object> entry : measurements.entrySet()) {
			Object value = entry.getValue();

			if (null != value) {
				didPrintMetric = true;
				buffer.append(prepend);
				prepend = ", ";

				String metricKey = entry.getKey();

				//replace the "." with "_"
				buffer.append('\"').append(metricKey.replace('.', '_')).append("\": ");

				// All numbers go through decFmt, so integer types also get a fraction: Long 5 is
				// written as 5.0.
				if (value instanceof Double || value instanceof Float) {
					buffer.append(decFmt.format(value));
				} else if(value instanceof Long) {
					buffer.append(decFmt.format(value));
				} else if(value instanceof Integer) {
					buffer.append(decFmt.format(value));
				} else if (value instanceof Boolean) {
					buffer.append((Boolean) value ? "true" : "false");
				} else
					buffer.append('\"').append(escape(value.toString())).append('"');
			}
		}

		return didPrintMetric;
	}

}
