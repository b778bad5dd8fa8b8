/*
 * Static helpers for loading and checking Java key stores. validateKeyStore wraps isValidKeyStore,
 * which relies on loadKeyStore, so a bad path, wrong password, unreadable format or empty store
 * all end in the same outcome. loadDefaultJavaTrustStore reads the running JDK's cacerts file with
 * a password taken from the shared vault reference. importCertificate adds classpath certificates
 * to such a store.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.security;

import com.soltevo.oci.common.vault.Vault;
import com.seldania.sanscreen.acquisition.util.Refs;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KeyStoreUtils {

  private static final Logger logger = LogManager.getLogger();

  static void validateKeyStore(Path keyStoreFile, String password) throws IOException {
    if (!isValidKeyStore(keyStoreFile, password)) {
      throw new IOException("Invalid key store file: " + keyStoreFile);
    }
  }

  static boolean isValidKeyStore(Path keyStoreFile, String password) {
    // A null or missing path, or a directory, is rejected before any file is opened.
    if ((keyStoreFile == null) || !Files.isRegularFile(keyStoreFile)) {
      return false;
    }

    try {
      KeyStore keyStore = loadKeyStore(keyStoreFile, password);
      // A store that loads but holds no entries counts as invalid.
      return keyStore.size() > 0;
    } catch (IOException | KeyStoreException e) {
      return false;
    }
  }

  static KeyStore loadKeyStore(Path keyStoreFile, String password) throws IOException {
    try (InputStream in = Files.newInputStream(keyStoreFile)) {
      KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
      // The password must not be null; a wrong password or corrupt file makes load throw
      // IOException, which is passed on as is.
      keystore.load(in, password.toCharArray());
      return keystore;
    } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
      throw new IOException("Failed to load key store: " + e.getMessage(), e);
    }
  }

  static KeyStore loadDefaultJavaTrustStore() throws KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException {
    KeyStore javaTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
    String javaHome = System.getProperty("java.home");
    Path jdkTrustStore = Path.of(javaHome, "lib", "security", "cacerts");
    logger.info("Reading default root CA certificates from " + jdkTrustStore);
    try (InputStream in = new BufferedInputStream(Files.newInputStream(jdkTrustStore))) {
      // If the vault yields null for truststore_password, toCharArray throws a
      // NullPointerException.
      String password = ((Vault) Refs.VAULT_REF.get()).get("truststore_password");
      // Loading with the password also verifies the integrity of the truststore
      javaTrustStore.load(in, password.toCharArray());
    }
    return javaTrustStore;
  }

  static void importCertificate(KeyStore store, CertificateFactory factory, String certFile, String alias) throws IOException, CertificateException, KeyStoreException {
    // For certFile "root" the resource looked up is cert/root.crt, resolved through the class
    // loader of TlsUtils.
    try (InputStream in = TlsUtils.class.getClassLoader().getResourceAsStream("cert/" + certFile + ".crt")) {
      if (in == null) {
        logger.warn("Certificate not found: cert/{}.crt.", certFile);
        return;
      }
      Certificate certificate = factory.generateCertificate(in);
      store.setCertificateEntry(alias, certificate);
      logger.info("Loaded certificate: " + alias);
    }
  }
}
