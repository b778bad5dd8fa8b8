package com.seldania.sanscreen.acquisition.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Wraps the Windows reg command run through cmd. Every read returns null and every write false on
 * a non-Windows system, a timeout, a non-zero exit or unexpected output; none of them throw for
 * these.
 */
public class RegistryUtil {

    private static final Logger logger = Logger.getLogger(RegistryUtil.class.getName());

    /**
     * The default key lies under Wow6432Node, the 32-bit registry view on 64-bit Windows.
     */
    private static final String REGISTRY_PATH = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Apache Software Foundation\\Procrun 2.0\\Cloud Insights Acq Unit\\Parameters\\Java";
    /**
     * Separates multi-string entries on both read and write, so no single entry may contain '#'.
     */
    private static final Character MULTI_SZ_DELIMITER = '#';
    /**
     * reg query separates name, type and value with four spaces. A value that itself contains four
     * spaces fails the three-field check and reads as null.
     */
    private static final String REGISTRY_VALUES_DELIMITTER = "    ";

    // chcp is for specifying UTF-8 as output to avoid invalid strings
    private static final String CMD_CHCP_PREFIX = "cmd /c chcp 65001 & ";
    private static final Long TIMEOUT_MS = 5000L;

    /**
     * Type of data to store.
     */
    public enum Type {
        REG_SZ, // string
        REG_MULTI_SZ, // multi-string
        REG_DWORD, // integer
        REG_QWORD // long
    }

    /**
     * Read a single-string value from Registry. Return null if it doesn't exist, not valid, or an error occurred.
     * 
     * @param key
     * @return
     */
    public static String readString(String key) {
        return readString(REGISTRY_PATH, key);
    }

    /**
     * Read a single-string value from Registry. Return null if it doesn't exist, not valid, or an error occurred.
     * 
     * @param key Key name of the value.
     * @param registryPath The path of the registry to be read.
     * @return
     */
    public static String readString(String registryPath, String key) {
        // Extract the value from the output:
        // HKEY_LOCAL_MACHINE\SOFTWARE\Wow6432Node\Apache Software Foundation\Procrun 2.0\Cloud Insights Acq Unit\Parameters\Java
        // JVM REG_SZ <install dir>\jre\bin\server\jvm.dll
        String cmd = String.format("reg query \"%s\" /v %s", registryPath, key);
        // The key is not quoted in the command, so key names must not contain spaces.
        final String result = callCmdReturnIfSuccess(cmd);
        return extractValueIfValid(result, key, Type.REG_SZ);
    }

    /**
     * Read a multi-string value from Registry. Return null if it doesn't exist, not valid, or an error occurred.
     * 
     * @param key
     * @return
     */
    public static String[] readMultiString(String key) {
        return readMultiString(REGISTRY_PATH, key);
    }

    /**
     * Read a multi-string value from Registry. Return null if it doesn't exist, not valid, or an error occurred.
     * 
     * @param key Key name of the value.
     * @param registryPath The path of the registry to be read.
     * @return
     */
    public static String[] readMultiString(String registryPath, String key) {
        // Extract the value from the output:
        // HKEY_LOCAL_MACHINE\SOFTWARE\Wow6432Node\Apache Software Foundation\Procrun 2.0\Cloud Insights Acq Unit\Parameters\Java
        // Options REG_MULTI_SZ -Dcom.seldania.sanscreen.acquisition.name=IT VM unit#
        // -Xss1m#
        // -Djava.library.path=<install dir>\wia\lib#
        String cmd = String.format("reg query \"%s\" /v %s /se %s", registryPath, key, MULTI_SZ_DELIMITER);
        final String result = callCmdReturnIfSuccess(cmd);
        // Adjacent '#' are merged and empty entries dropped, so "-Xss1m##-Dx=y" gives ["-Xss1m",
        // "-Dx=y"]. A null value stays null.
        return StringUtils.split(extractValueIfValid(result, key, Type.REG_MULTI_SZ), MULTI_SZ_DELIMITER);
    }

    /**
     * Read a Integer value from Registry. Return null if it doesn't exist, not valid, or an error occurred.
     * 
     * @param key
     * @return
     */
    public static Integer readInteger(String key) {
        return readInteger(REGISTRY_PATH, key);
    }

