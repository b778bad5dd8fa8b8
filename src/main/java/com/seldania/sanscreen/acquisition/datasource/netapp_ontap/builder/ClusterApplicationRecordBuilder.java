/*
 * Fetches one named cluster application record through cluster-application-record-get-iter and
 * parses its record-value into a ClusterApplicationRecord. getRecord runs build, which leaves the
 * record's text in recordValue, then splits that text on commas into key:value pairs. The ID
 * through LAST_CHECKIN constants are the keys looked up in the parsed text, and RECORD_NAME is the
 * query field.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.applicationrecord.ClusterApplicationRecord;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ClusterApplicationRecordBuilder extends ZapiIterBase<ZapiClusterRoot> {
	
	public static final String CLUSTER_APPLICATION_RECORD_GET_ITER = "cluster-application-record-get-iter";    
    public static final String RECORD_NAME = "record-name";  
    // this is the child element of cluster-application-record-info
    
    public static final String ID = "id";
    public static final String URL = "url";
    public static final String VERSION = "version";
    public static final String DATE_ADDED = "dateAdded";
    public static final String PLATFORM = "platform";
    public static final String HOSTFQDN = "hostFQDN";
    public static final String LAST_CHECKIN = "lastCheckin";

    /**
     * Raw comma-separated text of the matched record; it is null until build has run.
     */
    private String recordValue;

	public ClusterApplicationRecordBuilder(ZapiClusterRoot clusterRoot, ZapiClient zapiClient, String name) {
		super(clusterRoot, zapiClient, 
				RequestBuilder.requestBuilder(CLUSTER_APPLICATION_RECORD_GET_ITER)
				.query("cluster-application-record-info", buildQueryMap(name))
				);
	}

	@Override
	void update() {
		// Overwrites rather than appends, so if several records match, only the last value
		// survives.
		recordValue =  getVal("record-value");
	}
	
	 private static Map<String, String> buildQueryMap(String name) {
        Map<String, String> queryMap = new LinkedHashMap<>();
        queryMap.put(RECORD_NAME, name);

        return queryMap;
    }
	 
    public ClusterApplicationRecord getRecord() throws DataSourceErrorException {
        build();
        if(recordValue!=null && !recordValue.isEmpty()) {
	        // Example: "id:7,version:9.1:a" gives id -> 7 and version -> 9.1:a, because only the
	        // first colon splits a pair; a comma inside a value would split it into two elements.
	        String[] recordElements  =  recordValue.split(",");
	        Map<String,String>recordMap = new HashMap<>();
	        for(String element : recordElements) {
	        	// Each element needs a colon; without one, indexOf returns -1 and substring throws
	        	// StringIndexOutOfBoundsException.
	        	int index = element.indexOf(":");
	        	String key = element.substring(0, index);
	        	String value = element.substring(index + 1);
	        	// A repeated key keeps its last value, and a key missing from the text makes the
	        	// matching constructor argument null.
	        	recordMap.put(key, value);
	        }
			return new ClusterApplicationRecord(recordMap.get(ID), recordMap.get(URL), recordMap.get(VERSION),
					recordMap.get(DATE_ADDED), recordMap.get(PLATFORM), recordMap.get(HOSTFQDN),
					recordMap.get(LAST_CHECKIN));
		}
		// Null when no record matched or its value was empty, so callers must check for null.
		return null;
    }
}
