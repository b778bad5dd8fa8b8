/*
 * Supplies the truststore password from SecurityUtils and a File for
 * CommunicationManager.TRUST_STORE_PATH, both looked up afresh on each call.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.soltevo.oci.platform.http.TrustStoreCredentialProvider;
import com.seldania.sanscreen.acquisition.util.SecurityUtils;

import java.io.File;

/**
 * Small wrapper class that implements the TrustStoreCredentialProvider interface
 */
public class TrustStoreCredentialProviderImpl implements TrustStoreCredentialProvider {

	public TrustStoreCredentialProviderImpl() {

	}

	public String getTrustStorePassword() {
		return SecurityUtils.getTruststorePassword();
	}

	public File getTrustStoreFile() {
		return new File(CommunicationManager.TRUST_STORE_PATH);
	}

}
