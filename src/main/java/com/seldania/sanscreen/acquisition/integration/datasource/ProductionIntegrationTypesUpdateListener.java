/*
 * Tells the server which integration types this agent supports, with an HTTP PUT to a URL keyed by
 * the agent token. updateIntegrationTypes retries postIntegrationTypes, once by default, and wraps
 * the last failure in a FrameworkException. The body is a JSON object holding a description built
 * from the configuration and an "integrations" array of the type names. Any status other than 200
 * becomes a FrameworkException that carries the status, the reason and any server "errorMessage".
 * The configuration supplies the token, the names and the log prefix.
 */
package com.seldania.sanscreen.acquisition.integration.datasource;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.Utilities;
import com.seldania.sanscreen.acquisition.integration.datasource.config.IntegrationConfiguration;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Standard implementation of an integration update listener that reports the
 * set of supported integration types to the server.
 */
public class ProductionIntegrationTypesUpdateListener implements IntegrationTypesUpdateListener {

	private static final Logger logger = Logger.getLogger(ProductionIntegrationTypesUpdateListener.class);

	private static final int BIG_BUFFER_SIZE = 64 * 1024;

	private final IntegrationConfiguration configuration;

	public ProductionIntegrationTypesUpdateListener(IntegrationConfiguration configuration) {
		this.configuration = configuration;
	}
	@Override
	public void updateIntegrationTypes(Set<String> integrationTypes) throws FrameworkException {
		// Passes 1, which allows up to two attempts.
		updateIntegrationTypes(integrationTypes, 1);
	}

	public void updateIntegrationTypes(Set<String> integrationTypes,
			int maxRetries) throws FrameworkException {
		// numRetries counts attempts and is checked after each failure. With maxRetries 1, the
		// second failure gives 2 > 1 and throws, while the first only logs a warning and retries.
		Exception lastException;
		int numRetries = 0;
		do {
			try {
				postIntegrationTypes(integrationTypes);
				return;
			} catch (Exception ex) {
				lastException = ex;
			} finally {
				numRetries++;
			}

			if (numRetries > maxRetries) {
				throw new FrameworkException(
						"Cannot update integration types (" + lastException.getMessage() + ")", lastException);
			}

			logger.warn(configuration.getDataSourceName() + " - Failed to update integration types to server: "
					+ lastException.getMessage() + ", retrying...");

		} while (true);
	}

	public void postIntegrationTypes(Set<String> integrationTypes)
			throws FrameworkException {
		long startTime = System.currentTimeMillis();
		CloseableHttpResponse closeableHttpResponse = null;
		InputStream stream;

		try {

			String integrationAgentToken = configuration.getIntegrationAgentToken();
			// The token appears both in the URL path and in the X-OCI-Integration entry.
			String uriPart = String.format("/rest/v1/integrationAgents/%s", integrationAgentToken);

			Map<String, String> params = new HashMap<>();
			params.put("X-OCI-Integration", integrationAgentToken);
			params.put("Content-type", "application/json");
			JSONObject integrationTypesJson = getIntegrationTypesJson(integrationTypes);
			// Wrap the JSON in an Stream
			stream = new ByteArrayInputStream(integrationTypesJson.toJSONString().getBytes());

			closeableHttpResponse = ServiceManager.getInstance().getCommunicationManager()
					.executeHttpPut(uriPart, params, stream, true);

			int responseCode = closeableHttpResponse.getStatusLine().getStatusCode();
			// Only exactly 200 counts as success; for example, a 204 reply is treated as a
			// failure.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				String detailErrorMessage = "";

				InputStream errorStream = Utilities.extractResponseStream(closeableHttpResponse);

				if (errorStream != null) {
					try {
						// The error body is read as a JSON object. When it holds an errorMessage,
						// the result reads, for example, "Failed to update reported integration
						// types (400: Bad Request - invalid)".
						Object errorMessageObj = ((JSONObject) Utilities.getJsonObject(errorStream)).get("errorMessage");
						if (errorMessageObj != null) {
							detailErrorMessage = " - " + errorMessageObj;
						}
					} finally {
						// The error stream is closed even if reading the JSON throws.
						IOUtils.closeQuietly(errorStream);
					}
				}

				String responseReason = closeableHttpResponse.getStatusLine().getReasonPhrase();
				String errorMessage = String.format("Failed to update reported integration types (%d: %s%s)",
						responseCode, responseReason, detailErrorMessage);
				throw new FrameworkException(errorMessage);
			}

			long finishTime = System.currentTimeMillis();
			long reportTime = finishTime - startTime;

			logger.info(
					getLogPrefix() + " - Finished updating reported integration types to server ("
							+ reportTime + " msecs)");
		} catch (FrameworkException ex) {
			// Only FrameworkException is rewrapped here, with a prefixed message and no cause
			// attached. Runtime exceptions pass through unchanged to the retry loop.
			throw new FrameworkException("Failed to update reported integration types. Error message is :" +ex.getMessage());
		} finally {
			// Runs on both paths; the response is null if executeHttpPut threw.
			IOUtils.closeQuietly(closeableHttpResponse);
		}
	}

	@SuppressWarnings("unchecked")
	private JSONObject getIntegrationTypesJson(Set<String> integrationTypes) {
		JSONObject requestJson = new JSONObject();
		requestJson.put("description", getIntegrationAgentDescription());

		JSONArray integrations = new JSONArray();
		requestJson.put("integrations", integrations);

		// The array order follows the iteration order of the given Set.
		integrations.addAll(integrationTypes);

		return requestJson;
	}

	private String getIntegrationAgentDescription() {
		// The empty middle argument leaves two spaces; for example, type "T" and name "ds1" give
		// "T Integration  ds1".
		return String.format("%s Integration %s %s", configuration.getAcquisitionType(), "",
				configuration.getDataSourceName());
	}

	private String getLogPrefix() {
		return "[integration] " + configuration.getDataSourceName();
	}
}
