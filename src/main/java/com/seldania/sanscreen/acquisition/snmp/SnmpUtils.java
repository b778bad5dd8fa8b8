package com.seldania.sanscreen.acquisition.snmp;

import com.soltevo.oci.common.util.SystemUtil;
import com.seldania.sanscreen.acquisition.common.Fcid;
import com.seldania.sanscreen.acquisition.common.IoUtils;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * This class contains several miscellaneous utility functions.
 */
public class SnmpUtils {
    private static final Logger logger = Logger.getLogger(SnmpUtils.class);

    private static final char[] hexChars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F' };

    private static final String IPV4_PREFIX = "";

    private static final String FCID_ALL_ZERO_BITS = "\0\0\0";
    private static final String FCID_ALL_ONE_BITS = "\u00FF\u00FF\u00FF";

    /**
     * Converts an IP Address whose octets are represented by bytes in a String
     * into a dotted quad format (IPv4) or a colon separated hex format (IPv6).
     * 
     * @param bytes
     *            the String containing a list of bytes that make up the IP
     *            Address
     * @return a String containing the formatted IP Address
     */
    public static String translateBytesToIP(String bytes) {
        if (bytes.length() == 4) {
            return translateBytesToIPv4(bytes, 0);
        } else if (bytes.length() == 16) {
            // might be IPv4 encapsulated into IPv6 or pure IPv6 address
            if (bytes.startsWith(IPV4_PREFIX)) {
                return translateBytesToIPv4(bytes, IPV4_PREFIX.length());
            }
            return translateBytesToIPv6(bytes, 0);
        } else {
            throw new IllegalArgumentException("Invalid IP address length: " + bytes.length());
        }
    }

    public static String translateBytesToIPv4(String bytes, int from) {
        if ((from + 4) > bytes.length()) {
            throw new IllegalArgumentException("Invalid IPv4 address length: " + bytes.length() + ", from: " + from);
        }

        StringBuilder ipv4 = new StringBuilder(15);
        String separator = "";
        for (int i = 0; i < 4; i++) {
            ipv4.append(separator);
            ipv4.append(bytes.charAt(from + i) & 0xFF);
            separator = ".";
        }

        return ipv4.toString();
    }

    public static String translateBytesToIPv6(String bytes, int from) {
        if ((from + 16) > bytes.length()) {
            throw new IllegalArgumentException("Invalid IPv6 address length: " + bytes.length() + ", from: " + from);
        }

        StringBuilder ipv6 = new StringBuilder(39);
        String separator = "";
        int index = from;
        for (int i = 0; i < 8; i++) {
            ipv6.append(separator);
            int val = (bytes.charAt(index++) & 0xFF) << 8;
            val += bytes.charAt(index++) & 0xFF;
            ipv6.append(Integer.toHexString(val));
            separator = ":";
        }

        return ipv6.toString();
    }

    /**
     * Converts a WWN represented as an octet string of numbers and '.' to a
     * formatted WWN String which is in hex notation, with each byte
     * separated by ':'.
     * 
     * @param dottedWWN
     *            a MIB WWN made of eight decimal numbers separated by '.'
     * @return a String containing a formatted WWN
     */
    public static String translateIndexWWN(String dottedWWN) {
        StringBuilder seldaniaWWN = new StringBuilder(50);
        StringTokenizer stringTokenizer = new StringTokenizer(dottedWWN, ".");
        for (int i = 0; i < 8; i++) {
            String twoDigitHexNumber = Long.toString(Long.parseLong(stringTokenizer.nextToken(), 10), 16)
                    .toUpperCase();
            if (twoDigitHexNumber.length() == 1) {
                twoDigitHexNumber = "0" + twoDigitHexNumber;
            }
            seldaniaWWN.append(twoDigitHexNumber).append(':');
        }

        // remove trailing colon which is not needed
        seldaniaWWN.deleteCharAt(seldaniaWWN.length() - 1);

        return seldaniaWWN.toString();
    }

