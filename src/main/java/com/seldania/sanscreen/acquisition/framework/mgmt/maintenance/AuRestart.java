/*
 * Restarts the AU in two ways. softRestart stops and starts services through ServiceManager inside
 * the running JVM and falls back to a queued hard restart on failure. hardRestart calls
 * Main.hardExit when systemctl is available, or otherwise runs a platform-specific script from the
 * scripts directory under the AU home. Errors are logged instead of being thrown to the caller.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.maintenance;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.Main;
import com.seldania.sanscreen.acquisition.framework.StopRequestException;
import com.seldania.sanscreen.acquisition.framework.mgmt.AuEnvApiSupplier;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.log.IngestMarker;
import com.seldania.sanscreen.acquisition.util.ProcessUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class AuRestart {
  private static final Logger logger = LogManager.getLogger();

  private AuRestart() {
  }

  static void softRestart() {
    boolean success = false;
    try {
      ServiceManager.getInstance().stop();
      // An interruption during this pause counts as a failed restart and triggers the fallback
      // below.
      TimeUnit.MILLISECONDS.sleep(2500);
      ServiceManager.getInstance().start();
      success = true;
    } catch (InterruptedException | StopRequestException e) {
      logger.error("Soft restart interrupted: " + e.getMessage(), e);
    } catch (FrameworkException e) {
      logger.error("Soft restart failed: " + e.getMessage(), e);
    }
    // Only the three caught exception types reach this fallback, since any other exception escapes
    // to the worker first; the hard restart goes through the queue, so it is dropped if one ran
    // within HARD_RESTART's four-minute delay.
    if (!success) {
      logger.warn(IngestMarker.AU_STATUS, "Scheduling hard restart following failed soft restart");
      AuMaintenance.scheduleHardRestart();
    }
  }

  static void hardRestart() {
    logger.info(IngestMarker.AU_STATUS, "Initiating AU hard restart...");
    try {
      if (AuEnvApiSupplier.get().isSystemctlAvailable()) {
        Main.hardExit();
      } else {
        executeRestartScript();
      }
    } catch (Throwable t) {
      logger.error("Failed to restart AU: " + t.getMessage(), t);
    }
  }

  private static void executeRestartScript() throws IOException {
    int status = ProcessUtils.executeScript(getRestartScript(), List.of("restart"), 5, TimeUnit.MINUTES, "[AU Restart Script]");
    if (status != 0) {
      logger.error("AU restart script failed with status: " + status);
    }
  }

  private static Path getRestartScript() throws FileNotFoundException {
    if (AuEnvApiSupplier.get().isWindows()) {
      return getRestartScript("ci-au-service.cmd");
    }
    return getRestartScript("acquisition.server");
  }

  private static Path getRestartScript(String scriptName) throws FileNotFoundException {
    Path scriptsDir = AuEnvApiSupplier.get().getAcqHome().resolve("scripts");
    Path scriptFile = scriptsDir.resolve(scriptName);
    if (!Files.isRegularFile(scriptFile)) {
      throw new FileNotFoundException("Restart script not found: " + scriptFile.toAbsolutePath());
    }
    return scriptFile;
  }
}
