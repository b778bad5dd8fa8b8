/*
 * Runs one remote session call per execute. call builds the POST from the Builder's fields, and
 * createClient makes a fresh client with timeouts, an optional interceptor and a TLS context from
 * createSslContext. The answer then either becomes the result or goes through toException. Two
 * static volatile settings, the interceptor and the trust store provider, are shared by every
 * instance and read on each call, so they must be set before the calls that need them.
 */
package com.soltevo.oci.platform.http;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;

/**
 * Calls a method of a remote session (EJB) over HTTP. The call is a POST to
 * {@code <serverBaseURL><path>} (for example {@code <codebase>/compose/rest/ejb/SummarySession/getCodeVersion}),
 * with the params as query parameters and the request object, if any, as the JSON body. A 2xx
 * answer's JSON body is read into the response class or type; an empty body gives null. Any other
 * answer carries {@code {"exceptionClass": "<class name>", "message": "<text>"}}: when the class is
 * one of the exceptions the caller declares (or a subclass), that exception is thrown, else an
 * {@link RmiHttpRuntimeException}.
 * <p>
 * A call with a user JWT sends it as {@code Authorization: Bearer <JWT>}; a call without one goes
 * through the process's request interceptor, if one is set (the acquisition unit adds its own JWT
 * there). HTTPS servers are checked against the process's trust store when a provider is set, else
 * against the JVM's, and their host names with {@link DomainHostnameVerifier}.
 */
public class RmiHttpClient<T> implements AutoCloseable {

    /**
     * Header that carries the tenant id; it is sent only when the Builder has one.
     */
    public static final String TENANT_ID_HEADER = "X-Tenant-Id";
    /**
     * 600 seconds, used for both the connect and socket timeouts unless the Builder overrides it.
     */
    private static final int DEFAULT_READ_TIMEOUT_SECONDS = 600;
    /**
     * One reader shared by all calls; unknown JSON fields in answers and error bodies are ignored
     * instead of failing the read.
     */
    private static final ObjectMapper READER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * volatile so that a setter called in one thread is seen by calls in other threads. Each call
     * reads the value once into a local.
     */
    private static volatile HttpRequestInterceptor requestInterceptor;
    private static volatile TrustStoreCredentialProvider trustStoreCredentialProvider;

    /**
     * The Builder is kept by reference, not copied, so changing it after build changes every later
     * execute of this client.
     */
    private final Builder spec;

    private RmiHttpClient(Builder spec) {
        this.spec = spec;
    }

    /**
     * Sets the interceptor that every call without a user JWT goes through.
     */
    public static void setRequestInterceptor(HttpRequestInterceptor interceptor) {
        requestInterceptor = interceptor;
    }

    /**
     * Sets the trust store that HTTPS servers are checked against.
     */
    public static void setTrustStoreCredentialProvider(TrustStoreCredentialProvider provider) {
        trustStoreCredentialProvider = provider;
    }

    public static <T> Builder builder() {
        return new Builder();
    }

    /**
     * Each call opens and closes its own HTTP client, so nothing is held between calls.
     */
    @Override
    public void close() {
    }

    /**
     * With no declared exceptions, every non-2xx answer surfaces as RmiHttpRuntimeException.
     */
    public <T> T execute() {
        return call();
    }

    /**
     * E is thrown when the error body names E or a subclass of it that has a public String or
     * no-argument constructor.
     */
    public <T, E extends Exception> T execute(Class<E> exceptionClass) throws E {
        return call(exceptionClass);
    }

    /**
     * Declared classes are tried in order, so when both match, exceptionClass1 wins.
     */
    public <T, E1 extends Exception, E2 extends Exception> T execute(Class<E1> exceptionClass1, Class<E2> exceptionClass2)
            throws E1, E2 {
        return call(exceptionClass1, exceptionClass2);
    }

