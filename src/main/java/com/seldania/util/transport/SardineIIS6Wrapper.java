/*
 * Implements the Sardine WebDAV client interface by passing nearly every call to a SardineImpl
 * delegate, while directory creation and plain stream uploads go through a second Apache
 * HttpClient built from the same builder. Those two requests share the execute helper, which
 * reuses one HttpContext across calls and clears its redirect history before each send. MKCOL is
 * sent as a body-capable request with no entity. Callers should finish with shutdown, which closes
 * the separate client as well as the delegate.
 */
package com.seldania.util.transport;

import com.github.sardine.DavAce;
import com.github.sardine.DavAcl;
import com.github.sardine.DavPrincipal;
import com.github.sardine.DavQuota;
import com.github.sardine.DavResource;
import com.github.sardine.Sardine;
import com.github.sardine.impl.SardineImpl;
import com.github.sardine.impl.handler.VoidResponseHandler;
import com.github.sardine.report.SardineReport;
import com.soltevo.oci.platform.common.http.HttpClientBuilderFactory;
import com.soltevo.oci.platform.common.http.HttpProxyConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

/**
 * WebDAV class for IIS6 support which require 0-length header in MKCOL
 */
public class SardineIIS6Wrapper implements Sardine {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Serves every Sardine operation except createDirectory and put(String, InputStream). It is
     * configured from the same builder as client, so whatever the factory set up applies to both.
     */
    final SardineImpl sardine;
    /**
     * One context is shared by every request sent through execute, so state kept in it, such as
     * the redirect history, persists between calls unless cleared.
     */
    private final HttpContext context = new BasicHttpContext();
    /**
     * A separate client used only by execute for MKCOL and the stream upload; shutdown closes it.
     */
    final CloseableHttpClient client;
    SardineIIS6Wrapper(boolean isHttps, HttpProxyConfiguration proxyConfiguration, String username, String password){
        // build is called on this builder twice, once inside the delegate and once for client, so
        // both start from the same factory configuration.
        HttpClientBuilder httpClientBuilder = HttpClientBuilderFactory.getHttpClientBuilder(isHttps, proxyConfiguration, username, password);
        sardine = new SardineImpl(httpClientBuilder);
        client = httpClientBuilder.build();
    }
    /**
     * This changes credentials on the delegate only; requests sent through execute keep the
     * credentials given to the constructor, because client was already built.
     */
    public void setCredentials(String username, String password) {
        sardine.setCredentials(username, password);
    }

    public void setCredentials(String username, String password, String domain, String workstation) {
        sardine.setCredentials(username, password, domain, workstation);
    }

    public List<DavResource> getResources(String url) throws IOException {
        return sardine.getResources(url);
    }

    public List<DavResource> list(String url) throws IOException {
        return sardine.list(url);
    }

    public List<DavResource> list(String url, int depth) throws IOException {
        return sardine.list(url, depth);
    }

    public List<DavResource> list(String url, int depth, Set<QName> props) throws IOException {
        return sardine.list(url, depth, props);
    }

    public List<DavResource> list(String url, int depth, boolean allProp) throws IOException {
        return sardine.list(url, depth, allProp);
    }

    public List<DavResource> propfind(String url, int depth, Set<QName> props) throws IOException {
        return sardine.propfind(url, depth, props);
    }

    public <T> T report(String url, int depth, SardineReport<T> report) throws IOException {
        return sardine.report(url, depth, report);
    }

    public List<DavResource> search(String url, String language, String query) throws IOException {
        return sardine.search(url, language, query);
    }

    public void setCustomProps(String url, Map<String, String> addProps, List<String> removeProps) throws IOException {
        sardine.setCustomProps(url, addProps, removeProps);
    }

    public List<DavResource> patch(String url, Map<QName, String> addProps) throws IOException {
        return sardine.patch(url, addProps);
    }

    public List<DavResource> patch(String url, Map<QName, String> addProps, List<QName> removeProps) throws IOException {
        return sardine.patch(url, addProps, removeProps);
    }

