/*
 * Sends XML API requests as HTTP POSTs to a device's admin endpoint and turns failures into data
 * source errors. The static builders derive an HttpConfig from the foundation configuration, wrap
 * it in a ZapiEnv, and hand both to the private constructor. For performance packages, the thread
 * count can also come from the foundation summary. The constructor fixes the endpoint URI and
 * caches flags from the configuration. Callers then send each request through doZapi, which checks
 * that the data source is still running, posts the built body, and maps non-200 statuses and
 * errors to DataSourceErrorException. Failures gathered in an AggregatedDataSourceErrorsException
 * are later written to an error log and folded into one summary exception by
 * compressAggregateErrors.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapDataSource;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapFoundationSummaryData;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapPerformancePackage;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.OntapAnalyticsPackage;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder.RequestBuilder;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapPerformanceConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.utils.ThreadingUtil;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.Package;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.util.stream.http.HttpClient;
import com.seldania.sanscreen.acquisition.util.stream.http.HttpConfig;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.log4j.Logger;

/**
 * Relies on the superclass for execute, config, isSimulating and buildUri. Both constructors are
 * private, so instances are created through the static buildClient and buildPerfClient methods.
 */
public class ZapiClient extends HttpClient {
	private static final Logger LOG = Logger.getLogger(ZapiClient.class);

	public static final String ZAPI_END_PT = "/servlets/netapp.servlets.admin.XMLrequest_filer";
	/**
	 * Canned reply carrying a passed result status. doZapi returns it during simulation when a
	 * request has no recorded answer, and the same static instance is handed to every caller.
	 */
	private static final BasicHttpResponse EMPTY_RESPONSE;
	private final Package ontapPackage;
	private final NetAppOntapFoundationConfiguration foundationConfig;

	private String targetIp;

	/**
	 * Stored at build time and exposed through the getter and setter. compressAggregateErrors
	 * takes its collector as a parameter instead of reading this field.
	 */
	private AggregatedDataSourceErrorsException aggregateErrors;
	private final boolean isSimLegacy;
	private final boolean isForceUTF;

	// HTTP status codes treated as authentication failures
	private static final Set<Integer> AUTH_FAIL_CODES;

	static {
		String xml = "<?xml version='1.0' encoding='UTF-8' ?>\n" +
				"<!DOCTYPE netapp SYSTEM 'file:/etc/netapp_gx.dtd'\n" +
				"> <netapp version='1.110' xmlns='http://www.soltevo.com/filer/admin'>\n" +
				"<results status=\"passed\"/>\n" +
				"</netapp>\n";
		// Built once at class load with an OK status and a UTF-8 entity holding the XML above.
		EMPTY_RESPONSE = new BasicHttpResponse(ZapiEnv.STATUS_OK);
		EMPTY_RESPONSE.setEntity(new StringEntity(xml, "UTF-8"));
		AUTH_FAIL_CODES = initAuthFailCodes();
	}

	/**
	 * doZapi reports these statuses as INVALID_LOGIN_CREDENTIALS instead of
	 * RETRIEVE_DATA_FROM_DEVICE.
	 */
	private static Set<Integer> initAuthFailCodes() {
		Set<Integer> authFailedCodes = new HashSet<>();
		authFailedCodes.add(401);
		authFailedCodes.add(403);
		authFailedCodes.add(405);
		authFailedCodes.add(407);
		return authFailedCodes;
	}

	/** Builds non-performance zapi client. */
	public static ZapiClient buildClient(Package ontapPackage,
										 NetAppOntapFoundationConfiguration foundationConfig,
										 AggregatedDataSourceErrorsException aggregateErrors) throws DataSourceErrorException {
		// Passes a null summary, so buildHttpConfig keeps the foundation thread count. Passes
		// false for isTest, so the configured retry count applies.
		return ZapiClient.buildClient(ontapPackage, foundationConfig, null, aggregateErrors, false);
	}

