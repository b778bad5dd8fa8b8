/*
 * Carries the failed response and any parsed error body alongside the data-source error. The first
 * two constructors always use RETRIEVE_DATA_FROM_DEVICE and pass the message as both message
 * arguments. The third lets the caller choose the type but sets no error object or cause.
 */
package com.seldania.sanscreen.acquisition.util.stream.http;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import org.apache.http.HttpResponse;

public class JsonRestResponseException extends DataSourceErrorException {

	private final HttpResponse response;
	private final Object errorObject;
	
	public JsonRestResponseException(HttpResponse response, String message, Object errorObject) {
		this( response, message, errorObject, null );
	}
	public JsonRestResponseException(HttpResponse response, String message, Object errorObject, Throwable cause) {
		super( DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, message, message, cause );
		this.response = response;
		this.errorObject = errorObject;
	}
	public JsonRestResponseException(DataSourceErrorType type, HttpResponse response, String message) {
		super( type, message, message, null );
		this.response = response;
		this.errorObject = null;
	}
	public HttpResponse getResponse() {
		return response;
	}
	public Object getErrorObject() {
		return errorObject;
	}
	
}
