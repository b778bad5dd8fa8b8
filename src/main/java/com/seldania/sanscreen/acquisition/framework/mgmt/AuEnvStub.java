/*
 * Implements every environment query by throwing UnsupportedOperationException, so code that
 * reaches it fails at the first call instead of continuing with a made-up value. Unlike the
 * default implementation, it has an implicit public no-argument constructor and depends on neither
 * ServiceManager nor SystemUtil. No method returns normally.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import java.nio.file.Path;
import java.util.Optional;

/**
 * Stub implementation of {@link AuEnvApi}.
 * <p>
 * Every method throws {@link UnsupportedOperationException}.
 */
public class AuEnvStub implements AuEnvApi {

    @Override
    public String getTenantId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuUuid() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Path getCiHome() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Path getAcqHome() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Path getAuHome() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Path getAuRuntimeHome() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Path getAuLogDir() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<String> getAuVersion() {
        // Throws rather than returning Optional.empty(), so callers never see "no version" from
        // this class.
        throw new UnsupportedOperationException();
    }

    @Override
    public long getCiHomeMinFreeSpaceBytes() {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getAuLogDirMinFreeSpaceBytes() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getConnectionPoolMaxTotal() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getConnectionPoolMaxPerRoute() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getConnectionPoolMaxIdleTimeSeconds() {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getDefaultNetworkTimeoutMs() {
        // Throws instead of applying the minimum of 1 ms that the default implementation enforces.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getPlatform() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSystemctlAvailable() {
        // Throws rather than answering false, so a caller cannot mistake this class for an
        // environment without systemctl.
        throw new UnsupportedOperationException();
    }

}
