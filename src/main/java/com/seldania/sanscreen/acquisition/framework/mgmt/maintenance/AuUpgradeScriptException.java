package com.seldania.sanscreen.acquisition.framework.mgmt.maintenance;

import java.io.IOException;

/**
 * Exception that encapsulates the status code of the upgrade script when it fails
 */
class AuUpgradeScriptException extends IOException {
    /**
     * The non-zero status returned by the script; zero never reaches here because it means
     * success.
     */
    private final int exitCode;

    AuUpgradeScriptException(String message, int exitCode) {
        super(message);
        this.exitCode = exitCode;
    }

    int getExitCode() {
        return exitCode;
    }
}
