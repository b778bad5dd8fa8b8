/*
 * HostnameVerifier that hands every check to Apache HttpClient's DefaultHostnameVerifier;
 * RmiHttpClient installs it on its TLS socket factory.
 */
package com.soltevo.oci.platform.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;

/**
 * Accepts a server when the host name the client asked for matches the names in the server's
 * certificate (subject alternative names, or the common name), wildcards included.
 */
public class DomainHostnameVerifier implements HostnameVerifier {

    /**
     * Each verifier instance has one delegate, made with the default constructor.
     */
    private final HostnameVerifier delegate = new DefaultHostnameVerifier();

    @Override
    public boolean verify(String hostName, SSLSession session) {
        return delegate.verify(hostName, session);
    }
}
