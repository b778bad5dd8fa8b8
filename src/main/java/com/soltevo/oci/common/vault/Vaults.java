/*
 * Opens the installation's two vaults once, when the class is first used, and holds them as
 * constants. A directory counts as a vault only when its public key file is a regular file;
 * otherwise the constant is null, so callers must check for null.
 */
package com.soltevo.oci.common.vault;

import com.soltevo.oci.common.util.SystemUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The vaults of this installation; each is null when its directory holds no vault.
 */
public final class Vaults {

    /**
     * The acquisition unit's vault, in {@code <AU runtime dir>/conf/vault}.
     */
    public static final Vault ACQUISITION = open(SystemUtil.getAuVaultDir());

    /**
     * The server's vault, in {@code <seldania home>/vault}.
     */
    public static final Vault SERVER = open(Paths.get(SystemUtil.getSeldaniaHome(), "vault"));

    private Vaults() {
    }

    private static Vault open(Path dir) {
        return Files.isRegularFile(dir.resolve(FileVault.PUBLIC_KEY_FILE)) ? VaultFactory.getVault(dir) : null;
    }
}
