/*
 * Sends a single cluster-application-record-create request through a ZapiClient, with the record
 * name and value as its two arguments. Name and client are fixed at construction. Value starts as
 * null and is sent as whatever setValue last stored, so callers set it before create. create
 * returns true when the call returns normally; a DataSourceErrorException is logged at debug level
 * and becomes false instead of propagating.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.applicationrecord;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder.RequestBuilder;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import org.apache.log4j.Logger;

public class ClusterApplicationRecordCreate {

	private static final Logger logger = Logger.getLogger(ClusterApplicationRecordCreate.class);

	private static final String CLUSTER_APPLICATION_RECORD_CREATE = "cluster-application-record-create";

	public static final String RECORD_NAME = "record-name";
	public static final String RECORD_VALUE = "record-value";

	private String name;
	private String value;
	private ZapiClient client;

	public ClusterApplicationRecordCreate(String name, ZapiClient client) {
		this.name = name;
		this.client = client;
	}

	public boolean create() {
		final RequestBuilder createRequestBuilder = RequestBuilder.requestBuilder(CLUSTER_APPLICATION_RECORD_CREATE);

		createRequestBuilder.addArg(RECORD_NAME, name);
		createRequestBuilder.addArg(RECORD_VALUE, value);
		try {
			// Only whether the call throws matters; the response is not read.
			client.doZapi(createRequestBuilder, null, false);
			return true;
		} catch (DataSourceErrorException de) {
			logger.debug("Failed to call cluster-application-record-create: ", de);
			return false;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