    public List<DavResource> patch(String url, List<Element> addProps, List<QName> removeProps) throws IOException {
        return sardine.patch(url, addProps, removeProps);
    }

    public List<DavResource> patch(String url, List<Element> addProps, List<QName> removeProps, Map<String, String> headers) throws IOException {
        return sardine.patch(url, addProps, removeProps, headers);
    }

    public InputStream get(String url) throws IOException {
        return sardine.get(url);
    }

    public InputStream get(String url, Map<String,String> headers) throws IOException {
        return sardine.get(url, headers);
    }

    public void put(String url, byte[] data) throws IOException {
        sardine.put(url, data);
    }

    @Override
    public void put(String url, InputStream dataStream) throws IOException {
        // A length of -1 marks the content length as unknown, so HttpClient sends the body with
        // chunked transfer encoding instead of a fixed Content-Length.
        InputStreamEntity entity = new InputStreamEntity(dataStream, -1);
        HttpPut put = new HttpPut(url);
        put.setEntity(entity);
        try {
            // This goes through this class's own client, not the delegate. VoidResponseHandler
            // turns a non-success status into an HttpResponseException, which the catch below
            // inspects.
            this.execute(put, new VoidResponseHandler());
        }
        catch (HttpResponseException e) {
            // Retry after removing the "Expect" header
            if (e.getStatusCode() == HttpStatus.SC_EXPECTATION_FAILED) {
                // A 417 means the server rejected the Expect: 100-continue handshake, and dropping
                // that header lets the same request be sent as a plain upload.
                put.removeHeaders(HttpHeaders.EXPECT);
                // The body can be resent only if the entity can replay its content; otherwise the
                // original 417 is rethrown below.
                if (entity.isRepeatable()) {
                    this.execute(put, new VoidResponseHandler());
                    return;
                }
            }
            // Any other status, or a 417 that could not be retried, reaches the caller unchanged.
            throw e;
        }
    }

    public void put(String url, byte[] data, String contentType) throws IOException {
        sardine.put(url, data, contentType);
    }

    public void put(String url, InputStream dataStream, String contentType) throws IOException {
        sardine.put(url, dataStream, contentType);
    }

    public void put(String url, InputStream dataStream, String contentType, boolean expectContinue) throws IOException {
        sardine.put(url, dataStream, contentType, expectContinue);
    }

    public void put(String url, InputStream dataStream, String contentType, boolean expectContinue, long contentLength) throws IOException {
        sardine.put(url, dataStream, contentType, expectContinue, contentLength);
    }

    public void put(String url, InputStream dataStream, Map<String, String> headers) throws IOException {
        sardine.put(url, dataStream, headers);
    }

    public void put(String url, File localFile, String contentType) throws IOException {
        sardine.put(url, localFile, contentType);
    }

    public void put(String url, File localFile, String contentType, boolean expectContinue) throws IOException {
        sardine.put(url, localFile, contentType, expectContinue);
    }

    public void delete(String url) throws IOException {
        sardine.delete(url);
    }

    public void delete(String url, Map<String, String> headers) throws IOException {
        sardine.delete(url, headers);
    }

    @Override
    public void createDirectory(String url) throws IOException {
        // Because this request type can carry a body but none is set, HttpClient's content
        // handling adds Content-Length: 0 to the MKCOL.
        HttpMkColNoHeader mkcol = new HttpMkColNoHeader(url);
        // A refused MKCOL, for example 405 when the collection already exists, surfaces as an
        // HttpResponseException.
        this.execute(mkcol, new VoidResponseHandler());
    }

    /**
     * Shared send path for requests that bypass the delegate. It clears the redirect history in
     * the shared context, runs the request with the given handler, and on I/O failure aborts the
     * request so its connection is released before the exception is rethrown.
     */
    protected <T> T execute(HttpRequestBase request, ResponseHandler<T> responseHandler) throws IOException {
        try {
            // Reset Redirect Locations
            context.removeAttribute(DefaultRedirectStrategy.REDIRECT_LOCATIONS);
            // DefaultRedirectStrategy records every URI followed under that attribute and rejects
            // a repeat as a circular redirect unless those are allowed. Clearing it stops one
            // call's redirects from failing a later call to the same URL.
            return client.execute(request, responseHandler, context);
        }
        catch (IOException e) {
            // abort only releases the failed request's connection; the exception is still
            // rethrown.
            request.abort();
            throw e;
        }
    }

