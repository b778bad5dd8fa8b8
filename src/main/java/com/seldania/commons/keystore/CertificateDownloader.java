package com.seldania.commons.keystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Fetches the certificate a TLS server presents and adds it to a trust store file when the store
 * does not hold it yet, so later connections to that server are trusted.
 */
public class CertificateDownloader {
    private final String trustStorePath;
    private final String trustStorePassword;

    public CertificateDownloader(String trustStorePath, String trustStorePassword) {
        this.trustStorePath = trustStorePath;
        this.trustStorePassword = trustStorePassword;
    }

    public void downloadIfNeeded(String host, int port, int timeoutMs) throws CertificateDownloaderException {
        try {
            KeyStore trustStore = loadTrustStore();
            X509Certificate[] chain = fetchChain(host, port, timeoutMs);
            if (chain.length == 0 || trustStore.getCertificateAlias(chain[0]) != null) {
                return;
            }
            trustStore.setCertificateEntry(host + ":" + port, chain[0]);
            try (OutputStream out = new FileOutputStream(trustStorePath)) {
                trustStore.store(out, trustStorePassword.toCharArray());
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new CertificateDownloaderException("Failed to download the certificate of " + host + ":" + port
                    + ": " + e.getMessage(), e);
        }
    }

    /**
     * @return the JDBC connection properties that make the driver check servers against the trust
     *         store
     */
    public Properties buildJdbcConnectionProps() {
        Properties props = new Properties();
        props.setProperty("useSSL", "true");
        props.setProperty("requireSSL", "true");
        props.setProperty("verifyServerCertificate", "true");
        props.setProperty("trustCertificateKeyStoreUrl", new File(trustStorePath).toURI().toString());
        props.setProperty("trustCertificateKeyStorePassword", trustStorePassword);
        return props;
    }

    private KeyStore loadTrustStore() throws IOException, GeneralSecurityException {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        File file = new File(trustStorePath);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                trustStore.load(in, trustStorePassword.toCharArray());
            }
        } else {
            trustStore.load(null, null);
        }
        return trustStore;
    }

    private static X509Certificate[] fetchChain(String host, int port, int timeoutMs) throws IOException, GeneralSecurityException {
        final X509Certificate[][] presented = {new X509Certificate[0]};
        TrustManager recorder = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                presented[0] = chain;
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {recorder}, null);
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket()) {
            socket.connect(new InetSocketAddress(host, port), timeoutMs);
            socket.setSoTimeout(timeoutMs);
            socket.startHandshake();
        }
        return presented[0];
    }

}
