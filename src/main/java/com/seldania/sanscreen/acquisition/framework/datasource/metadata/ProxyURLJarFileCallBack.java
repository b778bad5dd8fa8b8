/*
 * Supplies jar files for jar URLs by downloading them through the communication manager instead of
 * opening them locally. Retrieve sends an HTTP GET for the URL path, copies the response body into
 * a temporary file and wraps that file as a URLJarFile. On success the file is marked for deletion
 * at JVM exit; on failure it is deleted at once. The HTTP response is closed in every case.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.metadata;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.mgmt.CommunicationManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.jar.JarFile;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.CloseableHttpResponse;

import sun.net.www.protocol.jar.URLJarFile;
import sun.net.www.protocol.jar.URLJarFileCallBack;

public class ProxyURLJarFileCallBack implements URLJarFileCallBack {
    /**
     * Held weakly so this callback does not by itself keep the manager reachable.
     */
    private final WeakReference<CommunicationManager> communicationManager;
    
    public ProxyURLJarFileCallBack(CommunicationManager communicationManager) {
        this.communicationManager = new WeakReference<>(communicationManager);
    }

    @Override
    public JarFile retrieve(URL url) throws IOException {
        CloseableHttpResponse closeableHttpResponse= null;
        try {
            closeableHttpResponse = communicationManager.get().executeHttpGet(url.getPath(), Collections.emptyMap());
            try(InputStream inputStream = Utilities.extractResponseStream(closeableHttpResponse)) {
                // Copy the jar into a temporary file, removed again if it cannot be opened
                return AccessController.doPrivileged((PrivilegedExceptionAction<URLJarFile>) () -> {
                    // Runs with this class's own permissions, so file creation does not depend on
                    // the code that opened the URL.
                    Path path = Files.createTempFile("jar_cache", null);
                    try {
                        Files.copy(inputStream, path, StandardCopyOption.REPLACE_EXISTING);
                        URLJarFile urlJarFile = new URLJarFile(path.toFile());
                        path.toFile().deleteOnExit();
                        return urlJarFile;
                    } catch (Throwable e1) {
                        try {
                            Files.delete(path);
                        } catch (IOException ioe) {
                            e1.addSuppressed(ioe);
                        }
                        // The original failure is rethrown, with any delete failure attached as
                        // suppressed.
                        throw e1;
                    }
                });
            } catch (PrivilegedActionException e) {
                // doPrivileged wraps checked exceptions from the block; this unwraps them back to
                // the caller.
                throw (IOException) e.getException();
            }
        } catch (FrameworkException e) {
            // Request failures are reported as IOException with the cause kept, as the callback
            // signature requires.
            throw new IOException("Failed to retrieve jar file " + url.getPath(), e);
        } finally {
            IOUtils.closeQuietly(closeableHttpResponse);
        }
    }


}
