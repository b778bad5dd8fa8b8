/*
 * Supplies the file and password of the trust store that HTTPS servers are checked against.
 */
package com.soltevo.oci.platform.http;

import java.io.File;

/**
 * Gives the trust store that HTTPS servers are checked against, and its password.
 */
public interface TrustStoreCredentialProvider {

    String getTrustStorePassword();

    File getTrustStoreFile();
}
