/*
 * Ties an AuditSession to the sample lifecycle and posts integration payloads as a JSON array to
 * an endpoint chosen by integration type. The sample callbacks open the audit session at start,
 * record success or failure, and close or cancel it at the end. reportIntegrationPayload runs
 * inside that open session and records progress once the data is sent. Sending follows the retry
 * pattern of the datalake listener: a loop around a single-attempt POST that converts failures to
 * DataSourceErrorException, mapping a "403" message to a rate-limited enhanced error. The one
 * AuditSession, built from the configuration in the constructor, is the state shared across
 * callbacks.
 */
package com.seldania.sanscreen.acquisition.integration.datasource;

import com.soltevo.acquisition.aquisitionserverside.interfaces.remote.AcquisitionServerSession;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.AuditSession;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceStatus;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.integration.datasource.config.IntegrationConfiguration;
import com.seldania.sanscreen.acquisition.integration.schema.IntegrationPayload;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Standard implementation of an integration report listener that audits the
 * poll session and reports data to the server.
 */
@Deprecated
public class ProductionIntegrationReportListener implements IntegrationReportListener, DataSourceSampleListener {

	private static final Logger logger = Logger.getLogger(ProductionIntegrationReportListener.class);

	private static final int BIG_BUFFER_SIZE = 64 * 1024;

	private static final String HTTP_RETRY_COUNT_KEY = "INTEGRATION_HTTP_RETRY_COUNT";

	private final IntegrationConfiguration configuration;
	/**
	 * One audit session per listener, reused for every sample; the callbacks below assume samples
	 * on one listener do not overlap.
	 */
	private final AuditSession auditSession;

	public ProductionIntegrationReportListener(IntegrationConfiguration configuration) {
		this.configuration = configuration;
		this.auditSession = new AuditSession(configuration);
	}

	/**
	 * Opens a fresh audit session for each sample; every later callback acts on it.
	 */
	public void startingSample(BaseDataSource dataSource, PollingPackage pollType) {
		auditSession.createSession("Acquiring device");
	}

	public void sampleSuccessful(BaseDataSource baseDataSource, PollingPackage aPackage) {
		auditSession.updateFinalStatus(AcquisitionServerSession.AuditType.SUCCESS, "Success");
	}

	public void finishedSample(BaseDataSource dataSource, PollingPackage aPackage,
							   BaseDataSource.PollStatus pollStatus) {
		// Closes the session whatever pollStatus says; the final status was already set by the
		// success or failure callback.
		auditSession.closeSession(aPackage);
	}

	public void canceledSample(BaseDataSource dataSource, PollingPackage aPackage) throws FrameworkException {
		auditSession.cancelSession();
	}

	/**
	 * A typed data source error becomes the session's final status unchanged.
	 */
	public void sampleFailed(BaseDataSource dataSource, PollingPackage aPackage, DataSourceErrorException e) {
		auditSession.updateFinalStatus(e);
	}

		/**
		 * Unexpected throwables are logged with their stack trace and wrapped as INTERNAL_ERROR.
		 * The package name goes into the user-facing message and the log prefix into the detail
		 * message.
		 */
		public void sampleFailed(BaseDataSource dataSource, PollingPackage aPackage, Throwable e) {
			logger.error(aPackage.getLogPrefix() + " - Unhandled exception: " + e.getMessage(), e);
			auditSession.updateFinalStatus(
				new DataSourceErrorException(
						DataSourceErrorType.INTERNAL_ERROR,
						"Package " + aPackage.getPackageName() + " Failed with error:" + e.getMessage(),
						aPackage.getLogPrefix() + " - Unhandled exception: " + e.getMessage(),
						e
				)
			);
	}

	@Override
	public void reportIntegrationPayload(BaseIntegrationPackage integrationPackage,
										 IntegrationPayload integrationPayload, File integrationDataFile)
			throws FrameworkException, DataSourceErrorException {

		// This check runs only when the JVM has assertions enabled; otherwise a closed session is
		// not detected here.
		assert (auditSession.isOpen());

		BaseDataSource dataSource = integrationPackage.getDataSource();
		final String datasourceName = dataSource.getDataSourceName();

		if (logger.isDebugEnabled()) {
			logger.debug(dataSource.getDataSourceName() + " - Closing audit 'Sending data to server'");
		}

		// Other states return before sending, so no progress entry is written to the audit either.
		if (dataSource.getStatus() != DataSourceStatus.Aqcuiring
				&& dataSource.getStatus() != DataSourceStatus.StandBy) {
			logger.warn(dataSource.getDataSourceName() + " - Data source is not currently in Acquiring state ("
					+ dataSource.getStatus() + ") skipping server update.");
			return;
		}

		long t0 = System.currentTimeMillis();
		// Failures propagate from here as FrameworkException after the retries, so the progress
		// update below runs only after a successful send.
		streamReportToServer(dataSource.getDataSourceName(), integrationPayload, getHttpRetryCount());

		logger.info("Reported " + integrationPayload.getIntegrationTypeId() + " payload in "
				+ DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - t0));

		if (logger.isDebugEnabled()) {
			logger.debug(dataSource.getDataSourceName() + " - Reported update to server");
		}

