/*
 * Appends one-line install progress and error messages to install_state.log in the directory named
 * by the au.log.dir system property. Callers pass a JVM process id, an InstallState step or an
 * InstallErrorState, and each is turned into text and handed to the private log method. That
 * method writes one newline-terminated line per call. Write failures are only logged, so no caller
 * ever sees an exception.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

import org.apache.log4j.Logger;

public class InstallStateLogger {
    private static final Logger logger = Logger.getLogger(InstallStateLogger.class);
        /**
         * The path is built once, when the class loads, so later changes to au.log.dir do not move
         * the file.
         */
        private static final String INSTALL_STATE_LOG_FILE_PATH = System.getProperty("au.log.dir") + "/install_state.log";

    public static void logStartTimestampWithProcessId(String processId) {
        // LocalDateTime.toString gives an ISO-8601 local time with no zone offset.
        final String currentTime = LocalDateTime.now().toString();
        final String message = currentTime + " - JVM Process ID: " + processId;
        log(message);
    }

    public static void logState(InstallState installState) {
        log(installState.displayMessage);
    }

    public static void logErrorState(InstallErrorState installErrorState) {
        log(installErrorState.displayMessage);
    }

    private static void log(String message) {
        final Path filePath = Paths.get(INSTALL_STATE_LOG_FILE_PATH);

        try {
            // CREATE with APPEND makes the file on first use and appends afterwards. The file is
            // opened and closed on each call, and getBytes uses the platform default charset.
            Files.write(filePath, (message + "\n").getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        catch (IOException e) {
            logger.error("Failed to log install state message.", e);
        }
    }

    /**
     * The "n/8" counter is part of each display text, so adding or reordering a step means
     * renumbering every message by hand.
     */
    public enum InstallState {
        STARTING ("1/8 Acquisition Unit Starting"),
        CHECKING_SERVER_UP ("2/8 Connecting to Cloud Insights"),
        SENDING_CERT_SIGNING_REQ ("3/8 Sending Certificate-Signing Request"),
        LOGGING_INTO_CI ("4/8 Logging in to Cloud Insights"),
        REKEYING_VAULT ("5/8 Updating Security Settings"),
        DOWNLOADING_JARS ("6/8 Downloading Data Collection Modules"),
        REGISTERING_AU ("7/8 Registering to Cloud Insights"),
        AU_READY ("8/8 Acquisition Unit Ready");

        private final String displayMessage;

        InstallState(String displayMessage) {
            this.displayMessage = displayMessage;
        }

        public String getDisplayMessage() {
            return displayMessage;
        }
    }

    /**
     * The Windows and Linux variants differ only in telling the user to get a new key or a new
     * install command.
     */
    public enum InstallErrorState {
        CONNECTION_SERVER_CERTIFICATE_ERROR("ERROR: Cloud Insights server certificate cannot be verified."),
        REGISTER_ERROR("ERROR: Failed to register Acquisition Unit."),
        REGISTER_DUPLICATE_NAME("ERROR: Failed to register Acquisition Unit. An Acquisition Unit with the same name has been installed. Delete it from Cloud Insights first then this Acquisition Unit will connect automatically."),
        KEY_INVALID_WINDOWS("ERROR: Cloud Insights key invalid. The key may have expired after 24 hours. Get a new key from the Cloud Insights Acquisition Unit installation instructions."),
        KEY_INVALID_LINUX("ERROR: Cloud Insights key invalid. The key may have expired after 24 hours. Get a new install command from the Cloud Insights Acquisition Unit installation instructions."),
        KEY_USED_WINDOWS("ERROR: Cloud Insights key has been used for previous install. It can only be used once for one Acquisition Unit. Get a new key from the Cloud Insights Acquisition Unit installation instructions."),
        KEY_USED_LINUX("ERROR: Cloud Insights key has been used for previous install. It can only be used once for one Acquisition Unit. Get a new install command from the Cloud Insights Acquisition Unit installation instructions.");


        private final String displayMessage;

        InstallErrorState(String displayMessage) {
            this.displayMessage = displayMessage;
        }
    }
}
