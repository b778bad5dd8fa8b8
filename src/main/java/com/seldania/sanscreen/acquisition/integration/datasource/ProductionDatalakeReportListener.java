/*
 * Sends data lake payloads to the server as InfluxDB-formatted JSON over HTTP POST, and uploads
 * recording-session ZIP files; its sample-listener callbacks do nothing. reportDatalakePayload
 * checks that the data source is Aqcuiring or StandBy, then hands the payload to a retry loop that
 * calls the single-attempt sender until it succeeds or the configured retry count runs out. The
 * single-attempt sender turns a failure whose message contains "403" into a rate-limited enhanced
 * error and any other failure into a plain send error. The retry loop wraps the last of these in a
 * FrameworkException. The optional TimeoutTracker is given both the request stream and the
 * response. The class has no instance fields, so calls share no state.
 */
package com.seldania.sanscreen.acquisition.integration.datasource;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceStatus;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.InfluxDbFormatter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpRetryException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.log4j.Logger;

public class ProductionDatalakeReportListener implements DatalakeReportListener, DataSourceSampleListener {
	private static final Logger LOG = Logger.getLogger(ProductionDatalakeReportListener.class);

	/**
	 * Header that carries the payload category on every POST.
	 */
	public static final String CI_LAKE_CATEGORY = "X-CloudInsights-Lake-Category";
	/**
	 * Relative endpoint path handed to the communication manager, which resolves it against the
	 * server.
	 */
	public static final String CI_LAKE_END_PT = "/rest/v1/lake/ingest/influxdb";
	public static final String ANALYTICS = "analytics";
	/**
	 * Same property key the integration report listener reads, so one setting governs both.
	 */
	private static final String HTTP_RETRY_COUNT_KEY = "INTEGRATION_HTTP_RETRY_COUNT";

	public ProductionDatalakeReportListener() {
	}

	@Override
	public void reportDatalakePayload(BaseIntegrationPackage integrationPackage, DatalakePayload datalakePayload,
			File datalakeFile, TimeoutTracker tracker) throws FrameworkException, DataSourceErrorException {
		BaseDataSource dataSource = integrationPackage.getDataSource();
		final String datasourceName = dataSource.getDataSourceName();

		if (LOG.isDebugEnabled()) {
			LOG.debug(datasourceName + " - Closing audit 'Sending data to server'");
		}

		// Any other status returns quietly with no error, so the payload is dropped rather than
		// queued.
		if (dataSource.getStatus() != DataSourceStatus.Aqcuiring
				&& dataSource.getStatus() != DataSourceStatus.StandBy) {
			LOG.warn(datasourceName + " - Data source is not currently in Acquiring state (" + dataSource.getStatus()
					+ ") skipping server update.");
			return;
		}

		long t0 = System.currentTimeMillis();
		// The retry count is read from the properties on every call, so a changed setting applies
		// to the next payload.
		streamReportToServer(datasourceName, datalakePayload, getHttpRetryCount(), tracker);

		// The measured time spans every attempt, including failed ones before a successful retry.
		LOG.info(datasourceName + " Reported data lake category " + datalakePayload.category + " "
				+ datalakePayload.measurementName + " payload in "
				+ DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - t0));

