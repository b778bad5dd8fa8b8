/*
 * Declares the settings of an acquisition unit's environment: identity, home directories,
 * free-space floors, connection pool limits, network timeout and platform. Its default methods
 * derive the Windows check and the conf subdirectories from getPlatform and getAuRuntimeHome, so
 * implementers supply only the abstract getters.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import java.nio.file.Path;
import java.util.Optional;

public interface AuEnvApi {
    String getTenantId();
    String getAuUuid();

    Path getCiHome();
    Path getAcqHome();
    Path getAuHome();
    Path getAuRuntimeHome();
    Path getAuLogDir();
    Optional<String> getAuVersion();

    long getCiHomeMinFreeSpaceBytes();
    long getAuLogDirMinFreeSpaceBytes();
    int getConnectionPoolMaxTotal();
    int getConnectionPoolMaxPerRoute();
    int getConnectionPoolMaxIdleTimeSeconds();
    long getDefaultNetworkTimeoutMs();

    String getPlatform();
    boolean isSystemctlAvailable();

    default boolean isWindows() {
        // The comparison is exact and case-sensitive, and a null platform gives false rather than
        // an exception.
        return "windows".equals(getPlatform());
    }

    default Path getAuTrustStoreDir() {
        return getAuRuntimeHome().resolve(Path.of("conf", "cert"));
    }

    default Path getAuKeyStoreDir() {
        return getAuRuntimeHome().resolve(Path.of("conf", "acqkeys"));
    }

    default Path getOneTimeTokensDir() {
        return getAuRuntimeHome().resolve(Path.of("conf", "tokens"));
    }

    default Path getDefaultOneTimeTokenFile() {
        // This differs from the tokens directory by one letter: a runtime home of /opt/au gives
        // /opt/au/conf/token.
        return getAuRuntimeHome().resolve(Path.of("conf", "token"));
    }
}
