/*
 * Answers environment questions for the acquisition unit: identity and version come from the
 * communication and deploy managers of the ServiceManager singleton, filesystem paths come from
 * SystemUtil strings wrapped in Path, and HTTP pool and timeout settings are read as
 * ServiceManager properties that fall back to built-in defaults. Nothing is cached, so each call
 * reads its source again and picks up property changes. The au home is derived from the CI home
 * rather than read on its own.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.util.SystemUtil;

import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * Default implementation of {@link AuEnvApi}.
 */
public class AuEnvDefault implements AuEnvApi {

    /**
     * The 1024L literal makes the product a long: 1,073,741,824 bytes, so the doubled thresholds
     * (2,147,483,648) stay above Integer.MAX_VALUE without overflow.
     */
    private static final long GIB_IN_BYTES = 1024L * 1024 * 1024;

    private static final long CI_HOME_MIN_FREE_SPACE_BYTES = 2 * GIB_IN_BYTES;

    private static final long AU_LOG_DIR_MIN_FREE_SPACE_BYTES = 2 * GIB_IN_BYTES;

    private static final int DEFAULT_HTTP_CONNECTION_POOL_MAX_TOTAL = 200;

    private static final int DEFAULT_HTTP_CONNECTION_POOL_MAX_PER_ROUTE = 100;

    /**
     * 20 seconds, which gives 20000 ms.
     */
    private static final long DEFAULT_NETWORK_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(20);

    private AuEnvDefault() {
    }

    // --- Identity ---

    @Override
    public String getTenantId() {
        return ServiceManager.getInstance().getCommunicationManager().getTenantId();
    }

    @Override
    public String getAuUuid() {
        try {
            return ServiceManager.getInstance().getCommunicationManager().getAcquisitionUuid();
        } catch (FrameworkException ex) {
            // Turns the checked FrameworkException into an unchecked one and keeps it as the
            // cause, so callers of the interface method need no checked handling.
            throw new IllegalStateException("Unknown AU UUID: " + ex.getMessage(), ex);
        }
    }

    // --- Filesystem paths ---

    @Override
    public Path getCiHome() {
        return Path.of(SystemUtil.getSeldaniaHome());
    }

    @Override
    public Path getAcqHome() {
        return Path.of(SystemUtil.getAcqHome());
    }

    @Override
    public Path getAuHome() {
        // With a CI home of H, the result is H/au.
        return getCiHome().resolve("au");
    }

    @Override
    public Path getAuRuntimeHome() {
        return Path.of(SystemUtil.getAuRuntimeDir());
    }

    @Override
    public Path getAuLogDir() {
        return Path.of(SystemUtil.getAuLogDir());
    }

    /**
     * Returns the AU version from the deploy manager, or empty when
     * the version is null / blank / {@code unknown}.
     */
    @Override
    public Optional<String> getAuVersion() {
        String auVersion = ServiceManager.getInstance().getDeployManager().getAuImageVersion();
        // The comparison ignores case, so "Unknown" or "UNKNOWN" also yields empty.
        if (StringUtils.isNotBlank(auVersion) && !"unknown".equalsIgnoreCase(auVersion)) {
            return Optional.of(auVersion);
        }
        return Optional.empty();
    }

    @Override
    public long getCiHomeMinFreeSpaceBytes() {
        return CI_HOME_MIN_FREE_SPACE_BYTES;
    }

    @Override
    public long getAuLogDirMinFreeSpaceBytes() {
        return AU_LOG_DIR_MIN_FREE_SPACE_BYTES;
    }

    @Override
    public int getConnectionPoolMaxTotal() {
        return ServiceManager.getInstance().getProperty("HTTP_CONNECTION_POOL_MAX_TOTAL",
                DEFAULT_HTTP_CONNECTION_POOL_MAX_TOTAL);
    }

    @Override
    public int getConnectionPoolMaxPerRoute() {
        return ServiceManager.getInstance().getProperty("HTTP_CONNECTION_POOL_MAX_PER_ROUTE",
                DEFAULT_HTTP_CONNECTION_POOL_MAX_PER_ROUTE);
    }

    @Override
    public int getConnectionPoolMaxIdleTimeSeconds() {
        // The 60-second fallback is an inline literal rather than one of the constants above.
        return ServiceManager.getInstance().getProperty("HTTP_CONNECTION_MAX_IDLE_TIME_SECONDS", 60);
    }

    @Override
    public long getDefaultNetworkTimeoutMs() {
        // Clamps the result to at least 1 ms, so a property of 0 or -5 yields 1 rather than a zero
        // or negative timeout.
        return Math.max(1,
                ServiceManager.getInstance().getProperty("DEFAULT_NETWORK_TIMEOUT_MS",
                        DEFAULT_NETWORK_TIMEOUT_MS));
    }

    @Override
    public String getPlatform() {
        // Lower-cased, so callers can compare it against lower-case names.
        return SystemUtil.getOperatingSystem().toLowerCase();
    }

    @Override
    public boolean isSystemctlAvailable() {
        return SystemUtil.isSystemctlAvailable();
    }
}
