/*
 * Presents the shared Vaults.ACQUISITION instance through the Vault interface. Every interface
 * method first calls checkVaultExists, which throws VaultException when that static field is null.
 * It then passes its arguments unchanged to the field and returns the result. The field is read on
 * each call instead of being stored in an instance field, so an AcquisitionVault can be built
 * before the acquisition vault is set and starts working once it is. Callers that prefer a boolean
 * to an exception can test vaultExists first.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.security;

import com.soltevo.oci.common.vault.KeyManagementType;
import com.soltevo.oci.common.vault.Vault;
import com.soltevo.oci.common.vault.VaultException;
import com.soltevo.oci.common.vault.Vaults;

import java.io.File;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.Map;
import java.util.Set;

/**
 * A Vault that delegates to the acquisition vault, failing when none is available.
 */
public class AcquisitionVault implements Vault {

  /**
   * {@inheritDoc}
   */

  @Override
  public KeyManagementType getKeyManagementType() {
    // The check must come before the delegate call, otherwise a missing vault would surface as a
    // NullPointerException instead of a VaultException with a readable message.
    checkVaultExists();
    return Vaults.ACQUISITION.getKeyManagementType();
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public void configureExternalKeyManagementType(String publicKeyId, String privateKeyId, File keyRetrievalScript,
      String keyRetrievalScriptHash) {
    checkVaultExists();
    Vaults.ACQUISITION.configureExternalKeyManagementType(publicKeyId, privateKeyId, keyRetrievalScript,
        keyRetrievalScriptHash);
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public void setExternalKeyRetrievalScript(File keyRetrievalScript) {
    checkVaultExists();
    Vaults.ACQUISITION.setExternalKeyRetrievalScript(keyRetrievalScript);
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public File getExternalKeyRetrievalScript() {
    checkVaultExists();
    return Vaults.ACQUISITION.getExternalKeyRetrievalScript();
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public String getExternalKeyRetrievalScriptHash() {
    checkVaultExists();
    return Vaults.ACQUISITION.getExternalKeyRetrievalScriptHash();
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public String getPublicKeyId() {
    checkVaultExists();
    return Vaults.ACQUISITION.getPublicKeyId();
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public String getPrivateKeyId() {
    checkVaultExists();
    return Vaults.ACQUISITION.getPrivateKeyId();
  }

  /**
   * @return true if an acquisition vault is available, else false
   */
  public boolean vaultExists() {
    // Compares only the static reference against null and does not ask the vault whether it is
    // loaded or usable, so a true result can still be followed by a failure from the delegate.
    return Vaults.ACQUISITION != null;
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public void store(String attribute, String value) {
    checkVaultExists();
    Vaults.ACQUISITION.store(attribute, value);
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public String get(String attribute) {
    checkVaultExists();
    return Vaults.ACQUISITION.get(attribute);
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public String find(String attribute) {
    checkVaultExists();
    return Vaults.ACQUISITION.find(attribute);
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public String encrypt(String value) {
    checkVaultExists();
    return Vaults.ACQUISITION.encrypt(value);
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public String decrypt(String encodedValue) {
    checkVaultExists();
    return Vaults.ACQUISITION.decrypt(encodedValue);
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public PublicKey getPublicKey() {
    checkVaultExists();
    return Vaults.ACQUISITION.getPublicKey();
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public void exportKeyPair(Path javaHome, Path pkcs12, String password) {
    checkVaultExists();
    Vaults.ACQUISITION.exportKeyPair(javaHome, pkcs12, password);
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public Map<String, Object> configuration() {
    checkVaultExists();
    return Vaults.ACQUISITION.configuration();
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public Set<String> listKeys() {
    checkVaultExists();
    return Vaults.ACQUISITION.listKeys();
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public void reload() {
    checkVaultExists();
    Vaults.ACQUISITION.reload();
  }

  /**
   * Remove a key from the vault
   * 
   * @param attribute the key to remove
   */
  @Override
  public void remove(final String attribute) {
    // As in the other operations, the key name is passed through as is; what happens for an absent
    // key is decided by the delegate.
    checkVaultExists();
    Vaults.ACQUISITION.remove(attribute);
  }

  /**
   * Throw an exception if no vault is available
   */
  private void checkVaultExists() {
    // Shared guard for every delegating method: it either returns normally or throws, so callers
    // need no null handling of their own.
    if (!vaultExists()) {
      throw new VaultException("No acquisition vault available");
    }
  }

}