		auditSession.updateProgress("Sent " + datasourceName + " data to server");
	}

	public void recordingSessionDone(BaseDataSource dataSource, PollingPackage aPackage, File recordingSession,
			boolean shouldReport) throws FrameworkException {
		try {
			if (recordingSession != null && shouldReport) {
				ServiceManager.getInstance().getLogsManager().sendZipToServer(ServiceManager.getInstance()
						.getAcquisitionUnitManager().getAcquisitionUnitName(), recordingSession);
			}

		} catch (Exception ex) {
			throw new FrameworkException("Failed to send ZIP file: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Same attempt arithmetic as the datalake listener: maxRetries 1 allows two attempts, and 0
	 * allows one. Because every exception is caught, the caller gets a FrameworkException that
	 * wraps the last DataSourceErrorException.
	 */
	private static void streamReportToServer(final String dataSourceName, IntegrationPayload integrationPayload,
			int maxRetries) throws FrameworkException, DataSourceErrorException {

		Exception lastException;
		int numRetries = 0;
		do {
			try {
				streamReportToServer(integrationPayload);
				return;
			} catch (Exception ex) {
				lastException = ex;
			} finally {
				numRetries++;
			}

			if (numRetries > maxRetries) {
				throw new FrameworkException(
						"Cannot report integration payload (" + lastException.getMessage() + ")", lastException);
			}

			logger.warn(dataSourceName + " - Failed to report integration payload data to server: "
					+ lastException.getMessage() + ", retrying...");

		} while (true);
	}

	private static void streamReportToServer(IntegrationPayload integrationPayload)
			throws FrameworkException, DataSourceErrorException {
		long startTime = System.currentTimeMillis();
		BufferedWriter out = null;

		// Only the presence of the value is checked; a missing value is retried like a send
		// failure.
		String codebase = System.getProperty("codebase");

		if (codebase == null) {
			throw new FrameworkException("'codebase' system attribute is missing from configuration");
		}

		Map<String, String> params = new HashMap<>();
		// These entries, including the agent token header, travel in the params argument of
		// executeHttpPost.
		params.put("X-OCI-Integration", integrationPayload.getIntegrationAgentToken());
		params.put("Content-type", "application/json");
		// Entries are serialized as a top-level JSON array, and the text is encoded with the
		// platform default charset.
		String jsonString = JSONArray.toJSONString(integrationPayload.getEntries());
		// Wrap the JSON String in an InputStream
		InputStream inputStream = new ByteArrayInputStream(jsonString.getBytes());
		CloseableHttpResponse closeableHttpResponse = null;

		try {
			// The URL is built from the type id; for example, id "abc" posts to
			// /rest/v1/integrations/abc. The response status is not checked, so only exceptions
			// count as failures.
			closeableHttpResponse = ServiceManager.getInstance().getCommunicationManager()
					.executeHttpPost(String.format("/rest/v1/integrations/%s",
							integrationPayload.getIntegrationTypeId()), params, inputStream, true);
		} catch (Exception ex) {
			// A "403" anywhere in the message yields an enhanced error naming the integration pack
			// and type, linked to rateLimited.html.
			if (ex.getMessage() != null && ex.getMessage().contains("403")) {
				String integrationPackName = integrationPayload.getIntegrationPackName();
				String integrationTypeId = integrationPayload.getIntegrationTypeId();
				String errorMessage = String.format("Failed to report integration '%s' (%d: %s)", integrationTypeId,
						403, ex.getMessage());

				EnhancedErrorDetail eed = new EnhancedErrorDetail("rateLimited.html", integrationPackName,
						errorMessage);
				eed.addParam("pack", integrationPackName);
				eed.addParam("type", integrationTypeId);

				throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.FAILED_TO_SEND_TO_SERVER,
						errorMessage, eed);
			} else {
				throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.FAILED_TO_SEND_TO_SERVER,
						ex.getMessage(), ex.getMessage(), ex);
			}
		} finally {
			// Closes the response whether the post succeeded or threw; it is still null when
			// executeHttpPost failed.
			IOUtils.closeQuietly(closeableHttpResponse);
		}
	}

	/**
	 * @return number of retry attempts to be made if failed to send a report to the
	 *         server.<br>
	 *         This is taken from Acquisition System Configuration or by default 1.
	 */
	private static int getHttpRetryCount() {
		// A non-numeric value throws NumberFormatException out of reportIntegrationPayload; the
		// default "1" gives two attempts.
		return Integer.parseInt(ServiceManager.getInstance().getProperty(HTTP_RETRY_COUNT_KEY, "1"));
	}

	/**
	 * Parses the given InputStream as a JSON error message.
	 *
	 * Looks for the "errorMessage" key name and returns the value of that object if
	 * it is present.
	 *
	 * @param errorStream
	 *            - The InputStream to parse.
	 * @param defaultMessage
	 *            - The default string to return if the error message could not be
	 *            found.
	 * @return The value of "errorMessage", otherwise the defaultMessage if the
	 *         value of "errorMessage" could not be found.
	 */
	private static String parseRestErrorMessageOrDefault(InputStream errorStream, String defaultMessage) {
		if (errorStream == null) {
			return defaultMessage;
		}

		JSONParser jsonParser = new JSONParser();

		try {
			// The reader decodes with the platform default charset.
			Object parsedJson = jsonParser.parse(new InputStreamReader(errorStream));

			if (parsedJson == null) {
				return defaultMessage;
			}

			// A top-level array or scalar carries no named message, so the default is returned.
			if (!(parsedJson instanceof JSONObject)) {
				return defaultMessage;
			}

			JSONObject jsonObject = (JSONObject) parsedJson;

			if (!jsonObject.containsKey("errorMessage")) {
				return defaultMessage;
			}

			return jsonObject.get("errorMessage").toString();
		} catch (IOException | ParseException ex) {
			// ignored! return defaultMessage
		}

		// Reached only after an IOException or ParseException while parsing.
		return defaultMessage;
	}
}
