/*
 * The constructor loads everything through reload(): both RSA keys are decoded from their files
 * and the encrypted secrets are read into memory. find and get decrypt on demand. store encrypts
 * with the public key and rewrites the whole properties file from the in-memory Properties.
 */
package com.soltevo.oci.common.vault;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * A vault kept in a directory: the key pair in {@code vault.key} and {@code vault.pub} (Base64 of
 * the PKCS#8 and X.509 encodings), and each secret encrypted with the public key under its name in
 * {@code vault.properties}.
 */
class FileVault implements Vault {
    static final String PRIVATE_KEY_FILE = "vault.key";
    static final String PUBLIC_KEY_FILE = "vault.pub";
    static final String SECRETS_FILE = "vault.properties";

    private final Path dir;
    private PublicKey publicKey;
    private PrivateKey privateKey;
    private final Properties secrets = new Properties();

    FileVault(Path dir) {
        this.dir = dir;
        // Throws VaultException when either key file is missing or unreadable, so a FileVault is
        // never built without its keys.
        reload();
    }

    @Override
    public synchronized void reload() {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(readKey(PUBLIC_KEY_FILE)));
            privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(readKey(PRIVATE_KEY_FILE)));
            // Cleared only after both keys decode, so a key failure leaves the previous secrets in
            // place. A missing properties file just gives an empty vault.
            secrets.clear();
            Path secretsFile = dir.resolve(SECRETS_FILE);
            if (Files.exists(secretsFile)) {
                try (InputStream in = Files.newInputStream(secretsFile)) {
                    secrets.load(in);
                }
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new VaultException("Failed to read vault " + dir + ": " + e.getMessage(), e);
        }
    }

    private byte[] readKey(String fileName) throws IOException {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
        // keys wrapped over several lines still decode.
        return Base64.getMimeDecoder().decode(Files.readString(dir.resolve(fileName), StandardCharsets.US_ASCII).trim());
    }

    @Override
    public String get(String attribute) {
        // get turns a missing name into VaultException, where find returns null for the same case.
        String value = find(attribute);
        if (value == null) {
            throw new VaultException("No value for " + attribute + " in vault " + dir);
        }
        return value;
    }

    @Override
    public synchronized String find(String attribute) {
        String encrypted = secrets.getProperty(attribute);
        return encrypted == null ? null : decrypt(encrypted);
    }

    @Override
    public synchronized void store(String attribute, String value) {
        // Memory is updated before the file is written, so if the write fails, find still returns
        // the new value until the next reload().
        secrets.setProperty(attribute, encrypt(value));
        try (OutputStream out = Files.newOutputStream(dir.resolve(SECRETS_FILE))) {
            secrets.store(out, null);
        } catch (IOException e) {
            throw new VaultException("Failed to write vault " + dir + ": " + e.getMessage(), e);
        }
    }

    @Override
    public String encrypt(String value) {
        return VaultUtils.encrypt(publicKey, value);
    }

    @Override
    public String decrypt(String encodedValue) {
        return VaultUtils.decrypt(privateKey, encodedValue);
    }

    @Override
    public PublicKey getPublicKey() {
        return publicKey;
    }

    @Override
    public synchronized Set<String> listKeys() {
        // Returns a sorted copy of the names, so callers cannot change the vault through it and do
        // not see later additions.
        return new TreeSet<>(secrets.stringPropertyNames());
    }
}
