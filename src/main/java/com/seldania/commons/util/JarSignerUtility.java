package com.seldania.commons.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.CodeSigner;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Checks the signatures of jar files.
 */
public final class JarSignerUtility {
    private static final Logger logger = LogManager.getLogger(JarSignerUtility.class);

    private JarSignerUtility() {
    }

    /**
     * @return the certificates stored under the given aliases (those present) in the key store
     *         file, by alias; empty when the store cannot be read
     */
    public static Map<String, Certificate> getCertificatesFromStore(String storePath, String storePassword, Set<String> aliases) {
        Map<String, Certificate> certificates = new HashMap<>();
        try (InputStream in = new FileInputStream(storePath)) {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(in, storePassword.toCharArray());
            for (String alias : aliases) {
                Certificate certificate = store.getCertificate(alias);
                if (certificate != null) {
                    certificates.put(alias, certificate);
                }
            }
        } catch (IOException | GeneralSecurityException e) {
            logger.warn("Failed to read certificates from " + storePath + ": " + e.getMessage());
        }
        return certificates;
    }

    /**
     * @return true when every file of the jar (but the signature files) is signed, and each
     *         signer's chain holds one of the trusted certificates or is signed by one
     */
    public static boolean verifyJarAgainstTrustedCertificates(Map<String, Certificate> trustedCertificates, String jarPath) {
        Collection<Certificate> trusted = trustedCertificates.values();
        try (JarFile jar = new JarFile(jarPath, true)) {
            boolean signedEntry = false;
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    // reading the whole entry checks its digest against the signature
                    IOUtils.consume(in);
                }
                CodeSigner[] signers = entry.getCodeSigners();
                if (signers == null || !signedByTrusted(signers, trusted)) {
                    logger.warn("Entry " + entry.getName() + " of " + jarPath + " is not signed by a trusted certificate");
                    return false;
                }
                signedEntry = true;
            }
            return signedEntry;
        } catch (IOException | SecurityException e) {
            logger.warn("Failed to verify " + jarPath + ": " + e.getMessage());
            return false;
        }
    }

    private static boolean signedByTrusted(CodeSigner[] signers, Collection<Certificate> trusted) {
        for (CodeSigner signer : signers) {
            List<? extends Certificate> chain = signer.getSignerCertPath().getCertificates();
            for (int i = 0; i < chain.size(); i++) {
                Certificate certificate = chain.get(i);
                if (i > 0 && !issuedBy(chain.get(i - 1), certificate)) {
                    break;
                }
                for (Certificate trustedCertificate : trusted) {
                    if (certificate.equals(trustedCertificate)) {
                        return true;
                    }
                    try {
                        certificate.verify(trustedCertificate.getPublicKey());
                        return true;
                    } catch (GeneralSecurityException e) {
                        // not issued by this trusted certificate
                    }
                }
            }
        }
        return false;
    }

    private static boolean issuedBy(Certificate certificate, Certificate issuer) {
        try {
            certificate.verify(issuer.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * @return true when the JDK's jarsigner tool verifies the jar
     */
    public static boolean verifyArtifactUsingJarSigner(File jdkHome, File jarFile) {
        File jarSigner = new File(new File(jdkHome, "bin"), "jarsigner");
        try {
            Process process = new ProcessBuilder(jarSigner.getPath(), "-verify", jarFile.getPath())
                    .redirectErrorStream(true).start();
            String output = IOUtils.toString(process.getInputStream(), Charset.defaultCharset());
            if (!process.waitFor(5, TimeUnit.MINUTES)) {
                process.destroyForcibly();
                return false;
            }
            return process.exitValue() == 0 && output.contains("jar verified.");
        } catch (IOException e) {
            logger.warn("Failed to run " + jarSigner + ": " + e.getMessage());
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
