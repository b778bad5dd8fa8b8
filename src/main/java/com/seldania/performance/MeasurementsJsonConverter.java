/*
 * Converts measurement models to and from JSON through one shared PerformanceJsonUtil, working on
 * each model's map of values. The toJsonMap overloads serialize one or many samples into a map
 * from sample key to JSON text. isValidJson checks whether text parses to a map whose first value
 * reads as a number or a boolean.
 */
package com.seldania.performance;

import com.soltevo.oci.common.json.PerformanceJsonUtil;
import com.soltevo.oci.platform.common.interfaces.data.performance.RawSample;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MeasurementsJsonConverter {
	private static final PerformanceJsonUtil JSON_UTIL = new PerformanceJsonUtil();
	
	public static String toJson(MeasurementsModel m) {
		Map<String, Object> map = m.getMap();
		return JSON_UTIL.toJson(map);
	}
	
	/**
	 * Leaves m unchanged when the JSON yields a null or empty map, so existing values survive an
	 * empty document.
	 */
	public static void fromJson(String szJson, MeasurementsModel m) throws Exception {
		Map map = JSON_UTIL.fromJson(szJson);
		if( map!=null && map.size()>0 ) {
			m.setMap(map);
		}
	}
	
	public static MeasurementsModel fromJson(Class klazz, String szJson) throws Exception {
		Map map = JSON_UTIL.fromJson(szJson);
		if( map==null || map.isEmpty()) {
			return null;
		}
		
		// Reflective creation needs an accessible no-argument constructor, and the cast fails if
		// klazz is not a MeasurementsModel type.
		MeasurementsModel m = (MeasurementsModel) klazz.newInstance();
		m.setMap(map);
		return m;
	}
	
	public static boolean isValidJson(String json) {
		if( json==null ) {
			return false;
		}
		
		Map map = null;
		
		try {
			map = JSON_UTIL.fromJson(json);
		} catch (Exception e) {
			return false;
		}
		
		if( map==null ) {
			return false;
		}
		
		// Only the first value is inspected: {"a":"12.5"} passes via Double.valueOf, {"a":"TRUE"}
		// passes as a boolean word, {"a":"yes"} fails, and an empty map falls through to false.
		Iterator iterator = map.values().iterator();
		if( iterator.hasNext() ) {
			Object value = iterator.next();

			if( value instanceof Number || value instanceof Boolean ) {
				return true;
			}
			
			Object parsed = null;
			// A null value makes toString throw, and both catches swallow that, so the result is
			// false.
			try { parsed = Double.valueOf(value.toString());  } catch (Exception e) {}
			
			if( parsed==null ) {
				try { String s = value.toString(); if( "true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s) ) { parsed = Boolean.valueOf(s); } } catch (Exception e) {}
			}
			
			if( parsed==null ) {
				return false;
			}
			
			return true;
		}
		
		return false;
	}
	
	public static Map<String, String> toJsonMap(String type, String parentKey, Long sampletime, String sampleKey, MeasurementsModel sample) {
		Map<String, String> map = new HashMap<String, String>(1);
		map.put(sampleKey, toJson(sample));
		return map;
	}
	
	public static Map<String, String> toJsonMap(String type, String parentKey, Long sampletime, RawSample<? extends MeasurementsModel> sample) {
		Map<String, String> map = new HashMap<String, String>(1);
		map.put(sample.getKey(), toJson(sample.getCounters()));
		return map;
	}
	
	public static <M extends MeasurementsModel> Map<String, String> toJsonMap(String type, String parentKey, Long sampletime, Collection<RawSample<M>> samples) {
		Map<String, String> map = new HashMap<String, String>(samples.size());
		
		for(RawSample<? extends MeasurementsModel> sample: samples) {
			map.put(sample.getKey(), toJson(sample.getCounters()));
		}
		
		return map;
	}
}
