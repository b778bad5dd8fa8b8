/*
 * Builds an Apache HttpClient builder preset with credentials and an optional proxy. The caller
 * adds any further settings and builds the client.
 */
package com.soltevo.oci.platform.common.http;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

/**
 * Makes the HTTP client builders of the server's outgoing connections: the user's credentials for
 * the target and, when a proxy is configured, the proxy and its credentials.
 */
public final class HttpClientBuilderFactory {

    private HttpClientBuilderFactory() {
    }

    /**
     * isHttps is the scheme of the target; the JVM's trust settings apply to it.
     */
    public static HttpClientBuilder getHttpClientBuilder(boolean isHttps, HttpProxyConfiguration proxyConfiguration,
            String username, String password) {
        // System properties, including the JVM's trust store settings, apply only to HTTPS
        // targets.
        HttpClientBuilder builder = isHttps ? HttpClients.custom().useSystemProperties() : HttpClients.custom();
        CredentialsProvider credentials = new BasicCredentialsProvider();
        if (username != null) {
            // AuthScope.ANY offers the user's credentials to every host and realm. A null username
            // sends none, and a null password is passed on as given.
            credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
        }
        // A null or empty host means no proxy, whatever the port and credentials hold.
        if (proxyConfiguration != null && proxyConfiguration.getHost() != null && !proxyConfiguration.getHost().isEmpty()) {
            HttpHost proxy = new HttpHost(proxyConfiguration.getHost(), proxyConfiguration.getPort());
            builder.setProxy(proxy);
            if (proxyConfiguration.getUserName() != null) {
                // These are scoped to the proxy's host and port, which matches the proxy more
                // closely than the ANY entry, so the proxy and the target each get their own
                // credentials.
                credentials.setCredentials(new AuthScope(proxy),
                        new UsernamePasswordCredentials(proxyConfiguration.getUserName(), proxyConfiguration.getPassword()));
            }
        }
        return builder.setDefaultCredentialsProvider(credentials);
    }
}