    /**
     * Read a Integer value from Registry. Return null if it doesn't exist, not valid, or an error occurred.
     * 
     * @param key Key name of the value.
     * @param registryPath The path of the registry to be read.
     * @return
     */
    public static Integer readInteger(String registryPath, String key) {
        // Extract the value from the output:
        // HKEY_LOCAL_MACHINE\SOFTWARE\Wow6432Node\Apache Software Foundation\Procrun 2.0\Cloud Insights Acq Unit\Parameters\Java
        // JvmMs REG_DWORD 0x00000040
        String cmd = String.format("reg query \"%s\" /v %s", registryPath, key);
        final String result = callCmdReturnIfSuccess(cmd);
        final String value = extractValueIfValid(result, key, Type.REG_DWORD);
        if (value == null) {
            return null;
        }

        try {
            // reg prints DWORDs in hex, so 0x00000040 is 64. Values from 0x80000000 up overflow
            // Integer.valueOf and read as null.
            return Integer.valueOf(StringUtils.substringAfter(value, "0x"), 16);
        } catch (final NumberFormatException e) {
            logger.error("Failed to parse Integer from " + value + " - " + e.getMessage());
            return null;
        }
    }

    /**
     * Read a Long value from Registry. Return null if it doesn't exist, not valid, or an error occurred.
     * 
     * @param key
     * @return
     */
    public static Long readLong(String key) {
        return readLong(REGISTRY_PATH, key);
    }

    /**
     * Read a Long value from Registry. Return null if it doesn't exist, not valid, or an error occurred.
     * 
     * @param key Key name of the value.
     * @param registryPath The path of the registry to be read.
     * @return
     */
    public static Long readLong(String registryPath, String key) {
        // Extract the value from the output:
        // HKEY_LOCAL_MACHINE\SOFTWARE\Wow6432Node\Apache Software Foundation\Procrun 2.0\Cloud Insights Acq Unit\Parameters\Java
        // JvmLongValue REG_QWORD 0x0000000b3ca77000
        String cmd = String.format("reg query \"%s\" /v %s", registryPath, key);
        final String result = callCmdReturnIfSuccess(cmd);
        final String value = extractValueIfValid(result, key, Type.REG_QWORD);
        if (value == null) {
            return null;
        }

        try {
            // Parsed the same way. A value with the top bit set overflows Long.valueOf and reads
            // as null.
            return Long.valueOf(StringUtils.substringAfter(value, "0x"), 16);
        } catch (final NumberFormatException e) {
            logger.error("Failed to parse Long from " + value + " - " + e.getMessage());
            return null;
        }
    }

    /**
     * Write a String value to Registry. Return false if it fails (some error).
     * 
     * @param key Key name of the value.
     * @param value Value to be written.
     * @return True if successful, false otherwise.
     */
    public static boolean writeString(String key, String value) {
        // Example:
        // reg add "HKEY_LOCAL_MACHINE\SOFTWARE\Wow6432Node\Apache Software Foundation\Procrun 2.0\Cloud Insights Acq Unit\Parameters\Java" /v JVM 
        // /t REG_SZ /d "<install dir>\jre\bin\server\jvm.dll" /f 
        String cmd = String.format("reg add \"%s\" /v %s /t %s /d \"%s\" /f",
                REGISTRY_PATH, key, Type.REG_SZ.name(), value);
        // The value is put in double quotes without escaping, so it must not contain a double
        // quote. /f overwrites an existing value without prompting.
        final String result = callCmdReturnIfSuccess(cmd);
        // True needs exit code 0 and at least one non-blank output line; a success that prints
        // nothing reads as false.
        if (result != null) {
            return true;
        }
        return false;
    }

    /**
     * Write a multi-string value to Registry. Return false if it fails (some error).
     * 
     * @param key Key name of the value.
     * @param values Values to be written.
     * @return True if successful, false otherwise.
     */
    public static boolean writeMultiString(String key, String[] values) {
        // Example:
        // reg add "HKEY_LOCAL_MACHINE\SOFTWARE\Wow6432Node\Apache Software Foundation\Procrun 2.0\Cloud Insights Acq Unit\Parameters\Java" /v Options 
        // /t REG_MULTI_SZ /d "-Dcom.seldania.sanscreen.acquisition.name=IT VM unit#-Xss1m" /s # /f 
        String cmd = String.format("reg add \"%s\" /v %s /t %s /d \"%s\" /s %s /f",
                REGISTRY_PATH, key, Type.REG_MULTI_SZ.name(), StringUtils.join(values, MULTI_SZ_DELIMITER), MULTI_SZ_DELIMITER);
        final String result = callCmdReturnIfSuccess(cmd);
        if (result != null) {
            return true;
        }
        return false;
    }

