/*
 * Runs HTTP requests for a data source through one lazily built Apache HttpClient and returns
 * responses whose bodies can be read more than once. The shared client is built once under a lock
 * from the config: retry rules, timeouts, a pooled or single connection manager, and an SSL
 * registry that either trusts a downloaded certificate store or skips certificate checks.
 * executeLive, which overrides the parent's hook, runs each request with a per-thread context that
 * holds cookies and optional preemptive basic auth. It then copies any non-repeatable body into a
 * per-thread file-backed stream and exposes that slice as the new entity. Connection failures
 * become BadResponseExceptions that carry a made-up status line with code 599. Static helpers read
 * status, charset and body from responses, and close shuts the client down before the parent.
 */
package com.seldania.sanscreen.acquisition.util.stream.http;

import com.seldania.commons.keystore.CertificateDownloader;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.mgmt.CommunicationManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.util.SecurityUtils;
import com.seldania.sanscreen.acquisition.util.stream.BadResponseException;
import com.seldania.sanscreen.acquisition.util.stream.CountingFileChannelOutputStream;
import com.seldania.sanscreen.acquisition.util.stream.CountingFileChannelOutputStreamLocal;
import com.seldania.sanscreen.acquisition.util.stream.FileChannelInputSource;
import com.seldania.sanscreen.acquisition.util.stream.StreamClient;
import com.seldania.sanscreen.acquisition.util.stream.StreamConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.security.KeyManagementException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpHost;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.apache.log4j.Logger;

/**
 * Subclasses build requests with buildUri, createGetRequest or createPostRequest and send them
 * through execute. Each request first passes through initRequest, and then through the parent's
 * execute.
 */
public abstract class HttpClient extends StreamClient<HttpRequestBase, HttpResponse> {
    private static final Logger logger = Logger.getLogger(HttpClient.class);

    /**
     * The only source for host, scheme, port, credentials, retry counts, thread count, timeouts
     * and HTTPS flags used by every builder method below.
     */
    protected final HttpConfig config;

