package com.seldania.sanscreen.acquisition.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the keytool of the current JVM to change keystore passwords, and masks every password
 * before it is logged.
 */
public class KeystoreUtils {
    private static final Logger logger = LogManager.getLogger(KeystoreUtils.class);

    /**
     * Taken from java.home, so keytool matches the running runtime rather than whatever is on
     * PATH.
     */
    private static final String KEYTOOL_PATH = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
    private static final String PASS_MASK = "********";
    /** keytool reads the passwords from these variables of its environment (see executeProcess). */
    private static final String OLD_PASSWORD = "OLD_KEYSTORE_PASSWORD";
    private static final String NEW_PASSWORD = "NEW_KEYSTORE_PASSWORD";
    /**
     * Matches a whole line containing "-<option> <value>". Group 1 is the option, its value and
     * any trailing spaces; group 2 is the value. The greedy leading ".*" means only the last
     * occurrence on a line is matched.
     */
    private static final String PASSPHRASE_CAPTURE = ".*(-%s\\s+(\\S+)\\s*).*";
    private static final Pattern KEYPASS = Pattern.compile(String.format(PASSPHRASE_CAPTURE, "keypass"));
    private static final Pattern NEWPASS = Pattern.compile(String.format(PASSPHRASE_CAPTURE, "new"));
    private static final Pattern STOREPASS = Pattern.compile(String.format(PASSPHRASE_CAPTURE, "storepass"));

    /**
     * <p>Change the password that is set to protect the integrity of the keystore contents.</p>
     *
     * cmd = keytool -storepasswd -keystore /var/tmp/trust.keystore -storepass:env OLD_KEYSTORE_PASSWORD -new:env NEW_KEYSTORE_PASSWORD
     * @param keystoreFile original truststore file. We need to recreate this file with new password
     * @param oldPassword old password
     * @param newPassword new password for the original truststore
     * @throws Exception thrown if any failure
     */
    public static void updateTrustStorePassword(File keystoreFile, String oldPassword, String newPassword) throws Exception {
        String keystorePath = keystoreFile.getAbsolutePath();
        List<String> command = Arrays.asList(KEYTOOL_PATH, "-storepasswd", "-keystore", keystorePath, "-storepass:env", OLD_PASSWORD, "-new:env", NEW_PASSWORD);
        try {
            executeProcess(command, Map.of(OLD_PASSWORD, oldPassword, NEW_PASSWORD, newPassword));
            logger.info("Successfully changed the storepass of the keystore: " + keystorePath);
        } catch (Exception e) {
            logger.error("Failed to change the storepass of the keystore: " + keystorePath + "\n" + e.getMessage(), e);
            throw e;
        }
    }

    /**
     * <p>Change the password that is set to protect the private key.</p>
     *
     * cmd = keytool
     * -importkeystore
     * -srckeystore /var/lib/netapp/cloudinsights/acq/conf/acqkeys/acq-keystore.jks
     * -destkeystore /var/lib/netapp/cloudinsights/acq/conf/acqkeys/new_acq-keystore.jks
     * -srcstorepass:env OLD_KEYSTORE_PASSWORD
     * -deststorepass:env NEW_KEYSTORE_PASSWORD
     * -deststoretype PKCS12
     * -alias acquisition
     * -destkeypass:env NEW_KEYSTORE_PASSWORD
     *
     * @param keystoreFile original keystore file. We need to recreate this file with new password
     * @param oldPassword old keystore password
     * @param newPassword new password for the original keystore
     * @throws Exception thrown if any failure
     */
    public static void updateKeyStorePassword(File keystoreFile, String oldPassword, String newPassword) throws Exception {
        String srcKeystore = keystoreFile.getAbsolutePath();
        // Builds the replacement beside the original, e.g. acq-keystore.jks becomes
        // new_acq-keystore.jks. The original is touched only after both imports succeed.
        File newKeystoreFile = new File(keystoreFile.getParent(), "new_" + keystoreFile.getName());
        String destKeystore = newKeystoreFile.getAbsolutePath();
        Map<String, String> passwords = Map.of(OLD_PASSWORD, oldPassword, NEW_PASSWORD, newPassword);
        try {
            List<String> importAcquisitionPrivateKeyCommand = Arrays.asList(KEYTOOL_PATH,
                    "-importkeystore",
                    "-srckeystore", srcKeystore,
                    "-destkeystore", destKeystore,
                    "-srcstorepass:env", OLD_PASSWORD,
                    "-deststorepass:env", NEW_PASSWORD,
                    "-deststoretype", "PKCS12",
                    "-alias", "acquisition",
                    "-destkeypass:env", NEW_PASSWORD);
            // Creates the destination as PKCS12 holding the "acquisition" key, with the new
            // password as both store and key password.
            executeProcess(importAcquisitionPrivateKeyCommand, passwords);

            List<String> importAuRootcaCertificateCommand = Arrays.asList(KEYTOOL_PATH,
                    "-importkeystore",
                    "-srckeystore", srcKeystore,
                    "-destkeystore", destKeystore,
                    "-srcstorepass:env", OLD_PASSWORD,
                    "-deststorepass:env", NEW_PASSWORD,
                    "-alias", "au-rootca");
            // Adds the "au-rootca" entry to the destination created by the previous import.
            executeProcess(importAuRootcaCertificateCommand, passwords);

            // The original is deleted before the move. If the move fails, only the new_ file
            // remains, and the exception is rethrown.
            org.apache.commons.io.FileUtils.deleteQuietly(keystoreFile);
            org.apache.commons.io.FileUtils.moveFile(newKeystoreFile, keystoreFile);

            logger.info("Successfully changed the storepass and keypass of the keystore: " + srcKeystore);
        } catch (Exception e) {
            logger.error("Failed to change the storepass and keypass of the keystore: " + srcKeystore + "\n" + e.getMessage(), e);
            throw e;
        }
    }

