package com.seldania.sanscreen.acquisition.framework.mgmt.maintenance;

import com.seldania.sanscreen.acquisition.framework.mgmt.AuEnvApiSupplier;
import com.seldania.sanscreen.acquisition.util.ProcessUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Runs upgrade scripts in a sub-process of the AU
 */
class AuUpgradeScriptRunner {
    private static final Logger logger = LogManager.getLogger();
    /**
     * Two minutes, passed to ProcessUtils.executeScript together with TimeUnit.SECONDS.
     */
    private static final long UPGRADE_SCRIPT_TIMEOUT_SECONDS = 120L;

    /**
     * Runs the upgrade script contained in the extracted AU image directory. The upgrade script is run in
     * a sub-process; on Windows {@code ACQ_HOME=auImageDir} is passed as an argument.
     *
     * @param auImageDir the extracted AU image directory
     */
    static void runUpgradeScript(Path auImageDir) throws IOException {
        String upgradeScriptName = getUpgradeScriptName();
        Path upgradeScriptDir = auImageDir.resolve("scripts");
        Path upgradeScriptFile = upgradeScriptDir.resolve(upgradeScriptName);
        // The script must be a regular file under scripts/ of the new image, for example
        // <auImageDir>/scripts/cloudinsights-setup-upgrade-env.sh. Otherwise a
        // FileNotFoundException aborts before anything runs.
        if (!Files.isRegularFile(upgradeScriptFile)) {
            throw new FileNotFoundException("No upgrade script found at: " + upgradeScriptFile);
        }
        List<String> args;
        if (AuEnvApiSupplier.get().isWindows()) {
            // The whole ACQ_HOME=<dir> pair is wrapped in quotes and passed as one token.
            args = List.of("\"ACQ_HOME=" + auImageDir.toString() + "\"");
        } else {
            args = List.of();
        }
        int status = ProcessUtils.executeScript(upgradeScriptFile, args,
                UPGRADE_SCRIPT_TIMEOUT_SECONDS, TimeUnit.SECONDS, "[AU Upgrade Script]");
        // Only exit status 0 counts as success; any other value is thrown with the status
        // attached.
        if (status == 0) {
            logger.info("Successfully executed AU upgrade script {}", upgradeScriptFile.toString());
        } else {
            throw new AuUpgradeScriptException("AU upgrade script " + upgradeScriptName
                    + " failed with status " + status, status);
        }
    }

    // Visible for test
    @VisibleForTesting
    static String getUpgradeScriptName() {
        return (AuEnvApiSupplier.get().isWindows() ? "cloudinsights-setup-upgrade-env.cmd" : "cloudinsights-setup-upgrade-env.sh");
    }
}