    /**
     * Only prepareSocketFactoryRegistry uses this, and only when HTTPS is on and
     * isIgnoreCertificateCheck is true. Both check methods have empty bodies, so they never throw,
     * and getAcceptedIssuers returns null. The array is static and shared by all instances.
     */
    private static final TrustManager[] TRUSTED_MANAGERS = new TrustManager[] {
            new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                }
            }
    };

    /**
     * Written only inside synchronized getCreateHttpClient. It is volatile so that getHttpClient
     * and close see the latest value without taking the lock. It stays null until the first live
     * execution.
     */
    private volatile CloseableHttpClient httpClient = null;

    /**
     * Each thread builds its own context on first get, using the config at that moment. Cookie
     * stores and auth caches are therefore never shared between threads.
     */
    protected final ThreadLocal<HttpContext> httpContext = ThreadLocal.withInitial(this::createHttpContext);

    /**
     * Per-thread stream built on the parent's tempFileTracker. All response bodies copied on one
     * thread are appended to the same file, each at its own offset.
     */
    private final CountingFileChannelOutputStreamLocal countingFcOutputStream
            = new CountingFileChannelOutputStreamLocal(tempFileTracker);

    protected HttpClient(com.seldania.sanscreen.acquisition.framework.datasource.Package thePackage, String keyPrefix,
            HttpConfig config)
            throws DataSourceErrorException {
        this(thePackage, new HttpEnv(config), keyPrefix, config);
    }

    protected HttpClient(com.seldania.sanscreen.acquisition.framework.datasource.Package thePackage, HttpEnv httpEnv,
            String keyPrefix, HttpConfig config)
            throws DataSourceErrorException {
        // The host name comes from config.getHttpHost(), so config must carry an HttpHost here or
        // this line throws NullPointerException.
        super(thePackage, httpEnv, keyPrefix, config.getHttpHost().getHostName());
        this.config = config;
    }

    protected HttpClient(StreamConfig streamConfig, HttpEnv httpEnv, HttpConfig httpConfig)
            throws DataSourceErrorException {
        super(streamConfig, httpEnv);
        // config is assigned only after super returns, so anything the parent constructor runs
        // sees config as null.
        config = httpConfig;
    }

    public HttpConfig getConfig() {
        return config;
    }

    public String getHostName() {
        return config.getHttpHost().getHostName();
    }

    /**
     * Returns null until a live request has built the client, so subclasses must allow for that.
     */
    protected CloseableHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * The synchronized method makes concurrent first calls build exactly one client. While isLive
     * is false and nothing has been built, it returns null.
     */
    private synchronized CloseableHttpClient getCreateHttpClient() throws DataSourceErrorException {
        if (isLive() && httpClient == null) {
            httpClient = createHttpClient();
        }
        return httpClient;
    }

    /**
     * Example: a threadCount of 4 gives a pooling manager with 4 connections per route and 8 in
     * total. A threadCount of 1, 0 or a negative number gives a basic manager holding one
     * connection.
     */
    protected CloseableHttpClient createHttpClient() throws DataSourceErrorException {
        final int maxRetries = config.getRetryCount();
        final int retryIntervalMs = config.getRetryWaitIntervalMs();

        HttpClientBuilder builder = HttpClientBuilder.create()
                .setRetryHandler(getHttpRequestRetryHandler(maxRetries))
                .setServiceUnavailableRetryStrategy(getServiceUnavailableStrategy(maxRetries, retryIntervalMs));
        Registry<ConnectionSocketFactory> registry = prepareSocketFactoryRegistry();
        int threadCount = config.getThreadCount();
        if (threadCount > 1) {
            PoolingHttpClientConnectionManager cm =
                    new PoolingHttpClientConnectionManager(registry);
            cm.setDefaultMaxPerRoute(threadCount);
            cm.setMaxTotal(threadCount * 2);
            builder.setConnectionManager(cm);
        } else {
            BasicHttpClientConnectionManager cm =
                    new BasicHttpClientConnectionManager(registry);
            builder.setConnectionManager(cm);
        }
        builder.setDefaultRequestConfig(createRequestConfigBuilder().build());
        return builder.build();
    }

    /**
     * Retries only on 503, at a fixed interval. With maxRetries 3, executions 1 to 3 that return
     * 503 are retried, and a 503 on the fourth execution is returned to the caller.
     */
    protected ServiceUnavailableRetryStrategy getServiceUnavailableStrategy(int maxRetries, int retryIntervalMs) {
        return new ServiceUnavailableRetryStrategy() {
            @Override
            public boolean retryRequest(HttpResponse response, int executionCount, HttpContext context) {
                return executionCount <= maxRetries && response.getStatusLine().getStatusCode() == HttpStatus.SC_SERVICE_UNAVAILABLE;
            }

            @Override
            public long getRetryInterval() {
                return retryIntervalMs;
            }
        };
    }

    protected HttpRequestRetryHandler getHttpRequestRetryHandler(int maxRetries) {
        // Only SocketException and its subclasses are retried, with the same counting as the 503
        // strategy. With maxRetries 2, a request is sent at most three times.
        return (exception, executionCount, context) -> executionCount <= maxRetries && (exception instanceof SocketException);
    }

    /**
     * One timeout value covers leasing a connection from the pool, connecting and waiting for
     * socket reads. The builder is returned unbuilt so subclasses can add settings.
     */
    protected RequestConfig.Builder createRequestConfigBuilder() {
        int timeoutMs = config.getTimeoutMs();
        return RequestConfig.custom()
                .setConnectionRequestTimeout(timeoutMs)
                .setConnectTimeout(timeoutMs)
                .setSocketTimeout(timeoutMs)
                .setCookieSpec(CookieSpecs.STANDARD);
    }

    /**
     * Both schemes are always registered, so the URI scheme picks the factory. When HTTPS is off,
     * the https factory keeps the default SSL context. Skipping the certificate check also turns
     * off host name checking.
     */
    protected Registry<ConnectionSocketFactory> prepareSocketFactoryRegistry() throws DataSourceErrorException {
        SSLContext sslContext = SSLContexts.createDefault();
        if (config.getUsesHttps()) {
            if (config.isIgnoreCertificateCheck()) {
                // Accept any server certificate
                try {
                    // Re-initialising the default context replaces its trust managers with
                    // TRUSTED_MANAGERS. A KeyManagementException is reported as INTERNAL_ERROR.
                    sslContext.init(null, TRUSTED_MANAGERS, new SecureRandom());
                } catch (KeyManagementException e) {
                    String message = "Initializing SSL context failed";
                    throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INTERNAL_ERROR,
                            message, message, e);
                }
            } else {
                sslContext = installSslCertificate();
            }
        }
        SSLConnectionSocketFactory sslConnectionSocketFactory =
                new LenientSSLConnectionSocketFactory(sslContext,
                        config.isIgnoreCertificateCheck()
                                ? NoopHostnameVerifier.INSTANCE
                                : SSLConnectionSocketFactory.getDefaultHostnameVerifier());
        return RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", sslConnectionSocketFactory)
                .build();
    }

    /**
     * Subclasses the Apache factory only to change the enabled protocol list on each socket before
     * the handshake.
     */
    private static class LenientSSLConnectionSocketFactory extends SSLConnectionSocketFactory {
        public LenientSSLConnectionSocketFactory(SSLContext sslContext, HostnameVerifier hostnameVerifier) {
            super(sslContext, hostnameVerifier);
        }

        // Enables every supported protocol except SSLv2Hello
        @Override
        protected void prepareSocket(SSLSocket socket) {
            // Builds the list from the supported protocols rather than the enabled ones, so
            // protocols the socket supports but would not enable by default are turned on too.
            socket.setEnabledProtocols(Arrays.stream(socket.getSupportedProtocols())
                    .filter(s -> !"SSLv2Hello".equals(s))
                            .toArray(String[]::new));
        }
    }

    /**
     * Stores the server's certificate in the shared trust store file if needed, then builds a
     * context that trusts everything in that store, not just this host. Any failure, including the
     * vault lookup or the keystore load, becomes a CONNECTING error naming the host.
     */
    protected SSLContext installSslCertificate() throws DataSourceErrorException {
        try {
            CommunicationManager communicationManager
                    = ServiceManager.getInstance().getCommunicationManager();
            int timeoutMs = communicationManager.getDefaultCertificateDownloadTimeout();
            String keystorePassword = SecurityUtils.getValueFromVault("truststore_new_password");
            CertificateDownloader downloader = new CertificateDownloader(CommunicationManager.TRUST_STORE_PATH,
                    keystorePassword);
            // All callers write the same trust store path, so downloads are serialised by locking
            // the same manager object. The file is then loaded outside the lock.
            synchronized (ServiceManager.getInstance().getCommunicationManager()) {
                downloader.downloadIfNeeded(config.getHttpHost().getHostName(),
                        config.getHttpHost().getPort(),
                        timeoutMs);
            }
            SSLContextBuilder builder = new SSLContextBuilder();
            File trustStoreFile = new File(CommunicationManager.TRUST_STORE_PATH);
            builder.loadTrustMaterial(trustStoreFile, keystorePassword.toCharArray());
            return builder.build();
        } catch (Exception e) {
            String message = "Failed to download certificate for host: " + config.getHttpHost();
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.CONNECTING,
                    message, message, e);
        }
    }

    /**
     * Runs once per thread through the ThreadLocal. Credentials are added only for HttpAuth.BASIC,
     * while every context gets its own cookie store.
     */
    protected HttpContext createHttpContext() {
        HttpClientContext context = HttpClientContext.create();
        if (config.getHttpAuth() == HttpConfig.HttpAuth.BASIC) {
            prepareBasicAuthentication(context);
        }
        prepareCookieStore(context);
        return context;
    }

    protected void prepareCookieStore(HttpClientContext context) {
        // A fresh store per context keeps cookies, such as session cookies, across requests on one
        // thread without sharing them.
        context.setCookieStore(new BasicCookieStore());
    }

    /**
     * Credentials are scoped to the configured host and port and read once per thread, so later
     * config changes are not seen. Putting a BasicScheme in the auth cache for the host makes the
     * client send credentials on the first request instead of waiting for a 401 challenge.
     */
    protected void prepareBasicAuthentication(HttpClientContext context) {
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(
                new AuthScope(config.getHttpHost().getHostName(), config.getHttpHost().getPort()),
                new UsernamePasswordCredentials(config.getUsername(), config.getPassword()));
        AuthCache authCache = new BasicAuthCache();
        authCache.put(config.getHttpHost(), new BasicScheme());
        context.setCredentialsProvider(credentialsProvider);
        context.setAuthCache(authCache);
    }

    @Override
    protected HttpResponse executeLive(HttpRequestBase request) throws DataSourceErrorException {
        try {
            // Builds the client on first use, then turns the response into a repeatable one before
            // returning it.
            HttpResponse response = getCreateHttpClient().execute(request, httpContext.get());
            return createRepeatableResponse(request, response);
        } catch (HttpHostConnectException ce) {
            String message = ce.getMessage();
            logger.error(message);
            DataSourceErrorType errorType = DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE;
            // A connect failure whose message mentions a timeout is reported as CONNECTING. Any
            // other connect failure counts as a retrieval error.
            if (StringUtils.containsIgnoreCase(message, "Connection timed out")) {
                errorType = DataSourceErrorType.CONNECTING;
            }
            throw newBadResponseException(errorType, 599, message, null);
        } catch (UnknownHostException uhe) {
            String message = "Unknown host: " + uhe.getMessage();
            throw newBadResponseException(DataSourceErrorType.CONNECTING, 599, message, uhe);
        } catch (IOException e) {
            String message = "Failed to execute request: ";
            String errMessage = e.getMessage();
            if (StringUtils.isBlank(errMessage)) {
                message += request;
            } else if (errMessage.contains(request.toString())) {
                message += errMessage;
            } else {
                message += errMessage + ": " + request;
            }
            throw newBadResponseException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
                    599, message, e);
        }
    }

    /**
     * Callers that catch BadResponseException can still read a status line. The code and message
     * become an HTTP/1.1 status line and reason phrase, and the wrapped error carries the host URI
     * as device key.
     */
    private BadResponseException newBadResponseException(DataSourceErrorType type, int code, String message, Throwable cause) {
        DataSourceErrorException dsee = DataSourceErrorException.createWithoutEnhanced(type,
                message, message, cause);
        dsee.setDeviceKey(config.getHostUri());
        ProtocolVersion protocolVersion = new ProtocolVersion("http", 1, 1);
        HttpResponse errorWrapper = new BasicHttpResponse(protocolVersion, code, message);
        return new BadResponseException(errorWrapper, dsee);
    }

    /**
     * Responses with no entity, or with a repeatable one, are returned unchanged. Otherwise the
     * whole body is read now, so the connection is freed and the body can be read again later.
     */
    protected HttpResponse createRepeatableResponse(HttpRequestBase request, HttpResponse response)
            throws BadResponseException {
        HttpEntity entity = response.getEntity();
        if (entity != null && !entity.isRepeatable()) {
            CountingFileChannelOutputStream responseOut = countingFcOutputStream.get();
            // The offset is taken before the copy so that the slice covers only this body.
            // Example: with 1000 bytes already in the stream and a 250-byte body, the new entity
            // covers bytes 1000 to 1249.
            long startOffset = responseOut.getByteCount();
            try {
                InputStream in = null;
                try {
                    IOUtils.copy(in = entity.getContent(), responseOut);
                } finally {
                    // The content stream is closed even when the copy fails, which lets the
                    // connection go back to its manager.
                    IOUtils.closeQuietly(in);
                }
                return copyResponse(response, startOffset, responseOut);
            } catch (IOException e) {
                String message = "Error reading response for request: " + request;
                DataSourceErrorException dsee =
                        new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
                                message, message, e);
                // On a read failure, the bytes copied so far are still attached to the response
                // carried by the exception.
                throw new BadResponseException(copyResponse(response, startOffset, responseOut), dsee);
            }
        } else {
            return response;
        }
    }

    /**
     * Keeps the status line and headers but replaces the entity with a slice of the file channel.
     */
    private static HttpResponse copyResponse(HttpResponse response, long startOffset, CountingFileChannelOutputStream responseOut) {
        HttpResponse result = new BasicHttpResponse(response.getStatusLine());
        result.setHeaders(response.getAllHeaders());
        try {
            // Flushing first makes the byte count and file contents match before the slice is
            // taken. A flush failure is ignored, and the count is read as it stands.
            responseOut.flush();
        } catch (IOException ignore) {
        }
        long size = responseOut.getByteCount() - startOffset;
        // A size of 0 means nothing was copied, so the shared EMPTY entity is used instead of a
        // zero-length file slice.
        if (size > 0L) {
            result.setEntity(new InputSourceEntity(
                    new FileChannelInputSource(responseOut.getFileChannel(), startOffset, size), size));
        } else {
            result.setEntity(InputSourceEntity.EMPTY);
        }
        return result;
    }

    @Override
    protected HttpResponse execute(HttpRequestBase request) throws DataSourceErrorException {
        // The hook runs before the parent's execute, so subclasses can add headers or tokens to
        // every request sent through this method.
        initRequest(request);
        return super.execute(request);
    }

    @SuppressWarnings("unused")
    protected void initRequest(HttpRequestBase request) throws DataSourceErrorException {
    }

    public URI buildUri(String path)
            throws DataSourceErrorException {
        return buildUri(path, null);
    }

    public URI buildUri(String path, Map<String, String> parameters)
            throws DataSourceErrorException {
        try {
            URIBuilder uriBuilder = new URIBuilder();
            HttpHost httpHost = config.getHttpHost();
            uriBuilder.setScheme(httpHost.getSchemeName());
            uriBuilder.setHost(httpHost.getHostName());
            uriBuilder.setPort(httpHost.getPort());
            uriBuilder.setPath(path);
            if (parameters != null) {
                for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                    uriBuilder.addParameter(parameter.getKey(), parameter.getValue());
                }
            }
            return uriBuilder.build();
        } catch (URISyntaxException e) {
            String message = "Error building URI " + path + " with parameters " + parameters;
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INTERNAL_ERROR,
                    message, message, e);
        }
    }

    protected HttpResponse executeGet(String path) throws DataSourceErrorException {
        return executeGet(path, null);
    }

    /**
     * Goes through execute, so initRequest applies to GET requests too.
     */
    protected HttpResponse executeGet(String path, Map<String, String> parameters)
            throws DataSourceErrorException {
        return execute(createGetRequest(path, parameters));
    }

    protected HttpGet createGetRequest(String path, Map<String, String> parameters)
            throws DataSourceErrorException {
        return new HttpGet(buildUri(path, parameters));
    }

    protected HttpPost createPostRequest(String path)
            throws DataSourceErrorException {
        // The request has no query parameters and no body, so callers set the entity themselves.
        return new HttpPost(buildUri(path, null));
    }

    @Override
    public void close() throws IOException {
        // The finally block makes sure the parent is closed even if closing the client throws.
        try {
            CloseableHttpClient httpClient = getHttpClient();
            if (httpClient != null) {
                httpClient.close();
            }
        } finally {
            super.close();
        }
    }

    public static boolean isStatusCodeGood(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        // Only 2xx codes count as good, so redirects and informational codes are treated as
        // failures.
        return statusCode >= 200 && statusCode <= 299;
    }

    /**
     * Takes the first charset parameter it can resolve across all Content-Type headers. Unknown
     * charset names are logged and skipped. Example: "text/html; charset=UTF-8" gives UTF-8, and
     * no charset gives defaultCharset.
     */
    public static Charset extractCharset(HttpMessage message, Charset defaultCharset) {
        for (Header header : message.getHeaders(HttpHeaders.CONTENT_TYPE)) {
            for (HeaderElement element : header.getElements()) {
                NameValuePair charset = element.getParameterByName("charset");
                if (charset != null) {
                    try {
                        return Charset.forName(charset.getValue());
                    } catch (UnsupportedCharsetException ignore) {
                        logger.warn("Unknown charset: " + charset.getValue());
                    }
                }
            }
        }
        return defaultCharset;
    }

    /**
     * Returns null for a null response or entity. Otherwise it reads the whole body in the
     * response's charset, falling back to the platform default. For a non-2xx status, it throws
     * with the body as the message.
     */
    public static String extractBody(HttpResponse response) throws IOException, DataSourceErrorException {
        if (response != null && response.getEntity() != null) {
            try (InputStream in = response.getEntity().getContent()) {
                String body = IOUtils.toString(in, extractCharset(response, Charset.defaultCharset()));
                if (!isStatusCodeGood(response)) {
                    DataSourceErrorType errorType = DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE;
                    // A blank error body is replaced by the status line. Example: a blank 404
                    // becomes "Error 404 : Not Found" with type CONFIGURATION. Codes 400 and 500
                    // fall outside the strict 401 to 499 range and stay
                    // UNEXPECTED_DATA_FROM_DEVICE.
                    if (StringUtils.isBlank(body)) {
                        if (response.getStatusLine() != null) {
                            body = String.format("Error %d : %s",
                                    response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
                            errorType = (response.getStatusLine().getStatusCode() > 400)
                                    && (response.getStatusLine().getStatusCode() < 500)
                                    ? DataSourceErrorType.CONFIGURATION : errorType;
                        } else {
                            body = "Request failed!";
                        }
                    }
                    throw new DataSourceErrorException(errorType, body, body);
                }
                return body;
            }
        }
        return null;
    }

    public static BufferedReader openReader(HttpResponse response) throws IOException {
        // Uses the platform default charset unless a Content-Type header names another.
        return openReader(response, Charset.defaultCharset());
    }

    /**
     * Does not check the entity for null. The caller owns the returned reader and must close it,
     * which also closes the content stream.
     */
    public static BufferedReader openReader(HttpResponse response, Charset defaultCharset) throws IOException {
        return new BufferedReader(new InputStreamReader(response.getEntity().getContent(),
                extractCharset(response, defaultCharset)));
    }
}