    public void move(String sourceUrl, String destinationUrl) throws IOException {
        sardine.move(sourceUrl, destinationUrl);
    }

    public void move(String sourceUrl, String destinationUrl, boolean overwrite) throws IOException {
        sardine.move(sourceUrl, destinationUrl, overwrite);
    }

    public void move(String sourceUrl, String destinationUrl, boolean overwrite, Map<String, String> headers) throws IOException {
        sardine.move(sourceUrl, destinationUrl, overwrite, headers);
    }

    public void copy(String sourceUrl, String destinationUrl) throws IOException {
        sardine.copy(sourceUrl, destinationUrl);
    }

    public void copy(String sourceUrl, String destinationUrl, boolean overwrite) throws IOException {
        sardine.copy(sourceUrl, destinationUrl, overwrite);
    }

    public void copy(String sourceUrl, String destinationUrl, boolean overwrite, Map<String, String> headers) throws IOException {
        sardine.copy(sourceUrl, destinationUrl, overwrite, headers);
    }

    @Override
    public boolean exists(String url) throws IOException {
        return sardine.exists(url);
    }

    public String lock(String url) throws IOException {
        return sardine.lock(url);
    }

    public String refreshLock(String url, String token, String file) throws IOException {
        return sardine.refreshLock(url, token, file);
    }

    public void unlock(String url, String token) throws IOException {
        sardine.unlock(url, token);
    }

    public DavAcl getAcl(String url) throws IOException {
        return sardine.getAcl(url);
    }

    public DavQuota getQuota(String url) throws IOException {
        return sardine.getQuota(url);
    }

    public void setAcl(String url, List<DavAce> aces) throws IOException {
        sardine.setAcl(url, aces);
    }

    public List<DavPrincipal> getPrincipals(String url) throws IOException {
        return sardine.getPrincipals(url);
    }

    public List<String> getPrincipalCollectionSet( String url ) throws IOException {
        return sardine.getPrincipalCollectionSet(url);
    }

    public void enableCompression() {
        sardine.enableCompression();
    }

    public void disableCompression() {
        sardine.disableCompression();
    }

    public void ignoreCookies() {
        sardine.ignoreCookies();
    }

    public void enablePreemptiveAuthentication(String hostname) {
        sardine.enablePreemptiveAuthentication(hostname);
    }

    public void enablePreemptiveAuthentication(URL url) {
        sardine.enablePreemptiveAuthentication(url);
    }

    public void enablePreemptiveAuthentication(String hostname, int httpPort, int httpsPort) {
        sardine.enablePreemptiveAuthentication(hostname, httpPort, httpsPort);
    }

    public void disablePreemptiveAuthentication() {
        sardine.disablePreemptiveAuthentication();
    }

    /**
     * Both clients are separate objects, so each must be closed. If client.close throws, the
     * exception propagates and the delegate is not shut down.
     */
    public void shutdown() throws IOException {
        client.close();
        sardine.shutdown();
    }


    /**
     * MKCOL request built on the entity-enclosing base only so that a body-less request still
     * carries a zero Content-Length; no entity is set anywhere in this class.
     */
    public class HttpMkColNoHeader extends HttpEntityEnclosingRequestBase {
        /**
         * URI.create throws IllegalArgumentException for a malformed string, for example one
         * containing an unescaped space.
         */
        public HttpMkColNoHeader(final String url) {
            this(URI.create(url));
        }

        public HttpMkColNoHeader(final URI url) {
            setURI(url);
        }

        @Override
        public String getMethod() {
            // The base class has no fixed verb, so this supplies the method name on the request
            // line.
            return "MKCOL";
        }
    }

}
