package com.seldania.commons.keystore;

/**
 * A server's certificate could not be fetched or kept in the trust store.
 */
public class CertificateDownloaderException extends Exception {

    public CertificateDownloaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
