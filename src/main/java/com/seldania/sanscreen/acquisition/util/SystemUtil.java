/*
 * Classifies the host operating system once, when the class loads, and from it and the
 * seldania.home system property derives the install, runtime, configuration, log, keystore and
 * vault paths. Two static blocks run in source order: the first maps os.name onto the private
 * enum, and the second trims seldania.home and then resolves the MySQL data directory from my.cnf,
 * which needs both values already set. Linux, FreeBSD and ONTAP share the Linux layout; Mac takes
 * it in most getters but falls to the seldania-home paths wherever only isLinux is tested. The
 * class also starts external commands, either handing back the raw output stream or collecting the
 * lines under a timeout.
 */
package com.seldania.sanscreen.acquisition.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SystemUtil {
    /**
     * The is* checks also count ONTAP as FreeBSD, and both FreeBSD and ONTAP as Linux; None covers
     * any name not matched.
     */
    private enum OperatingSystem {
        Windows,
        Linux,
        FreeBSD,
        ONTAP,
        MAC,
        None
    }

    private static OperatingSystem operatingSystem;

    static {
        // The prefix tests run in order; only the Mac test ignores case, and it matches "mac"
        // anywhere in the name.
        String osName = System.getProperty("os.name");

        if (osName.startsWith("Windows")) {
            operatingSystem = OperatingSystem.Windows;
        } else if (osName.startsWith("Linux")) {
            operatingSystem = OperatingSystem.Linux;
        } else if (osName.startsWith("FreeBSD")) {
            operatingSystem = OperatingSystem.FreeBSD;
        } else if (osName.startsWith("Data ONTAP")) {
            operatingSystem = OperatingSystem.ONTAP;
            // Rewrites os.name so code that reads the property afterwards sees FreeBSD, while
            // getOperatingSystem here still reports ONTAP.
            System.setProperty("os.name", "FreeBSD");
        } else if (osName.toLowerCase().contains("mac")) {
            operatingSystem = OperatingSystem.MAC;
        } else {
            operatingSystem = OperatingSystem.None;
        }
    }

    /**
     * Static initialisers run in source order, so the operating-system block above runs before
     * this field is set and must not log.
     */
    private static final Logger logger = LogManager.getLogger(SystemUtil.class);

    private static final String DEFAULT_SELDANIA_HOME_WINDOWS = "c:\\program files\\cloud insights\\Acquisition Unit";
    /**
     * Same value as CLOUDINSIGHTS_HOME; it is used only as the Linux and Mac fallback in
     * getSeldaniaHome.
     */
    private static final String DEFAULT_SELDANIA_HOME_LINUX = "/opt/netapp/cloudinsights";

    private static final String CLOUDINSIGHTS_HOME = "/opt/netapp/cloudinsights";
    private static final String CLOUDINSIGHTS_VAR = "/var/lib/netapp/cloudinsights";
    private static final String CLOUDINSIGHTS_VAR_LOG = "/var/log/netapp/cloudinsights";

    /**
     * Null when seldania.home is unset; getSeldaniaHome then supplies a platform default.
     */
    private static final String SELDANIA_HOME;

    /**
     * Set once at class load, from my.cnf or a platform fallback, and never null after the static
     * block ends.
     */
    private static String MYSQL_DATA_DIR = null;

    static {
        String home = System.getProperty("seldania.home");
        if (home != null) {
            // Only one trailing separator is trimmed: /opt/x/ becomes /opt/x, but /opt/x// becomes
            // /opt/x/.
            if (home.endsWith("/") || home.endsWith("\\"))
                home = home.substring(0, home.length() - 1);
        }
        SELDANIA_HOME = home;

        Properties properties = new Properties();
        // getMyCnf reads the operating system and SELDANIA_HOME, so both must be set above this call.
        String cnfPath = getMyCnf();
        File cnfFile = new File(cnfPath);
        if (cnfFile.exists()) {
            try (FileInputStream stream = new FileInputStream(cnfPath)) {
                // Properties reads key=value lines, so datadir and basedir are found whichever
                // my.cnf section they sit in; section headers become extra keys that nothing
                // reads.
                properties.load(stream);
                String mysqlDataDir = properties.getProperty("datadir");
                String mysqlBasedir = properties.getProperty("basedir");
                // datadir wins over basedir; with only basedir=C:/mysql the result is
                // C:/mysql\data, because a backslash is appended on every platform.
                if (mysqlDataDir != null) {
                    MYSQL_DATA_DIR = mysqlDataDir;
                } else if (mysqlBasedir != null) {
                    MYSQL_DATA_DIR = mysqlBasedir + "\\data";
                }
            } catch (IOException e) {
                logger.error("Failed to load " + cnfPath);
            }
        }
        if (MYSQL_DATA_DIR == null) {
            // Reached when my.cnf is missing, cannot be read, or has neither key.
            MYSQL_DATA_DIR = isLinux() ? "/var/lib/netapp/oci/mysql/data" : getSeldaniaHome() + "\\mysql\\data";
        }
    }

    public static boolean isMac() {
        return operatingSystem == OperatingSystem.MAC;
    }

    public static boolean isOntap() {
        return operatingSystem == OperatingSystem.ONTAP;
    }

    public static boolean isFreeBSD() {
        return operatingSystem == OperatingSystem.FreeBSD || isOntap();
    }

    /**
     * True for three of the enum's values: Linux, FreeBSD and ONTAP.
     */
    public static boolean isLinux() {
        return operatingSystem == OperatingSystem.Linux || isFreeBSD();
    }

    public static boolean isWindows() {
        return operatingSystem == OperatingSystem.Windows;
    }

    /**
     * Mac is not counted as Linux, so it takes the seldania-home branch together with Windows.
     */
    public static String getMyCnf() {
        return isLinux() ? "/etc/mysql/my.cnf" : getSeldaniaHome() + "/mysql/my.cnf";
    }

    public static String getDeploymentsDir() {
        return isLinux() ? "/opt/netapp/oci/wildfly/standalone/deployments" : getSeldaniaHome() + "/wildfly/standalone/deployments";
    }

    /**
     * Callers append parts that start with /, and the trimming in the static block keeps the
     * separator from doubling.
     */
    public static String getSeldaniaHome() {
        if (SELDANIA_HOME == null) {
            // Without seldania.home, Linux and Mac use the Linux default and every other system uses
            // the Windows default.
            return isLinux() || isMac() ? DEFAULT_SELDANIA_HOME_LINUX : DEFAULT_SELDANIA_HOME_WINDOWS;
        }
        return SELDANIA_HOME;
    }

    public static String getCloudinsightsVarLog() {
        return CLOUDINSIGHTS_VAR_LOG;
    }

    /**
     * A set au.log.dir is returned as given, with no trailing separator added; the defaults end in
     * /, for example /var/log/netapp/cloudinsights/acq/ on Linux or Mac.
     */
    public static String getAuLogDir() {
        String property = System.getProperty("au.log.dir");
        if (property == null) {
            return isLinux() || isMac() ? CLOUDINSIGHTS_VAR_LOG + "/acq/" : getSeldaniaHome() + "/log/";
        }
        return property;
    }

    /**
     * Built on getAuRuntimeDir, so Linux and Mac get /var/lib/netapp/cloudinsights/acq/conf/vault
     * and Windows gets conf/vault under the seldania home.
     */
    public static Path getAuVaultDir() {
        return Paths.get(getAuRuntimeDir() + "/conf/vault");
    }

    public static String getAuRuntimeDir() {
        return isLinux() || isMac() ? (CLOUDINSIGHTS_VAR + "/acq") : getSeldaniaHome();
    }

    /**
     * Equals getAuRuntimeDir plus /conf on every platform, the same root that the keystore and
     * truststore paths use.
     */
    public static String getConfDir() {
        return isLinux() || isMac() ? CLOUDINSIGHTS_VAR + "/acq/conf" : getSeldaniaHome() + "/conf";
    }

    public static String getAcqHome() {
        return isLinux() || isMac() ? CLOUDINSIGHTS_HOME + "/acq" : getSeldaniaHome() + "/acq";
    }

    /**
     * @return  /opt/netapp/cloudinsights when on Linux or Mac
     *          %onaro.home%/acq when on Windows
     */
    public static String getCloudInsightHome() {
        // On Windows this equals getAcqHome; on Linux and Mac it is the parent of getAcqHome.
        return isLinux() || isMac() ? CLOUDINSIGHTS_HOME : getSeldaniaHome() + "/acq";
    }

    /**
     * Always under the seldania home, whatever the platform.
     */
    public static String getJavaHome() {
        return getSeldaniaHome() + "/java64";
    }

    /**
     * A server install uses getJavaHome; otherwise Linux and Mac get
     * /opt/netapp/cloudinsights/java64 and Windows gets acq/java64 under the seldania home.
     */
    public static String getCloudInsightJavaHome() {
        if(isServer()) {
            return getJavaHome();
        } else {
            return getCloudInsightHome() + "/java64";
        }
    }

    /**
     * Returns the enum constant's name, such as ONTAP or None, not the os.name value.
     */
    public static String getOperatingSystem() {
        return operatingSystem.name() ;
    }

    public static String getOperatingSystemPrettyName() {
        Properties osProps = new Properties();
        try {
            List<String> command;
            if (isLinux()) {
                command = Arrays.asList("cat", "/etc/os-release");
                osProps.load(executeCommand(command));
                // A line such as PRETTY_NAME="Example OS 1" loads as a property, and the regex
                // strips one leading and one trailing quote, giving Linux - Example OS 1.
                String prettyName = osProps.getProperty("PRETTY_NAME");
                logger.debug("Pretty name returned from OS: "+prettyName);
                if (prettyName != null) {
                    return "Linux - " + prettyName.replaceAll("^\"|\"$", "");
                }
            } else if (isMac()) {
                // sw_vers prints lines of the form Name:<tab>Value, and Properties treats the
                // colon as the key separator, so ProductName and ProductVersion become keys.
                command = Arrays.asList("sw_vers");
                osProps.load(executeCommand(command));
                logger.debug("Pretty name returned from OS" + osProps.getProperty("ProductName") + " " + osProps.getProperty("ProductVersion"));
                return osProps.getProperty("ProductName").replaceAll("^\"|\"$", "")+
                        " "+osProps.getProperty("ProductVersion").replaceAll("^\"|\"$", "");
            }
        } catch (IOException ex) {
            logger.warn("Cannot execute command to get OS name: " + ex.getMessage());
        }

        // Fallback for Windows, other systems, a missing PRETTY_NAME and an IOException.
        return System.getProperty("os.name");
    }

    /**
     * Check if running in Server Mode (compose.war is deployed).
     */
    public static boolean isServer() {
        // Linux-family hosts look under /opt/netapp/oci/wildfly/standalone/deployments, other
        // hosts under the seldania home; the file is checked on every call.
        return new File(getDeploymentsDir() + "/compose.war").exists();
    }

    public static boolean isEmu() {
        return Paths.get(getConfDir(), "ethernet.properties").toFile().exists();
    }

    public static Path getVaultBackupDir() {
        // Every system except Windows, Mac included, uses
        // /var/log/netapp/cloudinsights/backup/vault; normalize removes redundant elements such as
        // "." from the result.
        String backupPath = isWindows() ? getSeldaniaHome() + "/backup/vault" : CLOUDINSIGHTS_VAR_LOG + "/backup/vault";
        return Paths.get(backupPath).normalize();
    }

    /**
     * Starts the process and returns its merged stdout and stderr without waiting for it to exit;
     * the caller reads the stream, and the exit code is not checked.
     */
    public static InputStream executeCommand(List<String> cmd) throws IOException {
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        return process.getInputStream();
    }

    public static List<String> executeCommand(String... cmd) {
        // The default timeout is 30 seconds, passed on as 30000 milliseconds.
        return executeCommand(TimeUnit.SECONDS.toMillis(30), cmd);
    }

    /**
     * Returns every output line, with stderr merged in, once the process exits within timeout
     * milliseconds; a non-zero exit status still returns the captured lines. A start failure, an
     * interrupt or a read error gives a logged empty list; a timeout gives an empty list without
     * logging.
     */
    public static List<String> executeCommand(long timeout, String... cmd) {
        Process exec;
        List<String> output = new ArrayList<>();
        // A one-slot array lets the reader lambda report an exception, since a lambda can capture
        // only effectively final locals.
        Exception[] readError = new Exception[1];
        try {
            exec = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            InputStream stdout = exec.getInputStream();
            // The output is drained while waiting, so the child never blocks on a full pipe.
            Thread reader = new Thread(() -> {
                try (BufferedReader cmdOutput = new BufferedReader(new InputStreamReader(stdout))) {
                    cmdOutput.lines().forEach(output::add);
                } catch (Exception e) {
                    readError[0] = e;
                }
            });
            // As a daemon, a reader still blocked on a process that outlived the timeout does not
            // keep the JVM running.
            reader.setDaemon(true);
            reader.start();
            boolean completed = exec.waitFor(timeout, TimeUnit.MILLISECONDS);
            if (!completed) {
                return Collections.emptyList();
            }
            // Waits until the reader reaches end of stream, so every line is in output before it
            // is returned; join also makes the reader's writes visible to this thread.
            reader.join();
        } catch (Exception e) {
            logger.error("Unable to execute command " + Arrays.toString(cmd), e);
            return Collections.emptyList();
        }

        if (readError[0] != null) {
            logger.error("Unable to read output from command " + Arrays.toString(cmd), readError[0]);
            return Collections.emptyList();
        }
        return output;
    }

    /**
     * Like the truststore path below, this sits under the same conf directory that getConfDir
     * returns.
     */
    public static Path getAuKeyStorePath() {
        return Paths.get(getAuRuntimeDir(), "conf", "acqkeys", "acq-keystore.jks");
    }

    public static Path getAuTrustStorePath() {
        return Paths.get(getAuRuntimeDir(), "conf", "cert", "client.keystore");
    }

    /**
     * On Windows getCloudInsightHome already ends in /acq, giving acq/tmp under the seldania home;
     * on Linux and Mac the result is /opt/netapp/cloudinsights/tmp.
     */
    public static Path getTmpDir() {
        return Paths.get(getCloudInsightHome() + "/tmp");
    }

    public static boolean isSystemctlAvailable() {
        // Defaults to true when the property is unset; a set value gives true only if it equals
        // true ignoring case, so yes or 1 gives false.
        return Boolean.parseBoolean(System.getProperty("systemctl.available", "true"));
    }
}
