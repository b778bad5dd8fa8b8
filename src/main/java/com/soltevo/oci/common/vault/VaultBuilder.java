/*
 * Creates a vault directory from nothing. It makes the directory, writes a new 2048-bit RSA public
 * and private key as Base64 text, removes any secrets file already there, and opens the result as
 * a FileVault. Any I/O or key generation failure becomes a VaultException.
 */
package com.soltevo.oci.common.vault;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

/**
 * Creates an empty vault with a new key pair in a directory.
 */
public class VaultBuilder {
    private final Path dir;
    private final File javaHome;

    /**
     * @param javaHome the Java installation the vault is made for
     */
    public VaultBuilder(Path dir, File javaHome) {
        this.dir = dir;
        this.javaHome = javaHome;
    }

    public Vault build() {
        try {
            Files.createDirectories(dir);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();
            // Each key is written as Base64 of its standard encoding, and Base64 text always fits
            // in US-ASCII.
            Files.writeString(dir.resolve(FileVault.PUBLIC_KEY_FILE),
                    Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()), StandardCharsets.US_ASCII);
            Files.writeString(dir.resolve(FileVault.PRIVATE_KEY_FILE),
                    Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded()), StandardCharsets.US_ASCII);
            // The old secrets file has to go because values encrypted with an earlier public key
            // cannot be decrypted with the new private key.
            Files.deleteIfExists(dir.resolve(FileVault.SECRETS_FILE));
        } catch (IOException | GeneralSecurityException e) {
            throw new VaultException("Failed to create vault " + dir + " for Java " + javaHome + ": " + e.getMessage(), e);
        }
        return new FileVault(dir);
    }
}
