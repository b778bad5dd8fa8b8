package com.seldania.performance;

import com.soltevo.oci.common.json.PerformanceJsonUtil;
import com.soltevo.oci.platform.common.interfaces.data.performance.RawSample;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MeasurementsJsonConverter {
    private static final PerformanceJsonUtil JSON_UTIL = new PerformanceJsonUtil();
    /**
     * Convert to a formatted json string.
     *
     * @param apiClass
     * 		required
     * @param key
     * 		required
     * @param m
     * 		required
     *
     * @return
     * 		Non-null if successfully transformed
     *
     */
    public static String toJson(String type, String apiClass, String key, Long sampletime, MeasurementsModel m) {
    	Map<String, Object> map = m.getMap();

        return toPerformanceJson(type, apiClass, key, sampletime,  map);
    }

    /**
     * Convert to a standard format json string.
     *
     * @param m
     * 		required
     */
    public static String toJson(MeasurementsModel m) {
        Map<String, Object> map = m.getMap();
        return JSON_UTIL.toJson(map);
    }

    /**
     * Used for conversion of raw label-less map data into formatted JSON string.
     */
    public static String toPerformanceJson(String type, String apiClass, String key, Long sampleTime, Map<String, Object> map) {
        String rawJson =  JSON_UTIL.toJson(map);
        try {
        	// Any failure returns null, the same as an unmatched key, so callers cannot tell the
        	// two apart.
        	return FormatPerformance.generateFormattedJson(type, apiClass, key, sampleTime, rawJson);
		} catch (Exception e) {
			return null;
		}
    }

    /**
     * Fill the fields of the <code>MeasurementsModel</code> with the values in the json string.
     *
     * @param szJson
     * 		required
     * @param m
     * 		required
     * @throws Exception
     * 		Json transformation exception.
     */
    public static void fromJson(String szJson, MeasurementsModel m) throws Exception {
        Map map = JSON_UTIL.fromJson(szJson);
        // A null or empty parse leaves the model's existing map unchanged.
        if (map != null && map.size() > 0) {
            m.setMap(map);
        }
    }

    /**
     * Create and fill the fields of the specified <code>MeasurementsModel</code> with the values in the json string.
     *
     * @param klazz
     * 		required
     * @param szJson
     * 		required
     *
     * @throws Exception
     * 		Json transformation exception.
     */
    public static MeasurementsModel fromJson(Class klazz, String szJson) throws Exception {
    	Map map = JSON_UTIL.fromJson(szJson);
        if (map != null && !map.isEmpty()) {
        	// klazz must be a MeasurementsModel type with an accessible no-arg constructor, or
        	// this throws.
        	MeasurementsModel m = (MeasurementsModel)klazz.newInstance();
            m.setMap(map);
            return m;
        } else {
            return null;
        }
    }

    public static boolean isValidJson(String json) {
    	if (json == null) {
    		return false;
    	}
    	
    	Map map = null;
    	
    	try {
    		map = JSON_UTIL.fromJson(json);   		
    	}
    	catch(Exception e) {
    		return false;
    	}
    	
    	// An empty map is also rejected, at the end.
    	if (map == null) {
    		return false;
    	}
    	
    	// only the first value is checked
    	Iterator itr = map.values().iterator();
    	if (itr.hasNext()) {
    		Object collRes = itr.next();
    		if (collRes instanceof Number || collRes instanceof Boolean){
    			return true;
    		}
    		Object collRes2 = null;
    		try {
    			// A null first value makes toString throw here and below; both failures are
    			// swallowed.
    			collRes2 = Double.valueOf(collRes.toString());
    		}
        	catch(Exception e) {}
    		
    		// Only a string reading true or false, in any case, is taken as a boolean.
    		if (collRes2 == null) {
    			try {
    				String s = collRes.toString();
    				if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
    					collRes2 = Boolean.valueOf(s);
    				}
    			}
            	catch(Exception e) {}
    		}
    		if (collRes2 == null) {
    			return false;
    		}
    		return true;
    	}
    	
    	return false;
    }

    public static Map<String, String> toJsonMap(String type, String apiClass, Long sampletime, String sampleKey, MeasurementsModel sample) {
        Map<String, String> map = new HashMap<String, String>(1);
        // Stores the standard-format JSON, not the formatted form; the type, apiClass and
        // sampletime arguments are not used.
        map.put(sampleKey, toJson(sample));
        return map;
    }
    
    public static Map<String, String> toJsonMap(String type, String apiClass, Long sampletime, RawSample<? extends MeasurementsModel> sample) {
        Map<String, String> map = new HashMap<String, String>(1);
        map.put(sample.getKey(), toJson((MeasurementsModel) sample.getCounters()));
        return map;
    }

    public static <M extends MeasurementsModel> Map<String, String> toJsonMap(String type, String apiClass, Long sampletime, Collection<RawSample<M>> samples) {
        Map<String, String> map = new HashMap<String, String>(samples.size());
        for (RawSample<? extends MeasurementsModel> sample : samples) {
            // Samples sharing a key overwrite each other, so the last one iterated wins.
            map.put(sample.getKey(), toJson((MeasurementsModel) sample.getCounters()));
        }
        return map;
    }    
}