		if (LOG.isDebugEnabled()) {
			LOG.debug(datasourceName + " - Reported update to server");
		}
	}

	// Method to handle streaming payload to the server with retry
	private static void streamReportToServer(final String dataSourceName, DatalakePayload datalakePayload,
			int maxRetries, TimeoutTracker tracker) throws FrameworkException, DataSourceErrorException {
		// numRetries counts attempts, and the check runs after each failure. With maxRetries 1,
		// the first failure gives 1 > 1, which is false, so it warns and tries again; the second
		// failure gives 2 > 1 and throws. That is two attempts in all, and 0 or any negative value
		// allows one.
		Exception lastException;
		int numRetries = 0;
		do {
			try {
				streamReportToServer(datalakePayload, tracker);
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

			LOG.warn(dataSourceName + " - Failed to report integration payload data to server: "
					+ lastException.getMessage() + ", retrying...");

		} while (true);
	}

	/**
	 * Build a request wrapper and streams an integration payload to the CI server.
	 * 
	 * @param datalakePayload
	 * @throws HttpRetryException
	 * @throws FrameworkException
	 * @throws DataSourceErrorException
	 */
	private static void streamReportToServer(DatalakePayload datalakePayload, TimeoutTracker tracker)
			throws HttpRetryException, FrameworkException, DataSourceErrorException {
		String category = datalakePayload.category;
		String name = datalakePayload.measurementName;

		// Only the presence of the property matters here. A missing value throws
		// FrameworkException, which the retry loop treats like any other failure and retries.
		String codebase = System.getProperty("codebase");

		if (codebase == null) {
			throw new FrameworkException("'codebase' system attribute is missing from configuration");
		}

		Map<String, String> headers = new HashMap<>();
		headers.put("Content-type", "application/json");
		headers.put(CI_LAKE_CATEGORY, category);

		String jsonString = InfluxDbFormatter.toInfluxDbJson(datalakePayload); // Convert payload to InfluxDB format
		// Wrap the JSON String in an InputStream
		InputStream inputStream = new ByteArrayInputStream(jsonString.getBytes());
		// The tracker is optional; with null, neither the stream nor the response is reported.
		if (tracker != null) {
			tracker.accept(inputStream);
		}

		// The response is closed by try-with-resources, and its status is not inspected here. Only
		// an exception from the post or from the tracker counts as a failure.
		try (CloseableHttpResponse response = ServiceManager.getInstance().getCommunicationManager()
				.executeHttpPost(CI_LAKE_END_PT, Collections.emptyMap(), inputStream, true, headers)) {
				if (tracker != null) {
					tracker.accept(response);
				}
		} catch (Exception ex) {
			// Rate limiting is detected by the substring "403" anywhere in the exception message.
			// The enhanced detail points the user to rateLimited.html, with the category and
			// measurement name as parameters.
			if (ex.getMessage() != null && ex.getMessage().contains("403")) {
				String restErrorMessage = ex.getMessage();
				String errorMessage = String.format("Failed to report datalake '%s' '%s' (%d: %s)", category, name,
						403, restErrorMessage);

				EnhancedErrorDetail eed = new EnhancedErrorDetail("rateLimited.html", category,
						errorMessage);
				eed.addParam("category", category);
				eed.addParam("type", name);

				throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.FAILED_TO_SEND_TO_SERVER,
						errorMessage, eed);
			} else {
				throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.FAILED_TO_SEND_TO_SERVER,
						ex.getMessage(), ex.getMessage(), ex);
			}
		}
	}

	/**
	 * @return number of retry attempts to be made if failed to send a report to the
	 *         server.<br>
	 *         This is taken from Acquisition System Configuration or by default 1.
	 */
	private static int getHttpRetryCount() {
		// A non-numeric property value makes parseInt throw NumberFormatException, which escapes
		// reportDatalakePayload unwrapped. The default "1" means two attempts.
		return Integer.parseInt(ServiceManager.getInstance().getProperty(HTTP_RETRY_COUNT_KEY, "1"));
	}

	/**
	 * Uploads the ZIP only when a file exists and shouldReport is true, under the acquisition
	 * unit's name. Any failure is rethrown as FrameworkException.
	 */
	public void recordingSessionDone(BaseDataSource dataSource, PollingPackage aPackage, File recordingSession,
			boolean shouldReport) throws FrameworkException {
		try {
			if (recordingSession != null && shouldReport) {
				ServiceManager.getInstance().getLogsManager()
						.sendZipToServer(ServiceManager.getInstance().getAcquisitionUnitManager()
								.getAcquisitionUnitName(), recordingSession);
			}
		} catch (Exception ex) {
			throw new FrameworkException("Failed to send ZIP file: " + ex.getMessage(), ex);
		}
	}

	// DataSourceSampleListener callbacks; nothing to do here
	public void startingSample(BaseDataSource baseDataSource, PollingPackage pollingPackage) {
	}

	public void sampleSuccessful(BaseDataSource baseDataSource, PollingPackage pollingPackage)
			throws FrameworkException {
	}

	public void sampleFailed(BaseDataSource baseDataSource, PollingPackage pollingPackage, DataSourceErrorException e) {
	}

	public void sampleFailed(BaseDataSource baseDataSource, PollingPackage pollingPackage, Throwable throwable) {
	}

	public void finishedSample(BaseDataSource baseDataSource, PollingPackage pollingPackage,
			BaseDataSource.PollStatus pollStatus) throws FrameworkException {
	}

	public void canceledSample(BaseDataSource baseDataSource, PollingPackage pollingPackage)
			throws FrameworkException {
	}
}