    /**
     * The casts are unchecked: T is whatever Jackson reads, and E only lets the compiler accept
     * throwing the reflected exception. A RuntimeException from toException still propagates
     * unchecked.
     */
    @SuppressWarnings("unchecked")
    private <T, E extends Exception> T call(Class<?>... declaredExceptions) throws E {
        HttpPost post;
        try {
            // Base URL and path are joined as plain text, so one of them must supply the slash
            // between them, and a null in either becomes the text null.
            URIBuilder uri = new URIBuilder(spec.serverBaseURL + spec.path);
            if (spec.params != null) {
                for (Map.Entry<String, String> param : spec.params.entrySet()) {
                    uri.addParameter(param.getKey(), param.getValue());
                }
            }
            post = new HttpPost(uri.build());
        } catch (URISyntaxException e) {
            throw new RmiHttpRuntimeException("Invalid URL " + spec.serverBaseURL + spec.path, e);
        }
        post.setHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());
        if (spec.tenantId != null) {
            post.setHeader(TENANT_ID_HEADER, spec.tenantId);
        }
        // A call with a user JWT gets no interceptor in createClient, so the process's own JWT
        // cannot replace this header.
        if (spec.userJWT != null) {
            post.setHeader("Authorization", "Bearer " + spec.userJWT);
        }

