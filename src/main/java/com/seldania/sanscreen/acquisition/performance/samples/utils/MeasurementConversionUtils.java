package com.seldania.sanscreen.acquisition.performance.samples.utils;

import com.soltevo.oci.common.json.PerformanceJsonUtil;
import com.seldania.sanscreen.acquisition.performance.listener.ServerId;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.type.MeasurementType;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrTokenizer;

/**
 * Utilities for converting between {@link Map} of name-value pairs and objects based 
 * on the {@link MeasurementType} abstraction.
 * 
 *
 */
public class MeasurementConversionUtils {

	private static final PerformanceJsonUtil PERFORMANCE_JSON_UTIL = new PerformanceJsonUtil();
	
	// ======================================================================================
	// JSON FORMAT METHODS
	// ======================================================================================
	
	@SuppressWarnings("rawtypes")
	public static <S extends ServerSample> Map<String,String> toJson(long serverTime, ServerSampleSet<S> sampleSet) {
		// Each key is the sample key, plus a tab and the server id when one is present. fromJson's
		// stripId removes this suffix again.
		Map<String,String> jsonServerSamples=new HashMap<String, String>(sampleSet.size());
		Set<MeasurementType> measurementTypes=sampleSet.getSampleMetadata().getMeasurementTypes();
		for (S sample : sampleSet.getSamples()) {
		    ServerId serverId = sample.getServerId();
			String keyString = sample.getKey()+(serverId!=null ? "\t"+serverId.toString() : "");
			jsonServerSamples.put(keyString, toJson(serverTime, serverId, sample, measurementTypes));
			
		}
		return jsonServerSamples;
	}
	
	/**
	 * Builds one JSON object per sample with sampleTime, id and performance values. countersNumber
	 * counts only the values that were actually written.
	 */
	@SuppressWarnings("rawtypes")
	private static <S extends ServerSample> String toJson(long serverTime, ServerId serverId, S sample, Set<MeasurementType> measurementTypes) {
        
	    // A new format is created for each call, so no DecimalFormat instance is shared. Locale.US
	    // gives "." as the decimal point, and with grouping off 12345 prints as "12345.0", not
	    // "12,345.0". Examples: 3 becomes "3.0" and 1/3 becomes "0.33333".
	    DecimalFormat format=(DecimalFormat) DecimalFormat.getInstance(Locale.US);
        format.setMaximumFractionDigits(5);
        format.setMinimumFractionDigits(1);
        format.setGroupingUsed(false);

        StringBuilder buf=new StringBuilder(500);
        buf.append("{ \"sampleTime\": ").append(String.valueOf(serverTime))
        .append(", \"id\": ").append(serverId != null ? "\"" + serverId.toString() + "\"" : "null")
        .append(", \"performance\": { ");
        boolean firstValue=true;
        int countersNumber=0;
        // The set's iteration order decides the key order inside "performance".
        for (MeasurementType type : measurementTypes) {
        	String formattedValue = formatValue(sample.getValue(type), format);
        	// Omitted values are not written as null. When read back, fromJson leaves those
        	// measurements unset on the new sample.
        	if (formattedValue != null) {
	            buf.append(firstValue ? "" : ",")
	            .append("\"").append(type.getName()).append("\":")
	            .append(formattedValue);
	            firstValue=false;
	            ++countersNumber;
        	}
        }
        buf
        .append("  }\n")
        .append(", \"countersNumber\": ").append(countersNumber)
        .append("\n}");

        return buf.toString();
	}
	
