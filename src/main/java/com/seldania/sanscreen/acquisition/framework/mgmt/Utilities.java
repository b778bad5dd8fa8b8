/*
 * Static helpers for HTTP calls that return JSON. They take the body stream from a response,
 * reject any status other than 200, and parse a stream as JSON, wrapping each failure in
 * FrameworkException.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Utilities {

	public static InputStream extractResponseStream(
			CloseableHttpResponse httpResponse) throws FrameworkException {
		if(httpResponse == null){
			throw new FrameworkException("HttpResponse object is null");
		}
		InputStream is;
		// The returned stream belongs to the response entity, and the caller is responsible for
		// reading and closing it.
		try {
			is = httpResponse.getEntity().getContent();
		} catch (IOException e) {
			throw new FrameworkException("Received exception when extracting input stream from the httpResponse object");
		}
		return is;
	}

	public static void isHttpResponseSuccessful(String uriPart,
			CloseableHttpResponse httpResponse) throws FrameworkException {
		// Only exactly 200 passes, so a 204 throws with "Received status code 204 with reason as
		// No Content when executing the http request for uri /x".
		if (httpResponse.getStatusLine().getStatusCode() != 200) {
			throw new FrameworkException("Received status code "
					+ httpResponse.getStatusLine().getStatusCode()
					+ " with reason as "
					+ httpResponse.getStatusLine().getReasonPhrase()
					+ " when executing the http request for uri " + uriPart);
		}
	}

	public static Object getJsonObject(InputStream inputStream)
			throws FrameworkException {
		// The body is decoded as UTF-8 whatever charset the response declares. The reader is not
		// closed here, so the caller closes the stream.
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream, StandardCharsets.UTF_8));
		
		JSONParser jsonParser = new JSONParser();

		Object object = null;
		try {
			 // json-simple returns a JSONObject, JSONArray, String, Number, Boolean or null
			 // depending on the top-level value, so callers cast the result.
			 object = jsonParser.parse(bufferedReader);
		} catch (IOException | ParseException e) {
			throw new FrameworkException(
					"Exception when extracting /parsing the data from stream. Error "
							+ e.getMessage());
		}
		return object;
	}
}
