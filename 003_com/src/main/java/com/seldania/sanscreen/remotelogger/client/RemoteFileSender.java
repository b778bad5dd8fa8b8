/*
 * Uploads a local file to a remote logger endpoint over HTTPS as a multipart POST. The constructor
 * fixes the target host and port, falling back to the RMI server hostname property and the
 * https.port property. Each sendFile call builds a fresh client with preemptive basic
 * authentication using the internal login, asks CertificateDownloader for the server certificate,
 * posts the file and drains the reply. Failures are logged rather than propagated.
 */
package com.seldania.sanscreen.remotelogger.client;

import com.soltevo.oci.common.util.Login;
import com.seldania.commons.keystore.CertificateDownloader;
import com.seldania.commons.keystore.CertificateDownloaderException;
import com.seldania.sanscreen.remotelogger.server.sessions.RemoteLoggerException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class RemoteFileSender {

    private static final Logger logger = Logger.getLogger(RemoteFileSender.class);

    /**
     * Bare host name. With the no-argument constructor it is the RMI hostname with scheme and port
     * stripped, and it is null when that property is unset.
     */
    private String baseAddress;
    /**
     * Kept as text and parsed only in sendFile, so a non-numeric value first surfaces there as a
     * NumberFormatException, which is caught and logged.
     */
    private String altPort; // https port

    public RemoteFileSender() {
        this(null, null);
    }

    public RemoteFileSender(String baseAddress, String altPort) {
        this.baseAddress = (baseAddress != null)? baseAddress : getFromCodeBase();
        this.altPort = (altPort == null)? System.getProperty("https.port", "443") : altPort;
    }

    private String getFromCodeBase() {
        String codebase =  System.getProperty("java.rmi.server.hostname");
        return (codebase != null)? codebase.replaceAll("^https?://", "").replaceAll(":.*", "") : null;
    }

    /**
     * When destFileName is given, its first element names both the multipart part and its file
     * name; otherwise the local file's name is used. Further varargs are ignored.
     */
    public void sendFile(File localFilePath, /*Optional*/ String... destFileName) throws RemoteLoggerException {

    	CloseableHttpClient client = null;
    	CloseableHttpResponse response = null;

    	try {

            HttpHost target = new HttpHost(baseAddress, Integer.parseInt(altPort), "https");

            CredentialsProvider credsProvider = new BasicCredentialsProvider();
            String targetHostName = target.getHostName();
            int targetPort = target.getPort();

        	credsProvider.setCredentials(
        			new AuthScope(targetHostName, targetPort),
        			new UsernamePasswordCredentials(Login.INTERNAL.account(), Login.INTERNAL.password()));

        	// Called before any request is sent; a CertificateDownloaderException here skips the
        	// upload and is only logged.
        	new CertificateDownloader().downloadIfNeeded(targetHostName, targetPort, 5000);

            client = HttpClients.custom()
                    .setSSLHostnameVerifier(new DefaultHostnameVerifier())
                    .build();

            // Registering a BasicScheme for the target in the auth cache makes the client send the
            // credentials with the first request instead of waiting for a 401 challenge.
            AuthCache authCache = new BasicAuthCache();
            authCache.put(target, new BasicScheme());

            HttpClientContext localContext = HttpClientContext.create();
            localContext.setCredentialsProvider(credsProvider);
            localContext.setAuthCache(authCache);

            URI uri = new URIBuilder()
            		.setScheme("https")
            		.setHost(baseAddress)
            		.setPort(Integer.valueOf(altPort))
            		.setPath("/compose/remotelogger")
            		.build();

            String partFileName = (destFileName != null && destFileName.length > 0)? destFileName[0] : localFilePath.getName();
            HttpPost httppost = new HttpPost(uri);
            FileBody filePart = new FileBody(localFilePath, ContentType.DEFAULT_BINARY, partFileName);
            HttpEntity reqEntity = MultipartEntityBuilder.create()
                    .addPart(partFileName, filePart)
                    .build();

            httppost.setEntity(reqEntity);

            response = client.execute(target, httppost, localContext);
            // Reads the response body to its end so the connection can be released.
            EntityUtils.consume(response.getEntity());

        } catch (CertificateDownloaderException | IOException | URISyntaxException | NumberFormatException e) {

        	// The exception is logged and not rethrown, so callers get no RemoteLoggerException
        	// from this path.
        	logger.error("Failed to send remote file", e);

        } finally {

            IOUtils.closeQuietly(client);
            IOUtils.closeQuietly(response);
        }
    }
}
