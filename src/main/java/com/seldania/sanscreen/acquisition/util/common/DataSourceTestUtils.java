package com.seldania.sanscreen.acquisition.util.common;

import com.soltevo.oci.common.util.SystemUtil;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for data source tests
 * 
 */
public class DataSourceTestUtils {
    public static final int PING_TIMEOUT = 3000;
    private static final Pattern IP_PATTERN = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}.\\d{1,3}");

    private DataSourceTestUtils() {
    }

    /**
     * Converts a DNS name to an IP address
     * 
     * @param ip
     *            The IP address or DNS name to convert
     * @return The converted DNS name, or the passed in IP address
     */
    public static String convertDNS2IP(String ip) {
        // A dotted numeric address is returned as given, untrimmed. A null argument throws
        // NullPointerException here.
        Matcher matcher = IP_PATTERN.matcher(ip.trim());
        if (matcher.matches()) {
            return ip;
        }
        try {
            // May block on a DNS lookup. A name that cannot be resolved is returned unchanged, so
            // the result is not proof of resolution.
            return InetAddress.getByName(ip).getHostAddress();
        } catch (UnknownHostException ex) {
            return ip;
        }
    }

    /**
     * Tests the provided address by pinging it
     * 
     * @param address
     *            The host address to ping
     * @return The test result
     */
    public static PackageTestResult ping(String address) {
        return ping(address, PING_TIMEOUT);
    }

    /**
     * Tests the provided address by pinging it
     * 
     * @param address
     *            The host address to ping
     * @param timeoutInMs
     *            The ping timeout in milliseconds
     * @return The test result
     */
    public static PackageTestResult ping(String address, int timeoutInMs) {
        if (StringUtils.isEmpty(address)) {
            return PackageTestResult.failed("No address to ping");
        }

        try {
            final String[] command;

            // The address is passed as a single argument so it cannot add further arguments
            if (SystemUtil.isLinux()) {
                // On linux the timeout is in seconds
                final int timeoutInSeconds = Math.max(1, timeoutInMs / 1000);
                command = new String[] {"ping", "-c", "1", "-w", String.valueOf(timeoutInSeconds), address.trim()};
            } else {
                // Elsewhere the timeout is in milliseconds
                command = new String[] {"ping", "-n", "1", "-w", String.valueOf(timeoutInMs), address.trim()};
            }

            // The array form starts ping without a shell. waitFor has no limit of its own and
            // relies on ping's -w timeout.
            Process process = Runtime.getRuntime().exec(command);
            int returnVal = process.waitFor();
            // Only exit code 0 counts as reachable.
            if (returnVal == 0) {
                return PackageTestResult.passed("Successfully pinged " + address);
            } else {
                return PackageTestResult.failed("Failed to ping " + address);
            }
        } catch (Exception e) {
            // Also covers a missing ping binary, which surfaces as an IOException from exec.
            return PackageTestResult.failed("Failed to ping " + address, e.getMessage());
        }
    }

    /**
     * Tests that the provided executable exists in the given directory and is
     * both readable and executable
     * 
     * @param directory
     *            the directory
     * @param executable
     *            the executable
     * @return the test result
     */
    public static PackageTestResult testCliExecutable(String directory, String executable) {
        if (StringUtils.isEmpty(executable)) {
            return PackageTestResult.failed("No executable to test");
        }

        // A null directory makes the path resolve from the executable name alone.
        File file = new File(directory, executable);
        // Checked in this order so the message names the first failing condition.
        if (!file.exists()) {
            return PackageTestResult.failed("The executable " + file.getAbsolutePath() + " does not exist");
        }

        if (!file.canRead()) {
            return PackageTestResult.failed("The executable " + file.getAbsolutePath() + " is not readable");
        }

        if (!file.canExecute()) {
            return PackageTestResult.failed("The executable " + file.getAbsolutePath() + " is not executable");
        }

        return PackageTestResult.passed("The executable " + file.getAbsolutePath() + " is both readable and executable");
    }
}