	/** Builds performance zapi client. */
	public static ZapiClient buildPerfClient(Package ontapPackage,
										 NetAppOntapFoundationConfiguration foundationConfig,
										 NetAppOntapFoundationSummaryData foundationSummary,
										 AggregatedDataSourceErrorsException aggregateErrors) throws DataSourceErrorException {
		// Differs from buildClient only by passing the foundation summary. That summary lets
		// buildHttpConfig size the thread pool from the node map when the package is a performance
		// package.
		return ZapiClient.buildClient(ontapPackage, foundationConfig, foundationSummary, aggregateErrors, false);
	}


	/** Build client with a predefined package name used instead of the effective package name. */
	public static ZapiClient buildClient(Package ontapPackage,
										 NetAppOntapFoundationConfiguration foundationConfig,
										 NetAppOntapFoundationSummaryData foundationSummary,
										 AggregatedDataSourceErrorsException aggregateErrors,
										 String predefinedPackageName)
			throws DataSourceErrorException {
		// Delegates with isTest false. The given name replaces the one getEffectivePackageName
		// would derive.
		return ZapiClient.buildClient(ontapPackage, foundationConfig, foundationSummary, aggregateErrors, predefinedPackageName, false);
	}

	/**
	 * Retries only the four socket and timeout exception types, and only while executionCount is
	 * at most maxRetries. With maxRetries 2, failures after the first and second executions are
	 * retried, and a third failure ends the request.
	 */
	@Override
	public HttpRequestRetryHandler getHttpRequestRetryHandler(int maxRetries) {
		return ((exception, executionCount, context) -> executionCount <= maxRetries && (
				exception instanceof SocketTimeoutException
						|| exception instanceof SocketException
						|| exception instanceof NoHttpResponseException
						|| exception instanceof ConnectTimeoutException
		));
	}

	public static ZapiClient buildClient(Package ontapPackage,
										 NetAppOntapFoundationConfiguration foundationConfig,
										 NetAppOntapFoundationSummaryData foundationSummary,
										 AggregatedDataSourceErrorsException aggregateErrors,
										 boolean isTest) throws DataSourceErrorException {
		// A null predefined name makes the constructor fall back to getEffectivePackageName.
		return ZapiClient.buildClient(ontapPackage, foundationConfig, foundationSummary, aggregateErrors, null, isTest);
	}

	public static ZapiClient buildClient(Package ontapPackage,
										 NetAppOntapFoundationConfiguration foundationConfig,
										 NetAppOntapFoundationSummaryData foundationSummary,
										 AggregatedDataSourceErrorsException aggregateErrors,
										 String predefinedPackageName,
										 boolean isTest) throws DataSourceErrorException {
		// The HttpConfig is built first because both ZapiEnv and the superclass constructor take
		// it.
		HttpConfig httpConfig = ZapiClient.buildHttpConfig(ontapPackage, foundationConfig, foundationSummary, isTest);
		ZapiEnv zapiEnv = new ZapiEnv(httpConfig, foundationConfig.isSimConvertedLegacy());

		return new ZapiClient(ontapPackage, foundationConfig, zapiEnv, httpConfig, aggregateErrors, predefinedPackageName);
	}


	public HttpResponse doZapi(RequestBuilder requestBuilder, String nextTag, boolean forceForDoTest)
			throws DataSourceErrorException {
		// forceForDoTest skips the stop check so a connection test can run regardless of the data
		// source state. Otherwise a stopped data source fails the call before any request is
		// built.
		if (!forceForDoTest && isDataSourceStopped()) {
			String message = "Datasource is stopped.";
			throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, message, message, null);
		}

		HttpPost post;

		// ZapiPost receives the URI fixed at construction, the builder, the next tag and the
		// legacy-simulation flag. The XML body from requestBuilder.build() is attached separately
		// just below.
		post = new ZapiPost(zapiURI, requestBuilder, nextTag, foundationConfig.isSimConvertedLegacy());

		HttpEntity entity = new StringEntity(requestBuilder.build(), ContentType.APPLICATION_XML);
		post.setEntity(entity);

