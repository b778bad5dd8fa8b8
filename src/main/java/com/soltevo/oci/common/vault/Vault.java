/*
 * Named secrets plus the key pair that encrypts them: get fails where find returns null, store
 * writes a value, encrypt and decrypt use the key pair, listKeys gives the stored names, and
 * reload reads the stored state again.
 */
package com.soltevo.oci.common.vault;

import java.security.PublicKey;
import java.util.Set;

/**
 * Secrets kept under names, and the key pair values are encrypted with.
 */
public interface Vault {

    /**
     * @throws VaultException when nothing is stored under the name
     */
    String get(String attribute);

    /**
     * @return the value stored under the name, or null
     */
    String find(String attribute);

    void store(String attribute, String value);

    String encrypt(String value);

    String decrypt(String encodedValue);

    PublicKey getPublicKey();

    Set<String> listKeys();

    /**
     * Reads the vault again from where it is kept.
     */
    void reload();
}