    /**
     * Converts a WWN represented as an Octet String to a String containing a
     * formatted WWN, which is in hex notation, with each byte separated by ':'.
     * <p>
     * Returns null if rawWwn is null or an empty String.
     * 
     * @param rawWwn
     *            the WWN represented as an octet string
     * @return a String containing a formatted WWN
     */
    public static String translateBytesToWWN(String rawWwn) {
        if (StringUtils.isEmpty(rawWwn)) {
            return null;
        }
        if (rawWwn.length() < 8) {
            throw new IllegalArgumentException("Invalid WWN length: " + rawWwn.length());
        }

        return translateOctetStringToHex(rawWwn, 23, 8);
    }

    /**
     * Converts a MIB Octet String to a String in hex notation, with each byte
     * separated by ':'. In this version, all the bytes in the octet string are
     * translated.
     * <p>
     * Returns null if rawString is null or an empty String.
     * 
     * @param rawString
     *            the String represented as an octet string
     * @return a String in hex notation
     */
    public static String translateOctetStringToHex(String rawString) {
        if (StringUtils.isEmpty(rawString)) {
            return null;
        }
        int len = rawString.length();
        return translateOctetStringToHex(rawString, 3 * len - 1, len);
    }

    private static String translateOctetStringToHex(String rawString, int hexStringLen, int maxBytesToTranslate) {
        StringBuilder wwn = new StringBuilder(hexStringLen);
        String separator = "";

        for (int i = 0; i < maxBytesToTranslate; i++) {
            char b = rawString.charAt(i);
            int highNibble = (b & 0xF0) >> 4;
            int lowNibble = b & 0xF;
            wwn.append(separator).append(hexChars[highNibble]).append(hexChars[lowNibble]);
            separator = ":";
        }

        return wwn.toString();
    }

    public static Fcid translateBytesToFcid(String rawFcid) {
        if (StringUtils.isEmpty(rawFcid) || rawFcid.equals(FCID_ALL_ZERO_BITS) || rawFcid.equals(FCID_ALL_ONE_BITS)) {
            return null;
        }
        return new Fcid(rawFcid, Fcid.Format.RAW_BYTES);
    }

