package com.seldania.sanscreen.acquisition.util;

import com.soltevo.oci.common.vault.Vaults;
import com.seldania.commons.util.JarSignerUtility;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.mgmt.AcqAuthenticationKeyGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Security Utils
 */
public class SecurityUtils {

    private static final Logger logger = Logger.getLogger(SecurityUtils.class);

    private static Map<String, Certificate> NETAPP_TRUSTED_CERTIFICATES;

    private static void loadTrustedSignerCertificates() {
        // A null or empty map is reloaded on every call, so a trust store that yielded no
        // certificates is read again on the next verification.
        if (NETAPP_TRUSTED_CERTIFICATES == null || NETAPP_TRUSTED_CERTIFICATES.isEmpty()) {
            NETAPP_TRUSTED_CERTIFICATES = JarSignerUtility.getCertificatesFromStore(
                    SystemUtil.getAuTrustStorePath().toString(), SecurityUtils.getTruststorePassword(), 
                    // load both netapp certs and ours
                    Set.of("netapp", "acqcert"));
        }
    }

    /**
     * Verifies the specified JAR and returns true if successful.
     * Only the NETAPP_TRUSTED_CERTIFICATES verify it: when none loaded, no JAR is verified.
     * 
     * @param jarFile the JAR to verify
     * @return true if the JAR is verified
     * @throws IOException if the canonical path of the JAR cannot be resolved
     */
    public static boolean verifyJar(File jarFile) throws IOException {
        loadTrustedSignerCertificates();
        // With no trusted certificates loaded, a signature by any signer would hold, so none does.
        if (NETAPP_TRUSTED_CERTIFICATES != null && !NETAPP_TRUSTED_CERTIFICATES.isEmpty()) {
            return JarSignerUtility.verifyJarAgainstTrustedCertificates(NETAPP_TRUSTED_CERTIFICATES, jarFile.getCanonicalPath());
        } else {
            return false;
        }
    }

    public static String getValueFromVault(String attribute) {
        return Vaults.ACQUISITION.get(attribute);
    }
    
    public static String encryptFromVault(String valueToEncrypt) {
        return Vaults.ACQUISITION.encrypt(valueToEncrypt);
    }
    
    public static String decryptFromVault(String encryptedValue) {
        return Vaults.ACQUISITION.decrypt(encryptedValue);
    }
    
    public static String setupKeystorePasswordInVault(String keyName) {
        String password = generateRandomPassword();
        Vaults.ACQUISITION.store(keyName, password);
        return password;
    }

    /** Generate a random 130-bit value from SecureRandom encoded in base 32 */
    public static String generateRandomPassword() {
        // 130 random bits in base 32 give at most 26 characters (130 / 5). Leading zero digits are
        // dropped, so the result can be shorter.
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

    /**
     * <p>Returns the certificate stored under the "acquisition" alias in acq-keystore.jks,
     * provided that its certificate chain contains a certificate issued by CN=AU Service *.</p>
     * 
     * <p>We iterate through the aliases in our keystore and check the issuers of the
     * "acquisition" certificate chain.</p>
     * 
     * @return the "acquisition" certificate, null if not found or on failure.
     */
    public static X509Certificate getAuCertificate() {
        X509Certificate cert = null;
        try (InputStream stream = new FileInputStream(AcqAuthenticationKeyGenerator.KEY_PATH.resolve("acq-keystore.jks").toFile())){
            final KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            // This call may re-encrypt the keystore with a new password on its first use, before
            // the load below.
            String password = getKeystorePassword();
            keystore.load(stream, password.toCharArray());
            Enumeration<String> keystoreAliases = keystore.aliases();
            while (keystoreAliases.hasMoreElements()) {
                String alias = keystoreAliases.nextElement();
                
                // Only the "acquisition" alias is examined. Every other alias is skipped.
                if (alias.equals("acquisition")) {
                    for (Certificate certUsedToSignUs : keystore.getCertificateChain(alias)) {
                        if(certUsedToSignUs instanceof X509Certificate) {
                            X509Certificate c = (X509Certificate) certUsedToSignUs;
                            // The issuer DN is read here, not the subject. The match is a prefix
                            // match on "CN=AU Service".
                            Principal subject = c.getIssuerDN();
                            if (subject.getName() != null && subject.getName().startsWith("CN=AU Service")) {
                                // The alias's own certificate is returned, not the chain entry
                                // whose issuer matched.
                                cert = (X509Certificate) keystore.getCertificate(alias);
                                return cert;
                            }
                        }
                    }
                }
            }
        } 
        catch (Exception e) {
            // Every failure, including a failed password migration, ends here and yields null.
            logger.warn("Failed to retrieve AU's certificate. " + e.getMessage());
        }
        return cert;
    }

    public static String getAuCertSerialNumber() {
        X509Certificate cert = getAuCertificate();

        if (cert != null) {
            return cert.getSerialNumber().toString();
        }
        return "unknown";
    }

    /**
     * This method is no-op if keystore password is already updated.
     * @throws FrameworkException if the keystore password cannot be updated
     */
    public static String getKeystorePassword() throws FrameworkException {
        String ksPassword = Vaults.ACQUISITION.find("keystore_new_password");
        // On the first call the keystore is moved from the "truststore_password" value to a newly
        // generated password. Later calls only return the stored "keystore_new_password".
        if (ksPassword == null) {
            String oldPassword = SecurityUtils.getValueFromVault("truststore_password");
            ksPassword = SecurityUtils.generateRandomPassword();
            File ksFile = SystemUtil.getAuKeyStorePath().toFile();
            try {
                KeystoreUtils.updateKeyStorePassword(ksFile, oldPassword, ksPassword);
                // Stored only once the keystore has it, so a failed update leaves both on the old password.
                Vaults.ACQUISITION.store("keystore_new_password", ksPassword);
            } catch (Exception e) {
                throw new FrameworkException("Failed to update the password for keystore.", e);
            }
        }
        return ksPassword;
    }

    public static String getTruststorePassword() {
        String tsPassword = Vaults.ACQUISITION.find("truststore_new_password");
        // A password is generated only when the vault has none, so repeated calls return the same
        // value.
        if (tsPassword == null) {
            tsPassword = SecurityUtils.generateRandomPassword();
            Vaults.ACQUISITION.store("truststore_new_password", tsPassword);
        }
        return tsPassword;
    }

}