	/**
	 * Returns JSON text for one value, or null to leave it out. Negative Double, Float, Long and
	 * Integer values, such as the -1 defaults, are dropped, and so is NaN, since it fails the >=
	 * test. Other types, including BigInteger and Numeric, are written as escaped quoted strings
	 * and keep any negative sign.
	 */
	@SuppressWarnings("unused")
    private static String formatValue(Object value, DecimalFormat format) {
		if (value == null) {
			return null;
		}
        if (value instanceof Double) {
        	double val = (Double) value;
            return val >= 0.0 ? format.format(value) : null;
        } else if (value instanceof Float) {
        	double val = (Float) value;
            return val >= 0.0 ? format.format(value) : null;
        } else if (value instanceof Long) {
        	double val = (Long) value;
            return val >= 0.0 ? format.format(value) : null;
        } else if (value instanceof Integer) {
        	double val = (Integer) value;
            return val >= 0.0 ? format.format(value) : null;
        } else if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? "true" : "false";
        }
   		return "\""+objToEscapedJson(value)+"\"";
	}

    private static String objToEscapedJson(Object obj) {
        return StringEscapeUtils.escapeJson(String.valueOf(obj));
    }
	
	/**
	 * Each entry becomes one sample built from its "performance" object. sampleTime, id and
	 * countersNumber are not read back. The result follows the map's iteration order.
	 */
	public static <S extends ServerSample> List<S> fromJson(Map<String,String> jsonMap, SampleMetadata<S> sampleMetadata) throws Exception {
		List<S> samples=new LinkedList<S>();
		for (Map.Entry<String, String> entry : jsonMap.entrySet()) {
		    @SuppressWarnings("unchecked")
			Map<String, Object> counterNameToValueMap=PERFORMANCE_JSON_UTIL.fromJson(entry.getValue());
		    String key=stripId(entry.getKey());
		    S sample=createServerSample(key, sampleMetadata, (Map<String,Object>) counterNameToValueMap.get("performance"));
		    samples.add(sample);
		}
		return samples;
	}
	
	/**
	 * Cuts at the last tab, so "k\tsrv" becomes "k". A key without a tab is returned unchanged.
	 */
	private static String stripId(final String key) {
        final int index = key.lastIndexOf('\t');
        if (index != -1) {
            return key.substring(0, index);
        } else {
            return key;
        }
    }
	
	/**
	 * JSON values arrive as parsed objects, so each one is turned back into text and passed to its
	 * type's parser. Names with no matching measurement are ignored.
	 */
	@SuppressWarnings("rawtypes")
	private static <S extends ServerSample> S createServerSample(String key, SampleMetadata<S> sampleMetadata, Map<String,Object> counterNameToValueMap) {
		S sample=sampleMetadata.newSample(key);
		for (MeasurementType measurementType : sampleMetadata.getMeasurementTypes()) {
		    Object value = counterNameToValueMap.get(measurementType.getName());
		    if (value != null) {
                sample.setValue(measurementType, measurementType.parseValue(value.toString()));
            }
		}
		return sample;
	}
	
	// ======================================================================================
	// CSV FORMAT METHODS
	// ======================================================================================
	
	/**
	 * Uses first line to parse headers and remember the mapping between each field index 
	 * and its associated {@link MeasurementType}.
	 *  
	 * @param line first line parsed to find headers
	 * @param columnDelimiter character to use when splitting headers
	 * @param sampleMetadata This is the reference {@link SampleMetadata} (not necessarily complete)
	 * used to find headers
	 * @param unknownHeaderNames optional set to which unknown headers are added (may be null)
	 * @return map that associates field index and the corresponding {@link MeasurementType}
	 */
	public static Map<Integer,MeasurementType> parseCsvHeaders(String line, char columnDelimiter, SampleMetadata<?> sampleMetadata, Set<String> unknownHeaderNames) {
        // A trailing delimiter is removed so that it does not yield an extra empty header name.
        if (line.endsWith(Character.toString(columnDelimiter))) {
            line = line.substring(0, line.length()-1);
        }
        String[] headerNames=split(line, columnDelimiter);
        Map<String,MeasurementType> measurementTypesByName=sampleMetadata.getMeasurementTypesByName();
        
        Map<Integer,MeasurementType> indexToMeasurementTypeMap=new HashMap<Integer,MeasurementType>(headerNames.length);
        int firstIndex;
        // Column 0 always holds the sample key. When column 1 is named serverId it is skipped as
        // well. Example: "key,serverId,read,write" maps to {2: read, 3: write}.
        if (headerNames.length >= 2 && "serverId".equals(headerNames[1])) {
            firstIndex=2;
        } else {
            firstIndex=1;
        }
        for (int i = firstIndex; i < headerNames.length; ++i) {
			String headerName=headerNames[i];
			// Indexes are the original column positions, so parseCsvLine can read values directly.
			// Unknown headers are collected only when a set is supplied.
			if (measurementTypesByName.containsKey(headerName)) {
				indexToMeasurementTypeMap.put(i, measurementTypesByName.get(headerName));
			}
			else if (unknownHeaderNames!=null){
				unknownHeaderNames.add(headerName);
			}
        }
    
        return indexToMeasurementTypeMap;
	}

	/**
	 * Parses a line that corresponds to a server sample (using mapping between fields and {@link MeasurementType} as
	 * previously computed by {@link #parseCsvHeaders(String, char, SampleMetadata, Set)}).
	 * 
	 * @param indexToMeasurementTypes mapping between column index and referenced {@link MeasurementType}
	 * @param line line parsed to find values
	 * @param columnDelimiter character to use when splitting values
	 * @param sampleMetadata what is used to create a new instance of {@link ServerSample}
	 * @return the sample corresponding to the resulting {@link ServerSample}.
	 */
	public static <S extends ServerSample> S parseCsvLine(Map<Integer, MeasurementType> indexToMeasurementTypes, String line, char columnDelimiter, SampleMetadata<S> sampleMetadata) {
		// Column 0 is the sample key. Empty fields arrive as null, and the parsers return null for
		// them. A line with fewer columns than the highest mapped index throws
		// ArrayIndexOutOfBoundsException.
		String[] columns=split(line, columnDelimiter);
		S sample=sampleMetadata.newSample(columns[0]);
		for (Map.Entry<Integer,MeasurementType> entry : indexToMeasurementTypes.entrySet()) {
		    MeasurementType measurementType = entry.getValue();
            sample.setValue(measurementType, measurementType.parseValue(columns[entry.getKey()]));
		}
		return sample;
	}

	/**
	 * Empty fields are kept as null so column positions stay aligned with the headers: "a,,c"
	 * gives ["a", null, "c"]. A null or empty line gives an empty array.
	 */
	private static String[] split(String line, char delimiter) {
	    if (StringUtils.isEmpty(line)) {
	        return ArrayUtils.EMPTY_STRING_ARRAY;
	    } else {
    	    StrTokenizer tokenizer=new StrTokenizer(line, delimiter);
            tokenizer.setIgnoreEmptyTokens(false);
            tokenizer.setEmptyTokenAsNull(true);
    	    return tokenizer.getTokenArray();
	    }
	}
}
