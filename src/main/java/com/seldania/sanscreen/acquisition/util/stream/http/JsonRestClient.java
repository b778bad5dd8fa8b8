/*
 * Adds JSON request and response handling on top of HttpClient. The GET and POST helpers build a
 * request, execute it and pass the result to parseResponse. parseResponse checks the status,
 * parses the body with json-simple, runs the validateJson hook and wraps both objects in a
 * JsonRestResponse. Subclasses customize failure handling through handleResponseError and
 * validateJson, and every failure surfaces as a DataSourceErrorException or its
 * JsonRestResponseException subtype.
 */
package com.seldania.sanscreen.acquisition.util.stream.http;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.log4j.Logger;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class JsonRestClient extends HttpClient {

	private final static Logger logger = Logger.getLogger( HttpClient.class );

	/**
	 * Creates a new JsonRestClient for a specific package and key prefix.
	 * 
	 * @param thePackage The package for which this client will be used.
	 * @param keyPrefix The key prefix passed on to the underlying HTTP client.
	 * @param config Additional configuration
	 */
	protected JsonRestClient(com.seldania.sanscreen.acquisition.framework.datasource.Package thePackage, String keyPrefix,
			HttpConfig config) throws DataSourceErrorException {
		super( thePackage, keyPrefix, config );
	}
	
	public JsonRestResponse executeGetJson(String path) throws DataSourceErrorException {
		return executeGetJson( path, null );
	}
	public JsonRestResponse executeGetJson(String path, Map<String, String> parameters)
			throws DataSourceErrorException {
		return executeJson( createGetRequest( path, parameters ) );
	}
	/**
	 * The JSON text is encoded as UTF-8, and setHeader replaces any Content-Type already present.
	 * Any checked IOException in this block is reported as INTERNAL_ERROR.
	 */
	public JsonRestResponse executePostJson(String path, JSONObject entity) throws DataSourceErrorException {
		try {
			HttpPost request = createPostRequest( path );
	        request.setHeader("Content-Type", "application/json");
	        request.setEntity( new ByteArrayEntity( entity.toJSONString().getBytes("UTF-8") ) );
	        return executeJson( request );
		}
		catch (IOException e) {
	        throw new DataSourceErrorException(
	                DataSourceErrorType.INTERNAL_ERROR,
	                "Unable to encode request to the client",
	                "UTF-8 encoding is not available?!", e);
		}
	}
	public JsonRestResponse executeJson(HttpRequestBase request) throws DataSourceErrorException {
		return parseResponse( request, execute( request ) );
	}
	/**
	 * The steps run in a fixed order: the status check, then parsing, then the validation hook. A
	 * read or parse failure becomes a JsonRestResponseException with no error object and the
	 * original exception as cause.
	 */
	public JsonRestResponse parseResponse(HttpRequestBase request, HttpResponse response) throws JsonRestResponseException {
		validateResponse(request, response);
		try {
			Object json = processJsonResponse(response);
			validateJson(json, response);
			return new JsonRestResponse(response, json);
		}
		catch (IOException e) {
			String message = "Failed to read JSON response body";
			throw new JsonRestResponseException( response, "Failed to read JSON response body", null, e );
		}
		catch (ParseException e) {
	        String message = "Failed to parse JSON response body : " + response.toString();
	        throw new JsonRestResponseException( response, message, null, e );
		}
	}
	
	/**
	 * A bad status leads to a best-effort parse of the error body; any failure is only logged,
	 * leaving jsonObject null. handleResponseError is expected to throw, and if an override
	 * returns normally an INTERNAL_ERROR exception is thrown instead.
	 */
	protected void validateResponse(HttpRequestBase request, HttpResponse response) throws JsonRestResponseException {
		if (isStatusCodeGood( response )) {
			return;
		}
		
        Object jsonObject = null;
		try {
			jsonObject = processJsonResponse(response);
		}
		catch (Exception e) {
			logger.info("Unable to retrieve error message as a JSON response for request " 
					+ request.getURI() + " : " + e.getMessage(), e);
		}

		// Let derived classes add additional logic to throw a more appropriate exception
		handleResponseError(request, response, jsonObject);
		
		// Just to be safe...
		throw new JsonRestResponseException(DataSourceErrorType.INTERNAL_ERROR, response,
				"Response error handler did not throw a properly worded exception");
	}
	
	/**
	 * The default always throws, with a message such as "Request failed with status 404 : /api/x",
	 * attaching whatever error JSON was parsed.
	 */
	protected void handleResponseError(HttpRequestBase request, HttpResponse response,
			Object jsonObject) throws JsonRestResponseException {

		// Throw a generic exception
		String message = String.format( "Request failed with status %d : %s", response.getStatusLine().getStatusCode(), 
				request.getURI() );
		throw new JsonRestResponseException( response, message, jsonObject );
	}

	protected void validateJson(Object json, HttpResponse response) throws JsonRestResponseException {
		// Optional hook for derived class to implement additional validation
	}

	/**
	 * Decodes the entity with the response charset, falling back to UTF-8. Closing the reader also
	 * closes the content stream. The result may be a JSONObject, JSONArray, String, Number,
	 * Boolean or null.
	 */
	protected Object processJsonResponse(HttpResponse response) throws IOException, ParseException {
		Reader reader = null;
		try {
		    reader = new BufferedReader(new InputStreamReader(
		            response.getEntity().getContent(),
		            HttpClient.extractCharset(response, StandardCharsets.UTF_8)));
		    return new JSONParser().parse( reader );
		}
		finally {
			IOUtils.closeQuietly( reader );
		}
	}
}
