package com.seldania.sanscreen.usermanager.interfaces.remote;

import com.soltevo.oci.platform.common.cert.CertificateSummary;
import com.seldania.sanscreen.activedirectory.LdapException;
import com.seldania.sanscreen.usermanager.interfaces.data.LdapConfig;

import java.util.List;

import javax.ejb.Remote;

/**
 * Remote interface, so arguments and results are passed by value across the call and must be
 * serializable.
 */
@Remote
public interface LdapSession
{

    /**
     * Portable global JNDI name for the usermanager application's LdapSessionEJB, qualified by
     * this interface's name; it must change if the interface is moved or renamed.
     */
    public static final String JNDI_NAME = "java:global/usermanager/LdapSessionEJB!com.seldania.sanscreen.usermanager.interfaces.remote.LdapSession";
    /**
     * Gets the LDAP authentication configuration data.
     *
     * @return The LDAP configuration data, or null if not initialized
     */
    LdapConfig getConfig();

    /**
     * Sets the LDAP authentication configuration data.
     *
     * @param config LDAP configuration data
     */
    void setConfig(LdapConfig config);

    /**
     * Removes the current LDAP authentication configuration data.
     *
     */
    void removeConfig();

    /**
     * Declares plain Exception, so callers must handle any checked failure; the HTTP client passes
     * Exception.class to execute to match this signature.
     */
    void flushJaasAuthenticationCache() throws Exception;

    /**
     * Validates the LDAP-based authentication configuration credentials.
     *
     * @param server LDAP server for testing the LDAP-based authentication config
     * @param userName Username for testing the LDAP-based authentication config
     * @param password Password for testing the LDAP-based authentication config
     *
     * @return true if the username and password is valid, otherwise false
     */
    boolean validateConnectionCredentials(String server, String userName, String password);

    /**
     * Gets the summary information for all of the certificates installed in the installation-specific 
     * Java keystore
     *
     * @return Summary info for all of the certificates in the keystore, or null
     */
    List<CertificateSummary> getCertificateSummaries() throws LdapException;

    /**
     * Creates a certificate using the specified alias and certificate info.
     * If a certificate with the same alias already exists it will be replaced
     * by the new certificate.
     * 
     * @param alias A unique alias name for the certificate
     * @param certificateInfo A byte stream containing the certificate data
     * @return obfuscated summary data for all installed certificates
     * @throws LdapException on error
     */
    List<CertificateSummary> createCertificate(String alias, byte[] certificateInfo) throws LdapException;

    /**
     * Obtains and installs the certificate from the specified LDAP server using the
     * specified port.
     * @param server Host name/IP of the LDAP server
     * @param port Port number to use on the LDAP server
     * @return obfuscated summary data for all installed certificates
     * @throws LdapException on error
     */
    List<CertificateSummary> createCertificate(String server, int port) throws LdapException;
}
