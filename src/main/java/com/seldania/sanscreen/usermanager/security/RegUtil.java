package com.seldania.sanscreen.usermanager.security;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility methods to interact with Microsoft Windows registry
 */
public class RegUtil {

    /**
     * Static logger instance
     */
    private static final Logger logger = LogManager.getLogger(RegUtil.class);

    private RegUtil() {
        /* Not called */
    }

    /**
     * Checks if a registry setting exists
     *
     * @param path registry key path
     * @param name registry key name
     * @return true if the specified registry setting exists, false otherwise
     */
    public static boolean exists(String path, String name) throws Exception {
        // REG is run directly so that arguments are not parsed by the command shell
        ProcessBuilder pb = new ProcessBuilder("REG", "QUERY",
                path, "/v", name);
        // REG QUERY exits with 0 only when the value is found, so any other exit code reads as
        // absent.
        Process process = pb.start();
        int exitCode = process.waitFor();
        return exitCode == 0;
    }

    /**
     * Adds or updates an existing registry setting
     * @param path registry key path
     * @param name registry key name
     * @param type registry key type
     * @param value registry key value
     * @throws Exception
     */
    public static void addOrUpdate(String path, String name, String type, String value) throws Exception {
        // /f overwrites an existing value without a confirmation prompt, which a process with no
        // console could not answer.
        ProcessBuilder pb = new ProcessBuilder("REG", "ADD", path,
                "/v", name, "/t", type, "/d", value, "/f");
        pb.redirectErrorStream(true);
        Process process = pb.start();
        // Output is read before waitFor so the child does not block on a full output pipe.
        String output = output(process.getInputStream());

        int exitCode = process.waitFor();
        logger.info(output);
        if (exitCode != 0) {
            throw new Exception("REG ADD failed with exit code " + exitCode + ": " + output);
        }
    }


    /**
     * Deletes a registry setting
     * @param path registry key path
     * @param name registry key name
     * @throws Exception
     */
    public static void delete(String path, String name) throws Exception {
        // /f deletes without a confirmation prompt; the exit code is not checked, so a missing
        // value produces no error here.
        ProcessBuilder pb = new ProcessBuilder("REG", "DELETE", path,
                "/v", name, "/f");
        Process process = pb.start();

        process.waitFor();
    }

    /**
     * Gets a registry setting
     * @param path registry key path
     * @param name registry key name
     * @return the last space-separated token of the query output
     * @throws Exception
     */
    public static String get(String path, String name) throws Exception {
        ProcessBuilder pb = new ProcessBuilder("REG", "QUERY",
                path, "/v", name);
        Process process = pb.start();
        process.waitFor();

        String data = output(process.getInputStream());
        // Returns the last space-separated word, e.g. "    PWD    REG_SZ    abc" gives "abc"; a
        // value containing spaces yields only its final word, and empty output yields "".
        String[] splits = data.split(" ");
        return splits[splits.length - 1].trim();
    }

    /**
     * Joins all lines with the platform separator, including after the last line, and closes the
     * stream when done.
     */
    private static String output(InputStream inputStream) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                inputStream))) {
            String line = br.readLine();
            String lineSeparator = System.lineSeparator();
            while (line != null) {
                sb.append(line);
                sb.append(lineSeparator);
                line = br.readLine();
            }
        }
        return sb.toString();
    }
}
