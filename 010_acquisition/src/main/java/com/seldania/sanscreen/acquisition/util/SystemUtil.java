/*
 * Detects the host operating system once from os.name and derives home, configuration, log,
 * runtime and Java paths from it and from the seldania.home property. Linux-family and Mac hosts
 * share one layout; Windows and unrecognised hosts share another. Two static blocks run in source
 * order, and the second depends on the first through isLinux. It also runs external commands,
 * either as a raw stream or as collected lines with a timeout.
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SystemUtil {

  /**
   * None covers any os.name matched by no check below; such hosts get the Windows layout because
   * they are neither Linux-family nor Mac.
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

  private static final Logger logger = LogManager.getLogger(SystemUtil.class);

  static {
    // The first matching check wins; Mac is matched by a case-insensitive "mac" anywhere in the
    // name, tried only after every prefix test fails.
    String osName = System.getProperty("os.name");
    if (osName.startsWith("Windows")) {
      operatingSystem = OperatingSystem.Windows;
    } else if (osName.startsWith("Linux")) {
      operatingSystem = OperatingSystem.Linux;
    } else if (osName.startsWith("FreeBSD")) {
      operatingSystem = OperatingSystem.FreeBSD;
    } else if (osName.startsWith("Data ONTAP")) {
      operatingSystem = OperatingSystem.ONTAP;
      // This rewrites os.name for the whole JVM, so later readers, including the fallback in
      // getOperatingSystemPrettyName, see FreeBSD while isOntap stays true.
      System.setProperty("os.name", "FreeBSD");
    } else if (osName.toLowerCase().contains("mac")) {
      operatingSystem = OperatingSystem.MAC;
    } else {
      operatingSystem = OperatingSystem.None;
    }
  }

  private static final String DEFAULT_SELDANIA_HOME_WINDOWS =
      "C:\\Program Files\\Cloud Insights\\Acquisition Unit";
  private static final String DEFAULT_SELDANIA_HOME_LINUX = "/opt/netapp/cloudinsights";
  private static final String CLOUDINSIGHTS_HOME = "/opt/netapp/cloudinsights";
  private static final String CLOUDINSIGHTS_VAR = "/var/lib/netapp/cloudinsights";
  private static final String CLOUDINSIGHTS_VAR_LOG = "/var/log/netapp/cloudinsights";

  public static boolean isMac() {
    return operatingSystem == OperatingSystem.MAC;
  }

  public static boolean isOntap() {
    return operatingSystem == OperatingSystem.ONTAP;
  }

  public static boolean isFreeBSD() {
    return operatingSystem == OperatingSystem.FreeBSD || isOntap();
  }

  public static boolean isLinux() {
    // The checks nest: an ONTAP host answers true to isOntap, isFreeBSD and isLinux, so every
    // isLinux branch here also covers FreeBSD and ONTAP.
    return operatingSystem == OperatingSystem.Linux || isFreeBSD();
  }

  public static boolean isWindows() {
    return operatingSystem == OperatingSystem.Windows;
  }

  /**
   * Null when seldania.home is unset, in which case getSeldaniaHome falls back to a platform
   * default.
   */
  private static final String SELDANIA_HOME;

  private static String MYSQL_DATA_DIR = null;

  static {
    // SELDANIA_HOME must be assigned before getMyCnf runs, since it reads it through
    // getSeldaniaHome. One trailing separator of each kind is stripped, so "/opt/x/" becomes
    // "/opt/x"; removeEnd passes null through.
    String seldaniaHome = System.getProperty("seldania.home");
    seldaniaHome = StringUtils.removeEnd(seldaniaHome, "/");
    seldaniaHome = StringUtils.removeEnd(seldaniaHome, "\\");
    SELDANIA_HOME = seldaniaHome;

    // Resolve the MySQL data dir from my.cnf, falling back to the default location
    Properties properties = new Properties();
    String cnfPath = getMyCnf();
    File cnfFile = new File(cnfPath);
    if (cnfFile.exists()) {
      try (FileInputStream stream = new FileInputStream(cnfPath)) {
        // Lines are read as key=value, so datadir=/d gives /d; datadir wins over basedir, and
        // basedir=/b gives /b\data.
        properties.load(stream);
        String mysqlDataDir = properties.getProperty("datadir");
        String mysqlBasedir = properties.getProperty("basedir");
        if (mysqlDataDir != null) {
          MYSQL_DATA_DIR = mysqlDataDir;
        } else if (mysqlBasedir != null) {
          MYSQL_DATA_DIR = mysqlBasedir + "\\data";
        }
      } catch (IOException e) {
        // A failed read leaves MYSQL_DATA_DIR null, so the default below applies.
        logger.error("Failed to load " + cnfPath);
      }
    }

    if (MYSQL_DATA_DIR == null) {
      MYSQL_DATA_DIR = isLinux() ? "/var/lib/netapp/oci/mysql/data" : getSeldaniaHome() + "\\mysql\\data";
    }
  }

  public static String getMyCnf() {
    // Mac is outside the isLinux family, so Mac and Windows both read the config under the home
    // directory.
    return isLinux() ? "/etc/mysql/my.cnf" : getSeldaniaHome() + "/mysql/my.cnf";
  }

  public static String getDeploymentsDir() {
    return isLinux()
        ? "/opt/netapp/oci/wildfly/standalone/deployments"
        : getSeldaniaHome() + "/wildfly/standalone/deployments";
  }

  public static String getSeldaniaHome() {
    if (SELDANIA_HOME == null) {
      // With no seldania.home, Windows and unrecognised systems get the Windows default. Linux,
      // FreeBSD, ONTAP and Mac get the Linux default.
      return !isLinux() && !isMac() ? DEFAULT_SELDANIA_HOME_WINDOWS : DEFAULT_SELDANIA_HOME_LINUX;
    } else {
      return SELDANIA_HOME;
    }
  }

  public static String getCloudinsightsVarLog() {
    return CLOUDINSIGHTS_VAR_LOG;
  }

  public static String getAuLogDir() {
    // The au.log.dir property overrides the derived location, which is under the home directory on
    // Windows-layout hosts and under the shared log root otherwise.
    String property = System.getProperty("au.log.dir");
    if (property == null) {
      return (!isLinux() && !isMac()) ? getSeldaniaHome() + "/log/" : getCloudinsightsVarLog() + "/acq/";
    }
    return property;
  }

  public static Path getAuVaultDir() {
    return Paths.get(getAuRuntimeDir() + "/conf/vault");
  }

  public static String getAuRuntimeDir() {
    return (!isLinux() && !isMac()) ? getSeldaniaHome() : CLOUDINSIGHTS_VAR + "/acq";
  }

  public static String getConfDir() {
    return (!isLinux() && !isMac()) ? getSeldaniaHome() + "/conf" : CLOUDINSIGHTS_VAR + "/acq/conf";
  }

  public static String getAcqHome() {
    return (!isLinux() && !isMac()) ? getSeldaniaHome() + "/acq" : CLOUDINSIGHTS_HOME + "/acq";
  }

  public static String getCloudInsightHome() {
    return (!isLinux() && !isMac()) ? getSeldaniaHome() + "/acq" : CLOUDINSIGHTS_HOME;
  }

  public static String getJavaHome() {
    return getSeldaniaHome() + "/java64";
  }

  public static String getCloudInsightJavaHome() {
    // isServer checks the file system on each call, so this answer can change while running.
    if (isServer()) return getJavaHome();
    return getCloudInsightHome() + "/java64";
  }

  public static String getOperatingSystem() {
    return operatingSystem.name();
  }

  public static String getOperatingSystemPrettyName() {
    Properties osProps = new Properties();
    try {
      if (isLinux()) {
        List<String> command = Arrays.asList("cat", "/etc/os-release");
        try (InputStream inputStream = SystemUtil.executeCommand(command)) {
          osProps.load(inputStream);
        }
        String prettyName = osProps.getProperty("PRETTY_NAME");
        logger.debug("Pretty name returned from OS: " + prettyName);
        if (prettyName != null) {
          // One leading and one trailing double quote are stripped, so PRETTY_NAME="Example 1"
          // yields Linux - Example 1.
          return "Linux - " + prettyName.replaceAll("^\"|\"$", "");
        }
      } else if (isMac()) {
        // sw_vers prints lines like ProductName: value, which Properties reads because it accepts
        // a colon as key separator.
        List<String> command = List.of("sw_vers");
        try (InputStream inputStream = SystemUtil.executeCommand(command)) {
          osProps.load(inputStream);
        }
        logger.debug(
            "Pretty name returned from OS"
                + osProps.getProperty("ProductName")
                + " "
                + osProps.getProperty("ProductVersion"));

        return osProps.getProperty("ProductName").replaceAll("^\"|\"$", "")
            + " "
            + osProps.getProperty("ProductVersion").replaceAll("^\"|\"$", "");
      }
    } catch (IOException ex) {
      logger.warn("Cannot execute command to get OS name: " + ex.getMessage());
    }

    // Reached when the command fails, when PRETTY_NAME is absent, or on hosts that are neither
    // Linux-family nor Mac.
    return System.getProperty("os.name");
  }

  /**
   * Returns whether this is the server.
   *
   * @return True if and only if compose.war is deployed in wildfly.
   */
  public static boolean isServer() {
    return new File(getDeploymentsDir() + "/compose.war").exists();
  }

  /**
   * Returns whether the system is emulation environment.
   *
   * @return True if ethernet.properties exists in conf directory.
   */
  public static boolean isEmu() {
    return Paths.get(getConfDir(), "ethernet.properties").toFile().exists();
  }

  public static Path getVaultBackupDir() {
    // This tests isWindows alone, unlike the other getters, so Mac and unrecognised hosts both use
    // the log-root backup path.
    String backupPath =
        isWindows() ? getSeldaniaHome() + "/backup/vault" : CLOUDINSIGHTS_VAR_LOG + "/backup/vault";
    return Paths.get(backupPath).normalize();
  }

  public static InputStream executeCommand(List<String> cmd) throws IOException {
    // Standard error is merged into the returned stream and the process is not waited on; the
    // caller reads to end of stream and closes it.
    Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    return process.getInputStream();
  }

  public static List<String> executeCommand(String... cmd) {
    return executeCommand(TimeUnit.SECONDS.toMillis(30), cmd);
  }

  public static List<String> executeCommand(long timeout, String... cmd) {
    Process exec;
    File output = null;
    try {
      output = File.createTempFile("cmd", ".out");
      // Writing to a temporary file rather than a pipe keeps the child from blocking on unread
      // output while this thread waits.
      exec = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(output).start();
      // A timeout returns an empty list, the same result as a launch failure or a command with no
      // output.
      if (!exec.waitFor(timeout, TimeUnit.MILLISECONDS)) {
        output.delete();
        return Collections.emptyList();
      }
    } catch (Exception e) {
      if (output != null) {
        output.delete();
      }
      logger.error("Unable to execute command " + Arrays.toString(cmd), e);
      return Collections.emptyList();
    }
    try (BufferedReader cmdOutput = new BufferedReader(new InputStreamReader(new FileInputStream(output)))) {
      return cmdOutput.lines().collect(Collectors.toList());
    } catch (Exception e) {
      logger.error("Unable to read output from command " + Arrays.toString(cmd), e);
      return Collections.emptyList();
    } finally {
      // The temporary file is deleted on every path: timeout, launch error, and after reading.
      output.delete();
    }
  }

  public static Path getNetAppTrustStorePath() {
    return Paths.get(getAuRuntimeDir(), "conf", "cert", "client.keystore");
  }

  public static Path getTmpDir() {
    return Paths.get(getCloudInsightHome() + "/tmp");
  }

  public static boolean isSystemctlAvailable() {
    // Unset systemctl.available counts as true; any value other than true, ignoring case, gives
    // false, and Windows always gives false.
    return !isWindows() && Boolean.parseBoolean(System.getProperty("systemctl.available", "true"));
  }

  public static String getAcqConfDir() {
    return getAcqHome() + "/dconf";
  }
}