        // A new client per call, closed once the answer has been read, so no connection survives
        // the call.
        try (CloseableHttpClient client = createClient()) {
            if (spec.requestObject != null) {
                // A new writer per call, because ESCAPE_NON_ASCII is set on its factory and must
                // not reach other calls; with escapeNonAscii, é is sent as the escape for U+00E9.
                ObjectMapper writer = new ObjectMapper();
                writer.getFactory().configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, spec.escapeNonAscii);
                String json = spec.requestType == null ? writer.writeValueAsString(spec.requestObject)
                        : writer.writerFor(spec.requestType).writeValueAsString(spec.requestObject);
                post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
            }
            try (CloseableHttpResponse response = client.execute(post)) {
                int status = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                // A missing entity reads as an empty body: a 2xx answer then gives null, and an
                // error answer gives an empty message.
                String body = entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
                if (status >= 200 && status < 300) {
                    // Without a response class or type, any body is dropped and the call returns
                    // null.
                    if (body.isEmpty() || (spec.responseClass == null && spec.responseType == null)) {
                        return null;
                    }
                    // responseType wins over responseClass when both are set, for example for a
                    // List of beans.
                    if (spec.responseType != null) {
                        return (T) READER.readValue(body, spec.responseType);
                    }
                    return (T) READER.readValue(body, spec.responseClass);
                }
                throw (E) toException(post, status, body, declaredExceptions);
            }
        } catch (IOException e) {
            throw new RmiHttpRuntimeException("Call " + post.getURI() + " failed: " + e.getMessage(), e);
        }
    }

    /**
     * Returns, and never throws, the exception for a non-2xx answer. It reads exceptionClass and
     * message from a JSON object body, tries each declared class in order, and falls back to
     * RmiHttpRuntimeException with the status.
     */
    private static Exception toException(HttpPost post, int status, String body, Class<?>[] declaredExceptions) {
        String exceptionClass = null;
        // A body that is not a JSON object keeps the raw body as the message; a JSON object
        // without a message field gives null.
        String message = body;
        try {
            JsonNode error = READER.readTree(body);
            if (error != null && error.isObject()) {
                exceptionClass = error.path("exceptionClass").asText(null);
                message = error.path("message").asText(null);
            }
        } catch (IOException e) {
            // not a JSON error: the body is the message
        }
        if (exceptionClass != null) {
            for (Class<?> declared : declaredExceptions) {
                try {
                    // With initialize false, the class loads without running its static
                    // initializers; the declared class's loader resolves the name.
                    Class<?> thrown = Class.forName(exceptionClass, false, declared.getClassLoader());
                    // Example: exceptionClass com.soltevo.oci.platform.common.param.ParamException
                    // with NestedStackTraceException declared passes this test and becomes new
                    // ParamException(message).
                    if (declared.isAssignableFrom(thrown)) {
                        try {
                            return (Exception) thrown.getConstructor(String.class).newInstance(message);
                        } catch (NoSuchMethodException e) {
                            // getConstructor sees only public constructors, so a class with
                            // neither public form falls to the catch and the next declared class
                            // is tried.
                            return (Exception) thrown.getConstructor().newInstance();
                        }
                    }
                } catch (ReflectiveOperationException | LinkageError e) {
                    // not this declared exception
                }
            }
        }
        return new RmiHttpRuntimeException("Call " + post.getURI() + " failed with status " + status
                + (exceptionClass == null ? "" : " (" + exceptionClass + ")") + ": " + message, status, null);
    }

    /**
     * Builds each call's client: timeouts from the Builder, the process interceptor only for calls
     * without a user JWT, and an explicit TLS socket factory that takes the place of the one
     * system properties would give.
     */
    private CloseableHttpClient createClient() throws IOException {
        // Seconds to milliseconds: 600 gives 600000, and above 2147483 seconds the int cast wraps.
        int readTimeoutMs = (int) TimeUnit.SECONDS.toMillis(spec.readTimeoutSeconds);
        // The same value limits both connecting and each wait for data.
        HttpClientBuilder builder = HttpClients.custom()
                .setDefaultRequestConfig(RequestConfig.custom()
                        .setConnectTimeout(readTimeoutMs)
                        .setSocketTimeout(readTimeoutMs)
                        .build())
                .useSystemProperties();
        HttpRequestInterceptor interceptor = requestInterceptor;
        if (spec.userJWT == null && interceptor != null) {
            builder.addInterceptorLast(interceptor);
        }
        // A new SSL context is made per call, so a changed trust store file or provider applies
        // from the next call on.
        builder.setSSLSocketFactory(new SSLConnectionSocketFactory(createSslContext(), new DomainHostnameVerifier()));
        return builder.build();
    }

    private static SSLContext createSslContext() throws IOException {
        try {
            TrustStoreCredentialProvider provider = trustStoreCredentialProvider;
            // Without a provider, the JVM's default context applies.
            if (provider == null) {
                return SSLContext.getDefault();
            }
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // The trust store is read from disk on every call; a missing file throws
            // FileNotFoundException, which call wraps like any IOException.
            try (InputStream in = new FileInputStream(provider.getTrustStoreFile())) {
                trustStore.load(in, provider.getTrustStorePassword().toCharArray());
            }
            // A null trust strategy leaves the standard chain check against this store; no key
            // material is loaded, so no client certificate is offered.
            return new SSLContextBuilder().loadTrustMaterial(trustStore, null).build();
        } catch (GeneralSecurityException e) {
            throw new IOException("Failed to set up TLS: " + e.getMessage(), e);
        }
    }

    /**
     * Describes one call.
     */
    public static class Builder {
        private String serverBaseURL;
        private String tenantId;
        private String path;
        private Map<String, String> params;
        private Object requestObject;
        private JavaType requestType;
        private Class<?> responseClass;
        private TypeReference<?> responseType;
        /**
         * When set, this is sent as a Bearer header and the process interceptor is skipped.
         */
        private String userJWT;
        private boolean escapeNonAscii;
        private int readTimeoutSeconds = DEFAULT_READ_TIMEOUT_SECONDS;

        public Builder serverBaseURL(String serverBaseURL) {
            this.serverBaseURL = serverBaseURL;
            return this;
        }

        public Builder tenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * Leaves any requestType set earlier in place.
         */
        public Builder requestObject(Object requestObject) {
            this.requestObject = requestObject;
            return this;
        }

        /**
         * @param requestType the type the request object is written as
         */
        public Builder requestObject(Object requestObject, JavaType requestType) {
            this.requestObject = requestObject;
            this.requestType = requestType;
            return this;
        }

        public Builder responseClass(Class<?> responseClass) {
            this.responseClass = responseClass;
            return this;
        }

        public Builder responseType(TypeReference<?> responseType) {
            this.responseType = responseType;
            return this;
        }

        public Builder withUserJWT(String userJWT) {
            this.userJWT = userJWT;
            return this;
        }

        public Builder escapeNonAscii(boolean escapeNonAscii) {
            this.escapeNonAscii = escapeNonAscii;
            return this;
        }

        /**
         * Sets only readTimeoutSeconds, which is used for both the connect and socket timeouts.
         */
        public Builder overrideReadTimeoutAndDoNotCreateShutdownHook(int readTimeoutSeconds) {
            this.readTimeoutSeconds = readTimeoutSeconds;
            return this;
        }

        /**
         * Hands this Builder itself to the client, so it must not be reused for another call while
         * that client is still in use.
         */
        public <T> RmiHttpClient<T> build() {
            return new RmiHttpClient<>(this);
        }
    }
}