    /**
     * Converts a String to a Long. Returns the Long or null if conversion fails
     * 
     * @param value
     *            String value
     * @return Long value represented by String
     */
    public static Long translateStringToLong(String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("Cannot convert String " + value + " into BigInteger: " + ex.getMessage());
            }
        }
        return null;
    }

    /**
     * Converts a String to a BigInteger. Returns the BigInteger or null if
     * conversion fails
     * 
     * @param value
     *            String value
     * @return BigInteger value represented by String
     */
    public static BigInteger translateStringToBigInteger(String value) {
        if (StringUtils.isEmpty(value)) {
            if (logger.isDebugEnabled()) {
                logger.debug("Cannot convert String into BigInteger because the String is either null or empty");
            }
            return null;
        }

        try {
            return new BigInteger(value);
        } catch (NumberFormatException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("Cannot convert String " + value + " into BigInteger: " + ex.getMessage());
            }
        }
        return null;
    }

    /**
     * Converts an octet string (in which each character represents a byte) to a
     * BigInteger. The octet string is treated as an unsigned number (i.e. the
     * MSB of the octet string is the MSB of the resultant unsigned number). If
     * a character in the octet string is not between 0x00 and 0xFF, this
     * method throws an IllegalArgumentException.
     * 
     * Examples: "\u0000\u0000" represents 0, "\u0000\u0001" represents 1,
     * "\u00FF\u00FF" represents 65535, "\u0001\u0000" represents 256, etc
     * 
     * @param value
     *            input octet string
     * @return The BigInteger that contains bytes representing the octet string
     */
    public static BigInteger translateOctetStringToBigInteger(String value) {
        if (StringUtils.isEmpty(value)) {
            if (logger.isDebugEnabled()) {
                logger.debug("Cannot convert Octet String into BigInteger because the String is either null or empty");
            }
            return null;
        }

        try {
            final int len = value.length();
            final byte[] b = new byte[len + 1];
            // start padding prefix byte to guarantee positive number
            b[0] = 0;
            for (int i = 0; i < len; i++) {
                char c = value.charAt(i);
                if (c > 0xFF) {
                    throw new IllegalArgumentException("Octet string contains invalid character: 0x"
                            + Integer.toHexString(c));
                }
                b[i + 1] = (byte) c;
            }
            return new BigInteger(b);
        } catch (NumberFormatException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("Cannot convert Octet String " + value + " into BigInteger: " + ex.getMessage());
            }
        }
        return null;
    }

    /**
     * Reads an SNMP table with the given table name, retrieving values for the
     * given columnNames for the given query indexes.
     * <p>
     * The SNMP connection is queried multiple times with the given columnNames,
     * and the results form each query are combined together. The number of
     * queries done is based on the number of column groups passed in as an
     * argument.
     * <p>
     * Each queryGroup is run as a separate query. Columns not covered by any
     * queryGroup are retrieved together in one final query.
     * 
     * @param connection
     *            SNMP connection to use for query
     * @param tableName
     *            Name of the table for SNMP query
     * @param columnNames
     *            Names of the columns IN ORDER they appear in the returned
     *            table
     * @param indexesToRetrieve
     *            Indexes for which we want to retrieve data
     * @param queryGroups
     *            Groups of columns that can be retrieved together in a single
     *            query. Columns may be listed in multiple query groups.
     * @return SNMP table containing the retrieved values
     * @throws DataSourceErrorException
     *             if no records could be retrieved
     */
    public static SnmpTable readTableWithIndexes(SnmpConnection connection, String tableName, String columnNames[],
            List<String[]> indexesToRetrieve, String[]... queryGroups) throws DataSourceErrorException {
        // records will be returned unordered and each might contain values
        // for only some of the columns
        Map<Map<String, String>, SnmpRecord> recordMap = new HashMap<Map<String, String>, SnmpRecord>(
                indexesToRetrieve.size());

        Set<String> remainingColumnNames = new HashSet<String>(Arrays.asList(columnNames));

        for (String[] queryGroup : queryGroups) {
            Set<String> queryColumnNames = new HashSet<String>(Arrays.asList(queryGroup));
            queryColumnNames.retainAll(remainingColumnNames);

            readTableWithIndexes(connection, tableName, queryColumnNames, indexesToRetrieve, recordMap);
            remainingColumnNames.removeAll(queryColumnNames);
        }

        // run any query not automatically done by query group
        readTableWithIndexes(connection, tableName, remainingColumnNames, indexesToRetrieve, recordMap);

        if (recordMap.isEmpty()) {
            String message = "SNMP error: Unsupported " + tableName + " column names: " + Arrays.toString(columnNames);
            SnmpDataSourceErrorException e = new SnmpDataSourceErrorException(message);
            e.setErrorCode(20);
            throw e;
        }
        List<SnmpRecord> records = new ArrayList<SnmpRecord>(recordMap.size());

        // reformat each snmpRecord so that its columns are ordered according
        // to the list of columnNames
        for (SnmpRecord record : recordMap.values()) {
            records.add(new SnmpRecord(columnNames, record.getRecord(), record.getIndices()));
        }
        return new SnmpTable(tableName, columnNames, records);
    }

    /**
     * Runs a query with the given columnNames and combines result with
     * previously retrieved values in recordMap.
     * 
     * @param connection
     *            SNMP connection to use for query
     * @param tableName
     *            Name of the table for SNMP query
     * @param columnNames
     *            Names of the columns to retrieve
     * @param indexesToRetrieve
     *            Indexes for which we want to retrieve data
     * @param recordMap
     *            Map of records previously retrieved. If this map already
     *            contains a key for and incoming record, the columns in the
     *            incoming records will be partially merged into this map entry
     * @throws DataSourceErrorException
     *             if the query fails for a reason other than unsupported columns
     */
    private static void readTableWithIndexes(SnmpConnection connection, String tableName, Set<String> columnNames,
            List<String[]> indexesToRetrieve, Map<Map<String, String>, SnmpRecord> recordMap)
            throws DataSourceErrorException {
        if (columnNames.isEmpty()) {
            return;
        }

        try {
            SnmpTable table = connection.readTableWithIndexes(tableName, columnNames.toArray(new String[0]),
                    indexesToRetrieve);
            for (SnmpRecord record : table.getTable()) {
                // combine columns in this record (possible null) in the
                // existing record (possible null) at this key
                SnmpRecord existingRecord = recordMap.get(record.getIndices());
                if (existingRecord != null) {
                    existingRecord.getRecord().putAll(record.getRecord());
                } else {
                    recordMap.put(record.getIndices(), record);
                }
            }

        } catch (SnmpDataSourceErrorException e) {
            if (e.getErrorCode() != 20) {
                throw e;
            }
            logger.warn(PackageContext.getLogPrefix() + " - Unsupported " + tableName + " column names: "
                    + columnNames);
        }
    }

    /**
     * Deploy snmpwalk utility files to a subdirectory of the given directory.
     * Overrides existing versions if they are outdated
     * 
     * @param acqBinDir
     *            directory
     */
    public static void deploySnmpwalkUtilResources(File acqBinDir) {

        // create snmpwalk dir if it doesn't exist
        File snmpwalkDir = new File(acqBinDir, "");
        if (!snmpwalkDir.exists()) {
            boolean created = snmpwalkDir.mkdirs();
            if (!created) {
                logger.warn("Failed to create snmpwalk directory at '" + snmpwalkDir.getAbsolutePath() + "'");
                return;
            }
        }

        // copy snmpwalk jar
        deploySnmpwalkFile(snmpwalkDir, "snmp_framework.jar");

        deploySnmpwalkFile(snmpwalkDir, "");

        if (SystemUtil.isLinux()) {
            deploySnmpwalkFile(snmpwalkDir, "");
        } else {
            deploySnmpwalkFile(snmpwalkDir, "");
        }
    }

    private static void deploySnmpwalkFile(File snmpwalkDir, String resourceName) {
        // compute md5 checksums of existing file
        String existingChecksum = computeExistingChecksum(snmpwalkDir, resourceName);

        // compute md5 checksums of resource in classpath
        String latestChecksum = computeLatestChecksum(resourceName);

        // copy resource if missing or out dated checksum in file
        boolean override = !StringUtils.equals(existingChecksum, latestChecksum);
        File targetFile = new File(snmpwalkDir, resourceName);
        if (resourceName.endsWith("")) {
            Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>(7);
            perms.add(PosixFilePermission.OWNER_READ);
            perms.add(PosixFilePermission.OWNER_WRITE);
            perms.add(PosixFilePermission.OWNER_EXECUTE);
            perms.add(PosixFilePermission.GROUP_READ);
            perms.add(PosixFilePermission.GROUP_EXECUTE);
            perms.add(PosixFilePermission.OTHERS_READ);
            perms.add(PosixFilePermission.OTHERS_EXECUTE);
            IoUtils.copyIfMissing("/" + resourceName, targetFile, perms, override);
        } else {
            IoUtils.copyIfMissing("/" + resourceName, targetFile, null, override);
        }
    }

    private static String computeExistingChecksum(File snmpwalkDir, String resourceName) {
        File targetFile = new File(snmpwalkDir, resourceName);
        try (InputStream in = new FileInputStream(targetFile)) {
            return DigestUtils.md5Hex(in);
        } catch (FileNotFoundException e) {
            return ""; // missing
        } catch (IOException e) {
            logger.warn("Error computing md5 hash for " + resourceName + ". " + e.getMessage());
        }
        return "";
    }

    private static String computeLatestChecksum(String resourceName) {
        try (InputStream inputStream = SnmpUtils.class.getResourceAsStream("/" + resourceName)) {
            if (inputStream == null) {
                return ""; // missing
            }
            return DigestUtils.md5Hex(inputStream);
        } catch (IOException e) {
            logger.warn("Error computing md5 hash for " + resourceName + ". " + e.getMessage());
        }
        return "";
    }
}
