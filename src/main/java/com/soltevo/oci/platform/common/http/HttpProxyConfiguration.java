/*
 * Serializable proxy settings read by HttpClientBuilderFactory: host and port select the proxy,
 * and a non-null userName adds proxy credentials.
 */
package com.soltevo.oci.platform.common.http;

import java.io.Serializable;

/**
 * The HTTP proxy the server goes through to reach outside hosts; no host means no proxy.
 */
public class HttpProxyConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private String host;
    /**
     * The no-argument constructor leaves this at 0, and it is passed to HttpHost as given.
     */
    private int port;
    private String userName;
    private String password;

    /**
     * Leaves host null, which HttpClientBuilderFactory reads as no proxy.
     */
    public HttpProxyConfiguration() {
    }

    public HttpProxyConfiguration(String host, int port, String userName, String password) {
        this.host = host;
        this.port = port;
        this.userName = userName;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
