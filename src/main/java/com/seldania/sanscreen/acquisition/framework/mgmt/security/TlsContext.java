/*
 * Binds a UUID to a one-time token. From that UUID it derives the names of the AU trust store, key
 * store and context files and the vault keys of the store passwords. Token fields are read
 * through, and getServerUrl swaps the tenant ID in the server URL for the tenant subdomain. toData
 * captures the UUID and raw token with a strictly increasing timestamp. fromData rebuilds a
 * context and returns it only if both stores load with their vault passwords, and null otherwise.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.security;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.seldania.sanscreen.acquisition.framework.mgmt.AuEnvApiSupplier;
import com.seldania.sanscreen.acquisition.util.AuFiles;
import com.seldania.sanscreen.acquisition.util.Refs;

import java.nio.file.Path;
import java.util.Objects;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public class TlsContext {

    /**
     * For UUID "abc" the three files are au-trust-abc.keystore, au-key-abc.keystore and
     * context-abc.data.
     */
    private static final String AU_TRUST_STORE_FILE_PREFIX = "au-trust-";
    private static final String AU_TRUST_STORE_FILE_EXTENSION = ".keystore";

    private static final String AU_KEY_STORE_FILE_PREFIX = "au-key-";
    private static final String AU_KEY_STORE_FILE_EXTENSION = ".keystore";

    private static final String CONTEXT_FILE_PREFIX = "context-";
    private static final String CONTEXT_FILE_EXTENSION = ".data";

    /**
     * Every file name and vault key is derived from this value, and it alone decides equality.
     */
    private final String uuid;
    private final OneTimeToken oneTimeToken;

    /**
     * isNotEmpty rejects both null and "" with IllegalArgumentException, and a null token raises
     * NullPointerException.
     */
    public TlsContext(String uuid, OneTimeToken oneTimeToken) {
        Preconditions.checkArgument(StringUtils.isNotEmpty(uuid), "Empty UUID");
        Preconditions.checkNotNull(oneTimeToken, "Undefined one-time token");

        this.uuid = uuid;
        this.oneTimeToken = oneTimeToken;
    }

    String getUuid() {
        return uuid;
    }

    public String getRawToken() {
        return oneTimeToken.getRawToken();
    }

    public String getServerUrl() {
        // ensure that the hostname in the base URL contains the tenant subdomain instead of the ID
        Objects.requireNonNull(oneTimeToken.getServerUrl(), "Server URL missing from one-time token");
        final String serverUrl = oneTimeToken.getServerUrl();
        final String tenantSubdomain = oneTimeToken.getTenantSubdomain();
        final String tenandId = oneTimeToken.getTenantId();
        Objects.requireNonNull(serverUrl, "Server URL missing from one-time token");
        // Each null check fails with a NullPointerException and its own message before any string
        // work.
        Objects.requireNonNull(tenandId, "tenant ID missing from one-time token");
        Objects.requireNonNull(tenantSubdomain, "tenant subdomain missing from one-time token");

        // verify if the server URL already contains the tenant subdomain, use it as is.
        return serverUrl.contains(tenantSubdomain) ? serverUrl : StringUtils.replace(serverUrl, tenandId, tenantSubdomain);
    }

    public String getAuLoginUrl() {
        return Objects.requireNonNull(oneTimeToken.getAuLoginUrl(), "AU login URL missing from one-time token");
    }

    public String getOneTimeTokenId() {
        return oneTimeToken.getOneTimeTokenId();
    }

    public String getAuUuid() {
        return oneTimeToken.getAuUuid();
    }

    public String getTenantId() {
        return oneTimeToken.getTenantId();
    }

    public String getTenantSubdomain() {
        return oneTimeToken.getTenantSubdomain();
    }

    /**
     * The directory comes from AuEnvApiSupplier on each call, so the path follows the current
     * environment rather than being fixed at construction.
     */
    public Path getAuTrustStoreFile() {
        return AuEnvApiSupplier.get().getAuTrustStoreDir().resolve(AU_TRUST_STORE_FILE_PREFIX + uuid + AU_TRUST_STORE_FILE_EXTENSION);
    }

    public Path getAuKeyStoreFile() {
        return AuEnvApiSupplier.get().getAuKeyStoreDir().resolve(AU_KEY_STORE_FILE_PREFIX + uuid + AU_KEY_STORE_FILE_EXTENSION);
    }

    public Path getContextFile() {
        return AuEnvApiSupplier.get().getOneTimeTokensDir().resolve(CONTEXT_FILE_PREFIX + uuid + CONTEXT_FILE_EXTENSION);
    }

    /**
     * Including the UUID gives each context its own password entry. The remove methods below
     * therefore delete only this context's passwords.
     */
    public String getAuTrustStorePasswordKey() {
        return "truststore_new_password." + uuid;
    }

    public String getAuTrustStorePassword() {
        return Refs.VAULT_REF.get().get(getAuTrustStorePasswordKey());
    }

    public String getAuKeyStorePasswordKey() {
        return "keystore_new_password." + uuid;
    }

    public String getAuKeyStorePassword() {
        return Refs.VAULT_REF.get().get(getAuKeyStorePasswordKey());
    }

    /**
     * Only the prefix and suffix are checked, so these match files of any UUID, not just this
     * context's.
     */
    static boolean isAuTrustStoreFileName(Path file) {
        return AuFiles.nameStartsWith(file, AU_TRUST_STORE_FILE_PREFIX) && AuFiles.nameEndsWith(file, AU_TRUST_STORE_FILE_EXTENSION);
    }

    static boolean isAuKeyStoreFileName(Path file) {
        return AuFiles.nameStartsWith(file, AU_KEY_STORE_FILE_PREFIX) && AuFiles.nameEndsWith(file, AU_KEY_STORE_FILE_EXTENSION);
    }

    static boolean isContextFileName(Path file) {
        return AuFiles.nameStartsWith(file, CONTEXT_FILE_PREFIX) && AuFiles.nameEndsWith(file, CONTEXT_FILE_EXTENSION);
    }

    public void removeAuKeyStorePassword() {
        Refs.VAULT_REF.get().remove(getAuKeyStorePasswordKey());
    }

    public void removeAuTrustStorePassword() {
        Refs.VAULT_REF.get().remove(getAuTrustStorePasswordKey());
    }

    /**
     * Checks the trust store, then the key store. Either failing throws IllegalStateException
     * naming the file, and the key store is not checked if the trust store fails.
     */
    private void validate() {
        Path auTrustStoreFile = getAuTrustStoreFile();
        Preconditions.checkState(KeyStoreUtils.isValidKeyStore(auTrustStoreFile, getAuTrustStorePassword()), "Invalid AU trust store file: %s", auTrustStoreFile);

        Path auKeyStoreFile = getAuKeyStoreFile();
        Preconditions.checkState(KeyStoreUtils.isValidKeyStore(auKeyStoreFile, getAuKeyStorePassword()), "Invalid AU key store file: %s", auKeyStoreFile);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("uuid", uuid)
            .add("oneTimeToken", oneTimeToken)
            .add("auTrustStoreFile", getAuTrustStoreFile())
            .add("auKeyStoreFile", getAuKeyStoreFile())
            .toString();
    }

    /**
     * Two contexts with the same UUID are equal even when their tokens differ, which matches
     * hashCode using only the UUID.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TlsContext)) {
            return false;
        }
        return this.uuid.equals(((TlsContext) obj).uuid);
    }

    @Override
    public int hashCode() {
        return com.google.common.base.Objects.hashCode(uuid);
    }

    /**
     * Format version is fixed at 1. The timestamp comes from StrictlyIncreasingClock, so two
     * snapshots in the same millisecond still get distinct times: a last value of 1000 with a
     * clock reading of 1000 yields 1001.
     */
    public TlsContextData toData() {
        TlsContextData data = new TlsContextData();
        data.version = 1;
        data.creationTimeMs = StrictlyIncreasingClock.timeMillis();
        data.uuid = this.uuid;
        data.rawToken = getRawToken();
        return data;
    }

    /**
     * Any RuntimeException from the constructor, token parsing, vault lookups or validate makes
     * this return null, so callers must check for null.
     */
    @Nullable
    static TlsContext fromData(TlsContextData data) {
        try {
            TlsContext context = new TlsContext(data.uuid, new OneTimeToken(data.rawToken));
            context.validate();
            return context;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