		try {
			HttpResponse response = super.execute(post);

			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			String reason = statusLine.getReasonPhrase();
			// Any status other than exactly 200 is an error, including other 2xx codes. The
			// configured host URI becomes the device key so the error can be tied to the device.
			if (statusCode != 200) {
				String deviceKey = config.getHostUri();

				DataSourceErrorType errorType = DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE;
				if (AUTH_FAIL_CODES.contains(statusCode)) {
					errorType = DataSourceErrorType.INVALID_LOGIN_CREDENTIALS;
				}

				DataSourceErrorException dsee = new DataSourceErrorException(errorType, reason, reason);
				dsee.setDeviceKey(deviceKey);
				throw dsee;
			}
			return response;

		} catch (DataSourceErrorException dsee) {
			// In simulation, a request with no recorded answer gets EMPTY_RESPONSE instead of an
			// error. The exception is a snapmirror-get-iter request with a query, which rethrows
			// the original exception unchanged.
			if (isSimulating()) {
				String errorMessage = dsee.getMessage();
				if (StringUtils.containsIgnoreCase(errorMessage, "Failed to simulate request: request not found")) {
					if (StringUtils.containsIgnoreCase(errorMessage, "snapmirror-get-iter||<query>")) {
						// special case for snapmirror get-iter
						throw dsee;
					}
					return EMPTY_RESPONSE;
				}
			}
			// Every other DataSourceErrorException is rethrown as a CONNECTING error, keeping the
			// original message and log message.
			throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, dsee.getMessage(), dsee.getLogMessage());
		}
	}

	public String getIpOrHost() {
		return foundationConfig.getIP();
	}

	public String getTargetIp() {
		return targetIp;
	}

	public void setTargetIp(String targetIp) {
		this.targetIp = targetIp;
	}

	public int getIteratorMaxRecords() {
		return foundationConfig.getIteratorMaxRecords();
	}

	/**
	 * Picks a per-API page size. For example, "qtree-list-iter" uses getQtreeMaxRecords, and any
	 * unlisted name uses the general iterator limit. A null name throws NullPointerException from
	 * the string switch.
	 */
	public int getIteratorMaxRecords(String zapiIterName) {
		switch(zapiIterName) {
			case "snapmirror-get-iter":
				return foundationConfig.getSnapMirrorMaxRecords();
			case "qtree-list-iter":
				return foundationConfig.getQtreeMaxRecords();
			case "cifs-share-get-iter":
				return foundationConfig.getCifsShareMaxRecords();
			default:
				return foundationConfig.getIteratorMaxRecords();
		}
	}


	public static HttpConfig buildHttpConfig(Package ontapPackage,
											 NetAppOntapFoundationConfiguration config,
											 NetAppOntapFoundationSummaryData foundationSummary,
											 boolean isTest) {
		// Starts from the foundation thread count. A performance package with a non-null summary
		// replaces it with a count from ThreadingUtil, based on the node map, the performance
		// thread count and the minimum. With a null summary, the foundation count stays.
		int threadCount = config.getFoundationConcurrentThreadCount();
		if (ontapPackage instanceof NetAppOntapPerformancePackage) {
			int perfConfigThreadCount = ((NetAppOntapPerformancePackage) ontapPackage).getConfiguration().getThreadCount();
			if (foundationSummary != null) {
				threadCount = ThreadingUtil.updatePerformanceThreadCount(
						foundationSummary.getNodeUuidToName(),
						perfConfigThreadCount,
						((NetAppOntapPerformancePackage) ontapPackage).getConfiguration().getMinPerfThreadCount()
				);
			}
			LOG.debug("[PERF THREAD COUNT] " + threadCount);
		}

		// Test builds get zero retries so a connection check fails on the first error.
		int retries = (isTest) ? 0 : config.getMaxRetries();
		// HTTPS is chosen whenever the connection type contains "HTTPS" in any case. A null
		// connection type gives plain HTTP.
		boolean useHttps = StringUtils.containsIgnoreCase(config.getConnectionType(), "HTTPS");

		return new HttpConfig.Builder()
				.setHost(config.getIP())
				.setPort(config.getPort())
				.setHttpAuth(HttpConfig.HttpAuth.BASIC)
				.setUsername(config.getUser())
				.setPassword(config.getPassword())
				.setUseHttps(useHttps)
				.setThreadCount(threadCount)
				.setRecordRequestBody(true)
				.setRetryCount(retries)
				.setRetryWaitIntervalMs(config.getMaxRetries())
				.setTimeoutMs(config.getTimeoutMs())
				.build();
	}

	public Package getOntapPackage() {
		return ontapPackage;
	}

	private ZapiClient(Package ontapPackage,
					   NetAppOntapFoundationConfiguration config,
					   ZapiEnv zapiEnv,
					   HttpConfig httpConfig,
					   AggregatedDataSourceErrorsException aggregateErrors) throws DataSourceErrorException {
		this(ontapPackage, config, zapiEnv, httpConfig, aggregateErrors, null);
	}

	/**
	 * Analytics packages report their effective package name; all other packages use their plain
	 * package name.
	 */
	private static String getEffectivePackageName(Package ontapPackage) {
		return (ontapPackage instanceof OntapAnalyticsPackage) ?
				((OntapAnalyticsPackage) ontapPackage).getEffectivePackageName() :
				ontapPackage.getPackageName();
	}

	private ZapiClient(Package ontapPackage,
					   NetAppOntapFoundationConfiguration config,
					   ZapiEnv zapiEnv,
					   HttpConfig httpConfig,
					   AggregatedDataSourceErrorsException aggregateErrors,
					   String predefinedPackageName
	) throws DataSourceErrorException {
		// The package name passed to the superclass is the predefined name when one is given, else
		// the effective name.
		super(ontapPackage, zapiEnv,
				(predefinedPackageName == null) ? getEffectivePackageName(ontapPackage) : predefinedPackageName
				, httpConfig);
		this.ontapPackage = ontapPackage;
		// Resolved once through the inherited buildUri and reused by every doZapi call.
		this.zapiURI = buildUri(ZAPI_END_PT);
		this.foundationConfig = config;
		this.aggregateErrors = aggregateErrors;
		// Both flags are read once here, so isSimLegacy and isForceUTF return the values the
		// configuration had at construction.
		this.isSimLegacy = foundationConfig.isSimConvertedLegacy();
		this.isForceUTF = foundationConfig.isForceUTF();
	}

	public NetAppOntapFoundationConfiguration getFoundationConfig() {
		return foundationConfig;
	}

	/**
	 * Reads the package from PackageContext, not from this client's ontapPackage field.
	 */
	private boolean isDataSourceStopped() {
		Package thePackage = PackageContext.getPackage();
		return thePackage.getDataSource().isStopped();
	}

	/**
	 * Builds the endpoint URI on localhost, port 80, over HTTP, for simulation use. A
	 * URISyntaxException is rethrown as an unchecked IllegalArgumentException.
	 */
	static URI buildZapiUriForSim() {
		try {
			URIBuilder uriBuilder = new URIBuilder();
			HttpHost httpHost = new HttpHost("localhost", 80, "HTTP");
			uriBuilder.setScheme(httpHost.getSchemeName());
			uriBuilder.setHost(httpHost.getHostName());
			uriBuilder.setPort(httpHost.getPort());
			uriBuilder.setPath(ZAPI_END_PT);
			return uriBuilder.build();
		} catch (URISyntaxException urie) {
			String message = "Error building zapi URI: "+ZAPI_END_PT;
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Throws the summary exception from compressAggregateErrors, and does nothing when no errors
	 * were collected.
	 */
	public static void throwAggregateErrors(Package ontapPackage, AggregatedDataSourceErrorsException aggregateErrors, String effectivePackageName) throws DataSourceErrorException {
		DataSourceErrorException dsee = compressAggregateErrors(ontapPackage, aggregateErrors, effectivePackageName);
		if (dsee != null) {
			throw dsee;
		}
	}

	public static DataSourceErrorException compressAggregateErrors(Package ontapPackage, AggregatedDataSourceErrorsException aggregateErrors, String effectivePackageName) {
		// check the aggregateErrors which have been collected by now
		if (!aggregateErrors.hasExceptions()) {
			return null;
		}

		List<DataSourceErrorException> queryExceptions = aggregateErrors.getExceptions();
		// The log file is named after the package, for example "foundation_errors".
		String packageErrLogName = String.format("%s_errors", effectivePackageName);

		// log the errors
		try (DSFileWriter errLogWriter = ontapPackage.getRecordingSession().getCurrentSample()
				.createTextualOutputFile(ontapPackage.getConfiguration(), DataSourceOutputFileType.log,
						packageErrLogName, DataSourceOutputFileType.log.name())) {
			// Each failure is written as the api key, the message and the full stack trace,
			// followed by a blank line.
			for (DataSourceErrorException dsee : aggregateErrors.getExceptions()) {
				errLogWriter.append("api: ");
				errLogWriter.append(dsee.getDeviceKey());
				errLogWriter.append('\n');
				errLogWriter.append("message: ");
				errLogWriter.append(dsee.getMessage());
				errLogWriter.append('\n');
				errLogWriter.append("stacktrace: ");
				errLogWriter.append(ExceptionUtils.getStackTrace(dsee));
				errLogWriter.append("\n\n");
			}
		} catch (IOException e) {
			LOG.error("Failed to record "+effectivePackageName+" errors: " + e.getMessage(), e);
		}

		int failedQueryCount = queryExceptions.size();
		// The first summary line counts every failure, including duplicates.
		String logSummaryMessage = NetAppOntapDataSource.buildLogMessage(ontapPackage, failedQueryCount + " apis failed:");

		// count up and group the errors by the actual error then report them in one message
		Map<String,Integer> errorMessageToCount = new LinkedHashMap<>();
		// Groups failures by message after replacing "|" with spaces and trimming. For example,
		// messages "a|b", "a b " and "c" give {"a b"=2, "c"=1}. The LinkedHashMap keeps the order
		// in which each message first appeared.
		for (DataSourceErrorException dsee : queryExceptions) {
			String errorMessage = dsee.getMessage();
			errorMessage = StringUtils.replace(errorMessage, "|", " ").trim();
			// computeIfAbsent stores 0 on first sight, and the put then raises the stored count by
			// one.
			Integer errorCount = errorMessageToCount.computeIfAbsent(errorMessage, k -> Integer.valueOf(0));
			errorMessageToCount.put(errorMessage, Integer.valueOf(errorCount.intValue() + 1));
		}

		List<String> errorMessages = new ArrayList<>(errorMessageToCount.size() + 1);
		errorMessages.add(logSummaryMessage);

		for (Map.Entry<String, Integer> errorEntry : errorMessageToCount.entrySet()) {
			String errorMessage = errorEntry.getKey();
			Integer errorCount = errorEntry.getValue();

			String logMessage = NetAppOntapDataSource.buildLogMessage(ontapPackage, String.format("%s (%d times)", errorMessage, errorCount));
			errorMessages.add(logMessage);
		}

		String aggregateErrorMessages = StringUtils.join(errorMessages, '\n');

		// Only an effective name of exactly "foundation" counts as a full failure. Any other
		// package's errors make a partial success.
		boolean isFoundation = "foundation".equals(effectivePackageName);
		DataSourceErrorType errorType = isFoundation ? DataSourceErrorType.FULL_FAILURE : DataSourceErrorType.PARTIAL_SUCCESS;

		// The user message is null; all the summary lines, joined with newlines, go in as the log
		// message.
		return new DataSourceErrorException(errorType, null, aggregateErrorMessages);
	}

	public AggregatedDataSourceErrorsException getAggregateErrors() {
		return aggregateErrors;
	}

	public void setAggregateErrors(AggregatedDataSourceErrorsException aggregateErrors) {
		this.aggregateErrors = aggregateErrors;
	}

	public boolean isSimLegacy() {
		return isSimLegacy;
	}

	public boolean isForceUTF() {
		return isForceUTF;
	}

	private final URI zapiURI;

}
