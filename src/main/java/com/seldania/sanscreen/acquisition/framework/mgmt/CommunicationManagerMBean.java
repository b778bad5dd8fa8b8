package com.seldania.sanscreen.acquisition.framework.mgmt;

/**
 * The SACM Communication Management MBean.
 *
 */
public interface CommunicationManagerMBean extends FrameworkServiceMBean {
    /**
     * Test reachability of the server.
     */
    boolean testConnectionWithServer();

    /**
     * Get default download timeout for certificates.
     *
     * @return default timeout used to download certificates.
     */
    int getDefaultCertificateDownloadTimeout();

    /**
     * Set default timeout for certificate download.
     *
     * @param timeout default timeout value.
     */
    void setDefaultCertificateDownloadTimeout(int timeout);
}