    /**
     * stderr is merged into stdout, so the error text carries keytool's own diagnostics.
     * Interruption is reported as an IOException. The environment's variables (the passwords the
     * command names with -...pass:env) are added to keytool's environment, which other users
     * cannot read as they can read its arguments.
     */
    public static void executeProcess(List<String> command, Map<String, String> environment) throws IOException {
        try {
            logger.info("Executing command = " + maskPasswords(command));
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.environment().putAll(environment);
            builder.redirectErrorStream(true);
            Process process = builder.start();
            if (process.waitFor(5, TimeUnit.SECONDS)) {
                int exitCode = process.exitValue();
                if (exitCode != 0) {
                    String errMsg = streamToString(process.getInputStream());
                    logger.error("Exit code = " + exitCode + ". " + errMsg);
                    throw new IOException("keytool error: " + errMsg);
                }
            } else {
                logger.error("Failed to execute process: Timed out");
                process.destroyForcibly();
                throw new IOException("keytool error: Timed out");
            }
        } catch (IOException | InterruptedException e) {
            throw new IOException("Failed to execute process", e);
        }
    }

    /**
     * Every line is masked before it is kept. A read failure yields "" instead of an exception.
     */
    public static String streamToString(InputStream inputStream) {
        StringBuilder message = new StringBuilder();
        try (BufferedReader input = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = input.readLine()) != null) {
                line = maskPasswords(line);
                message.append(line);
                message.append(System.getProperty("file.separator"));
            }
            return message.toString();
        } catch (IOException e) {
            logger.warn("Received exception when processing response from external process. " + e.getMessage());
            return "";
        }
    }


    /**
     * Joins the command arguments and replaces passwords by '********'.
     *
     * @param command cmd
     * @return masked string
     */
    public static String maskPasswords(List<String> command) {
        // Any argument starting with "-" and ending in "pass", or equal to "-new", hides the next
        // argument. [keytool, -srcstorepass, a, -new, b] gives "keytool -srcstorepass ********
        // -new ******** ". The regex pass afterwards is a second screen over the joined text.
        StringBuilder sb = new StringBuilder();
        boolean maskNext = false;
        for (String s : command) {
            sb.append(maskNext ? PASS_MASK : s).append(" ");
            // the argument after any password option is a password
            maskNext = s != null && s.startsWith("-") && (s.endsWith("pass") || s.equals("-new"));
        }
        return maskPasswords(sb.toString());
    }

    /**
     * Each pattern masks at most one occurrence, the last one on the line.
     */
    private static String maskPasswords(String line) {
        String masked = maskPasswordPhrase(line, KEYPASS);
        masked = maskPasswordPhrase(masked, STOREPASS);
        masked = maskPasswordPhrase(masked, NEWPASS);
        return masked;
    }

    private static String maskPasswordPhrase(String command, Pattern phrasePattern) {
        Matcher phraseMatcher = phrasePattern.matcher(command);
        if (phraseMatcher.matches()) {
            String phrase = phraseMatcher.group(1);
            String password = phraseMatcher.group(2);
            // Example: "-storepass abc " becomes "-storepass ******** ", and that phrase is then
            // replaced wherever it appears in the line.
            String maskedPhrase = StringUtils.replace(phrase, password, PASS_MASK);
            return StringUtils.replace(command, phrase, maskedPhrase);
        }
        return command;
    }
}
