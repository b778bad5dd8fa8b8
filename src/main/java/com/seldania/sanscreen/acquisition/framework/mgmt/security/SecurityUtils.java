/*
 * Loads a fixed set of bundled X.509 certificates once, when the class is initialized, and checks
 * jar signatures against them. It also creates random passwords and stores them in the vault under
 * a key, and it builds the collector trust store file. createCollectorTrustStore keeps an existing
 * store if it loads with the password held in the vault. Otherwise it starts from the default Java
 * trust store, imports the certificates listed in the alias map, gets or creates the store
 * password in the vault, and writes the file with restricted permissions.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.security;

import com.google.common.base.Preconditions;
import com.soltevo.oci.common.vault.VaultException;
import com.seldania.commons.util.JarSignerUtility;
import com.seldania.sanscreen.acquisition.framework.mgmt.AuEnvApiSupplier;
import com.seldania.sanscreen.acquisition.framework.mgmt.log.IngestMarker;
import com.seldania.sanscreen.acquisition.util.AuFiles;
import com.seldania.sanscreen.acquisition.util.Refs;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SecurityUtils {

    private static final Logger logger = LogManager.getLogger();

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Each key goes to importCertificate as the certificate file name and its value as the alias
     * in the collector trust store, so two keys can map to a shorter alias.
     */
    private static final Map<String, String> COLLECTOR_CERTIFICATE_ALIASES = Map.of(
        "SectigoRSADomainValidationSecureServerCA", "SectigoRSADomainValidationSecureServerCA",
        "netapp-nov_8_2023-nov_8_2026", "netapp"
    );

    /**
     * Base names of the .crt resources under cert/ on the classpath whose certificates are
     * accepted for jar signatures.
     */
    private static final Set<String> NETAPP_CERTIFICATE_FILE_NAMES = Set.of(
        "netapp",
        "netapp_2022",
        "netapp_2023",
        "netapp-nov_8_2023-nov_8_2026"
    );

    /**
     * Filled only by the static initializer and keyed by file base name. A missing or unparsable
     * resource is left out instead of failing class loading, so the map can hold anywhere from
     * four entries down to none.
     */
    private static final Map<String, Certificate> NETAPP_CERTIFICATES = new HashMap<>();

    static {
        for (String certFileName : NETAPP_CERTIFICATE_FILE_NAMES) {
            Certificate certificate = null;
            // The resource path is built from the base name, so "netapp_2022" is read from
            // cert/netapp_2022.crt.
            try (InputStream in = SecurityUtils.class.getClassLoader().getResourceAsStream("cert/" + certFileName + ".crt")) {
                if (in == null) {
                    logger.error(IngestMarker.INGESTIBLE, "NetApp certificate not found");
                } else {
                    CertificateFactory factory = CertificateFactory.getInstance("X.509");
                    certificate = factory.generateCertificate(in);
                    logger.info(IngestMarker.INGESTIBLE, "Loaded NetApp certificate");
                }
            } catch (CertificateException | IOException e) {
                // The failure is only logged, and the loop goes on with the next name while
                // certificate stays null.
                logger.error(IngestMarker.INGESTIBLE, "Failed to load NetApp certificate: " + e.getMessage(), e);
            }
            if (certificate != null) {
                NETAPP_CERTIFICATES.put(certFileName, certificate);
            }
        }
    }

    private SecurityUtils() {}

    /**
     * The check runs against every certificate that loaded at class initialization, so its outcome
     * depends on which resources were found.
     */
    public static boolean verifyJar(Path jarFile) throws IOException {
        return JarSignerUtility.verifyJarAgainstTrustedCertificates(NETAPP_CERTIFICATES, jarFile.toString());
    }

    public static String generateRandomPassword() {
        // Draws a uniform value from 0 to 2^130 - 1 and writes it in base 32. That gives at most
        // 26 characters (130 / 5) and fewer when the leading digits are zero.
        return new BigInteger(130, SECURE_RANDOM).toString(32);
    }

    /**
     * Throws IllegalArgumentException when the key is blank or the vault already holds a value for
     * it, so it never overwrites an existing password.
     */
    public static String createPasswordInVault(String key) {
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        Preconditions.checkArgument(Refs.VAULT_REF.get().find(key) == null, "A password already exists for key %s", key);
        String password = generateRandomPassword();
        Refs.VAULT_REF.get().store(key, password);
        return password;
    }

    /**
     * Repeated calls with the same key return the first stored password. Only the first call for a
     * key generates and stores one.
     */
    public static String getCreatePasswordInVault(String key) {
        Preconditions.checkArgument(StringUtils.isNotBlank(key));
        String existingPassword = Refs.VAULT_REF.get().find(key);
        if (existingPassword == null) {
            String password = generateRandomPassword();
            Refs.VAULT_REF.get().store(key, password);
            return password;
        } else {
            return existingPassword;
        }
    }

    public static Path getCollectorTrustStoreFile() {
        return AuEnvApiSupplier.get().getAuTrustStoreDir().resolve("collector.keystore");
    }

    public static String getCollectorTrustStorePasswordKey() {
        return "collector_trust_store_password";
    }

    public static void createCollectorTrustStore() throws KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException {
        Path trustStoreFile = getCollectorTrustStoreFile();

        // An existing file is kept only if it loads with the vault password. An IOException from
        // loading, or a VaultException, is logged, and the store is rebuilt.
        if (Files.isRegularFile(trustStoreFile)) {
            boolean isValid = false;
            try {
                String password = Refs.VAULT_REF.get().get(getCollectorTrustStorePasswordKey());
                KeyStoreUtils.loadKeyStore(trustStoreFile, password);
                isValid = true;
            } catch (IOException | VaultException e) {
                logger.warn("Failed to validate existing collector trust store at " + trustStoreFile + ": " + e.getMessage(), e);
            }
            if (isValid) {
                logger.info("Collector trust store already exists at {}", trustStoreFile);
                return;
            }
        }

        // Starting from the default Java trust store means the result holds the platform's trusted
        // CAs plus the certificates imported below.
        KeyStore trustStore = KeyStoreUtils.loadDefaultJavaTrustStore();

        CertificateFactory factory = CertificateFactory.getInstance("X.509");

        for (String certFileName : COLLECTOR_CERTIFICATE_ALIASES.keySet()) {
            KeyStoreUtils.importCertificate(trustStore, factory, certFileName, COLLECTOR_CERTIFICATE_ALIASES.get(certFileName));
        }

        // Reuses the vault password when one exists. A store rebuilt after a failed load therefore
        // keeps the same password key and value.
        final String trustStorePassword = getCreatePasswordInVault(getCollectorTrustStorePasswordKey());

        // Removes any old file first, and creates the parent directory in case this is the first
        // run.
        AuFiles.deleteQuietly(trustStoreFile);
        Files.createDirectories(trustStoreFile.getParent());

        try (OutputStream os = new BufferedOutputStream(Files.newOutputStream(trustStoreFile, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING))) {
            trustStore.store(os, trustStorePassword.toCharArray());
        }

        // Permissions are restricted only after the store has been fully written and the stream
        // closed.
        AuFiles.restrictFilePermissions(trustStoreFile);

        logger.info("Created Collector trust store at {}", trustStoreFile);
    }
}