    /**
     * Write a Integer value to Registry. Return false if it fails (some error).
     * 
     * @param key Key name of the value.
     * @param value Value to be written.
     * @return True if successful, false otherwise.
     */
    public static boolean writeInteger(String key, Integer value) {
        // Example:
        // reg add "HKEY_LOCAL_MACHINE\SOFTWARE\Wow6432Node\Apache Software Foundation\Procrun 2.0\Cloud Insights Acq Unit\Parameters\Java" /v JvmMs 
        // /t REG_DWORD /d 64 /f 
        String cmd = String.format("reg add \"%s\" /v %s /t %s /d %s /f",
                REGISTRY_PATH, key, Type.REG_DWORD.name(), value);
        final String result = callCmdReturnIfSuccess(cmd);
        if (result != null) {
            return true;
        }
        return false;
    }

    /**
     * Write a Long value to Registry. Return false if it fails (some error).
     * 
     * @param key Key name of the value.
     * @param value Value to be written.
     * @return True if successful, false otherwise.
     */
    public static boolean writeLong(String key, Long value) {
        // Example:
        // reg add "HKEY_LOCAL_MACHINE\SOFTWARE\Wow6432Node\Apache Software Foundation\Procrun 2.0\Cloud Insights Acq Unit\Parameters\Java" /v JvmLongValue 
        // /t REG_QWORD /d 49478023433 /f 
        String cmd = String.format("reg add \"%s\" /v %s /t %s /d %s /f",
                REGISTRY_PATH, key, Type.REG_QWORD.name(), value);
        final String result = callCmdReturnIfSuccess(cmd);
        if (result != null) {
            return true;
        }
        return false;
    }

    /**
     * Run the command cmd and return the execution result if exited with code 0.
     * 
     * @param cmd
     * @return
     */
    private static String callCmdReturnIfSuccess(String cmd) {
        // Nothing is run here, and the caller sees the null as a failure.
        if (!SystemUtil.isWindows()) {
            return null;
        }
        try {
            // chcp 65001 switches the console to UTF-8 so the output matches the UTF-8 reader
            // below.
            final Process process = Runtime.getRuntime().exec(CMD_CHCP_PREFIX + cmd);
            if (process.waitFor(TIMEOUT_MS, TimeUnit.MILLISECONDS) == false) {
                logger.error("Failed to query registry: " + cmd + " - Timed out");
                return null;
            }

            final InputStream inputStream;
            // On failure the error stream is read, so its last line can go into the log.
            if (process.exitValue() == 0) {
                inputStream = process.getInputStream();
            } else {
                inputStream = process.getErrorStream();
            }

            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                String line;
                String result = null;
                // Keeps the last non-blank line and stops at the first one containing four spaces.
                // In reg query output this is the value line that follows the key path header.
                while ((line = bufferedReader.readLine()) != null) {
                    if (StringUtils.isBlank(line)) {
                        continue;
                    }
                    // Trimmed so the value line's leading indentation does not become an empty
                    // first field.
                    result = line.trim();
                    if (!StringUtils.contains(line, REGISTRY_VALUES_DELIMITTER)) {
                        continue;
                    }
                    break;
                }

                if (process.exitValue() != 0) {
                    logger.error("Failed to query registry: " + cmd + " - " + result);
                    return null;
                }
                return result;
            }
        } catch (IOException | InterruptedException e) {
            logger.error("Failed to query registry: " + cmd + " - " + e.getMessage());
            return null;
        }
    }

    /**
     * Extract the value from result, which has format: key type value
     * 
     * @param result
     * @param key
     * @param type
     * @return
     */
    private static String extractValueIfValid(String result, String key, Type type) {
        if (result == null) {
            return null;
        }
        // Runs of the separator that follow one another count as one. An empty value leaves only
        // name and type, so it reads as null.
        final String[] values = StringUtils.splitByWholeSeparator(result, REGISTRY_VALUES_DELIMITTER);
        // Name and type are compared exactly, so a value stored with a type other than the one
        // asked for reads as null.
        if (values.length != 3 || !StringUtils.equals(values[0], key) || !StringUtils.equals(values[1], type.name())) {
            logger.error("Unexpected registry query result: " + result);
            return null;
        }
        return values[2];
    }
}
