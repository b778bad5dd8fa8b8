/*
 * Pairs the raw response with its parsed JSON. getJsonObject and getJsonArray only cast the stored
 * value, so calling the one that does not match the body throws ClassCastException.
 */
package com.seldania.sanscreen.acquisition.util.stream.http;

import org.apache.http.HttpResponse;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JsonRestResponse {

	private final HttpResponse httpResponse;
	private final Object responseJson;

	public JsonRestResponse(HttpResponse httpResponse, Object responseJson) {
		this.httpResponse = httpResponse;
		this.responseJson = responseJson;
	}
	
	
	public HttpResponse getHttpResponse() {
		return httpResponse;
	}

	public Object getResponseJson() {
		return responseJson;
	}
	
	public JSONObject getJsonObject() {
		return (JSONObject)responseJson;
	}
	public JSONArray getJsonArray() {
		return (JSONArray)responseJson;
	}

}
