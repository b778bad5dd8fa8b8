/*
 * Reads recordings stored as zip archives by streaming their entries in order and choosing entries
 * with NameFilter predicates on slash-normalized names. Chosen entries can be searched line by
 * line, copied to disk, loaded as XML properties, or read for the version held in the
 * configuration entry. Directory helpers run the copy on every .zip file in a folder, and one
 * regex splits a recording file name into a data source name, an ID and a creation timestamp. A
 * separate set of helpers scans the XML files in two folders for WWN-shaped strings and writes the
 * files that share WWNs, with their matching lines, to a report in the first folder.
 */
package com.seldania.sanscreen.acquisition.simulation.util;

import com.seldania.sanscreen.acquisition.common.FileUtils;
import com.seldania.sanscreen.acquisition.common.WwnUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.CloseShieldInputStream;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Utility methods for zip recordings.
 *
 */
public class RecordingUtils {

    private static final Logger logger = Logger.getLogger(RecordingUtils.class);

    // Tags around the version entry in the configuration file
    private static final String KEY_START_TAG_VERSION = "<entry key=\"system.code.version\">";
    private static final String KEY_END_TAG_VERSION = "</entry>";

    private static final String FOUNDATION_PREFIX = "foundation_";

    // Name of the file with the properties
    public static final String CONFIGURATION_FILE_PATH = "root/configuration";
    public static final String CONFIGURATION_FILE_NAME = "configuration";
    public static final String DESCRIPTION_FILE_NAME = "description.xml";

    /**
     * Filters receive canonical names, so backslash separators are already slashes; this accepts,
     * for example, 'root/log_1.log' but not 'root/sub/x.txt'.
     */
    public static final NameFilter LOG_FILE_NAME_FILTER = name -> name.startsWith("root/log_") && name.endsWith(".log");

    /**
     * The .xml suffix is tested on the full name but the odata_ prefix only on the last path
     * segment, so 'a/b/odata_x.xml' passes.
     */
    public static final NameFilter ODATA_FILE_NAME_FILTER = name -> name.endsWith(".xml") && getFileName(name).startsWith("odata_");

    public static final NameFilter MODEL_FILE_NAME_FILTER = name -> name.endsWith(".xml") && getFileName(name).startsWith("model_");

    /**
     * Rejects any description.xml whose path starts with root, so 'root/description.xml' fails
     * while 'ds1/description.xml' passes.
     */
    public static final NameFilter DESCRIPTION_FILE_NAME_FILTER =
            name -> !name.startsWith("root") && DESCRIPTION_FILE_NAME.equals(getFileName(name));

    /**
     * Exact match, so only an entry at exactly root/configuration is accepted.
     */
    public static final NameFilter CONFIGURATION_FILE_NAME_FILTER =
            name -> CONFIGURATION_FILE_PATH.equals(name);

    private RecordingUtils() {
    }

    /**
     * Streams the archive once and scans accepted entries until the first matching line. Returns
     * true at the first hit without reading later entries, and false when no accepted entry has a
     * matching line or the archive is empty.
     */
    public static boolean search(
        final File zipFile,
        final NameFilter zipEntryNameFilter,
        final LineMatcher lineMatcher
    ) throws IOException {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry zipEntry;
            while ((zipEntry = in.getNextEntry()) != null) {
                if (zipEntryNameFilter.accept(getCanonicalName(zipEntry))) {
                    // The zip stream only yields the current entry's bytes here, and
                    // searchInputStream leaves its reader unclosed, so getNextEntry can still move
                    // on.
                    if (searchInputStream(in, lineMatcher)) {
                        return true;
                    }
                }
            }
            return false;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Decodes as UTF-8 and tests each line, without its terminator, against the matcher. The
     * reader is not closed, so the caller keeps ownership of the stream.
     */
    public static boolean searchInputStream(InputStream in, final LineMatcher lineMatcher) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            if (lineMatcher.matches(line)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the Foundation version of the recording
     *
     * @param zipInputStream Recordning's ZIP input stream
     * @return Foundation version, if found, null if the version couldn't be found
     * @throws IOException
     */
    public static String findVersion(final ZipInputStream zipInputStream) throws IOException {
        ZipEntry zipEntry;
        // Only the first entry named root/configuration is examined; the caller still owns and
        // must close the stream.
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            if (CONFIGURATION_FILE_PATH.equals(getCanonicalName(zipEntry))) {
                return getSystemVersion(zipInputStream);
            }
        }
        return null;
    }

    /**
     * Returns the text between the start tag and the next end tag on the same line, so '<entry
     * key="system.code.version">7.3</entry>' yields '7.3'. A start tag without an end tag on its
     * line is passed over and scanning continues; null means no line held both.
     */
    private static String getSystemVersion(final InputStream in) throws IOException {

        BufferedReader configFileReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

        String line;
        while ((line = configFileReader.readLine()) != null) {

            int index1 = line.indexOf(KEY_START_TAG_VERSION);
            if (index1 >= 0) {
                index1 += KEY_START_TAG_VERSION.length();
                int index2 = line.indexOf(KEY_END_TAG_VERSION, index1);
                if (index2 >= 0) {
                    return line.substring(index1, index2);
                }
            }
        }

        return null;
    }

    /**
     * Null is ignored and a failure to close is swallowed.
     */
    public static void closeQuietly(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException ex) {
                // no-op
            }
        }
    }

    /**
     * Writes each accepted entry into targetDir under its last path segment only, so entries with
     * the same file name in different folders replace one another in archive order. Each output
     * gets the entry's stored time as its modification time, and the return value is the count of
     * entries written. targetDir must already exist, or opening the output fails.
     */
    public static int copyFiles(
        File zipFile,
        NameFilter zipEntryNameFilter,
        File targetDir
    ) throws IOException {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipFile));
            int fileCount = 0;
            ZipEntry zipEntry;
            while ((zipEntry = in.getNextEntry()) != null) {
                if (zipEntryNameFilter.accept(getCanonicalName(zipEntry))) {
                    OutputStream out = null;
                    try {
                        File outFile = new File(targetDir, getFileName(zipEntry.getName()));
                        // IOUtils.copy reads only to the end of the current entry; only the output
                        // stream is closed, not the zip stream.
                        IOUtils.copy(in, out = new FileOutputStream(outFile));
                        // setLastModified reports failure by returning false; this is only logged,
                        // and the entry still counts.
                        boolean success = outFile.setLastModified(zipEntry.getTime());
                        if (!success) {
                            logger.warn("Failed to set last modified time for " + outFile.getAbsolutePath());
                        }
                    } finally {
                        IOUtils.closeQuietly(out);
                    }
                    fileCount++;
                }
            }
            return fileCount;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Copies model_*.xml entries from every recording zip into a 'model' subfolder of the
     * recordings folder.
     */
    public static void extractModelFiles(File recordingsDir) throws IOException {
        RecordingUtils.extractFilesFromRecordings(recordingsDir, new File(recordingsDir, "model"), RecordingUtils.MODEL_FILE_NAME_FILTER);
    }

    /**
     * Copies odata_*.xml entries from every recording zip into an 'odata' subfolder of the
     * recordings folder.
     */
    public static void extractOdataFiles(File recordingsDir) throws IOException {
        RecordingUtils.extractFilesFromRecordings(recordingsDir, new File(recordingsDir, "odata"), RecordingUtils.ODATA_FILE_NAME_FILTER);
    }

    public static void extractFilesFromRecordings(File recordingsDir, File targetDir, NameFilter fileNameFilter) throws IOException {
        File[] recordingFiles = recordingsDir.listFiles();
        // listFiles returns null when the folder cannot be listed, for example when it is not a
        // directory; then nothing is created or copied.
        if (recordingFiles == null) return;

        FileUtils.mkdirs(targetDir);

        for (File recordingFile : recordingFiles) {
            // The .zip test ignores case, so 'REC.ZIP' is included; an IOException from one
            // archive is logged and the loop moves on to the next.
            if (StringUtils.endsWithIgnoreCase(recordingFile.getName(), ".zip")) {
                try {
                    int count = copyFiles(
                         recordingFile,
                        fileNameFilter,
                        targetDir
                    );
                    logger.info("Extracted " + count + " odata file(s) from " + recordingFile.getName());
                } catch (IOException ex) {
                    logger.error("Failed to extract odata files from " + recordingFile.getAbsolutePath() + ": " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Loads root/configuration as XML properties; FileNotFoundException is thrown when the entry
     * is absent.
     */
    public static Properties extractConfiguration(File recordingFile) throws IOException {
        return extractProperties(recordingFile, CONFIGURATION_FILE_NAME_FILTER);
    }

    /**
     * Loads the first description.xml found outside root.
     */
    public static Properties extractDescription(File recordingFile) throws IOException {
        return extractProperties(recordingFile, DESCRIPTION_FILE_NAME_FILTER);
    }

    /**
     * Loads every description.xml outside root, keyed by canonical entry name.
     */
    public static Map<String, Properties> extractAllDescriptions(File recordingFile) throws IOException {
        return extractAllProperties(recordingFile, DESCRIPTION_FILE_NAME_FILTER);
    }

    /**
     * Loads the first accepted entry and returns at once, ignoring later matches. When no entry is
     * accepted it throws FileNotFoundException, so it never returns null.
     */
    public static Properties extractProperties(
            File recordingFile,
            NameFilter nameFilter
    ) throws IOException {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(recordingFile));
            ZipEntry zipEntry;
            while ((zipEntry = in.getNextEntry()) != null) {
                if (nameFilter.accept(getCanonicalName(zipEntry))) {
                    Properties properties = new Properties();
                    // loadFromXML closes the stream it reads, which here is the zip stream itself;
                    // that is only harmless because the method returns right after.
                    properties.loadFromXML(in);
                    return properties;
                }
            }
            throw new FileNotFoundException("Properties file not found");
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Loads every accepted entry into a map keyed by canonical name. An archive without matches
     * yields an empty map, and a later entry with the same canonical name replaces the earlier
     * one.
     */
    public static Map<String, Properties> extractAllProperties(
            File recordingFile,
            NameFilter nameFilter
    ) throws IOException {
        try (
            ZipInputStream in = new ZipInputStream(new FileInputStream(recordingFile))
        ) {
            Map<String, Properties> result = new HashMap<>();
            ZipEntry zipEntry;
            while ((zipEntry = in.getNextEntry()) != null) {
                String name = getCanonicalName(zipEntry);
                if (nameFilter.accept(name)) {
                    Properties properties = new Properties();
                    // CloseShieldInputStream stops loadFromXML from closing the zip stream, so
                    // later entries can still be read.
                    properties.loadFromXML(new CloseShieldInputStream(in));
                    result.put(name, properties);
                }
            }
            return result;
        }
    }

    /**
     * Finds the last separator in the canonical form but cuts the raw name; both have the same
     * length, because replace swaps one char for one char. 'dir\odata_1.xml' gives 'odata_1.xml',
     * while a name with no separator, or only a leading one such as '/x.xml', comes back
     * unchanged.
     */
    public static String getFileName(String zipEntryName) {
        int index = getCanonicalName(zipEntryName).lastIndexOf('/');
        return index > 0 ? zipEntryName.substring(index + 1) : zipEntryName;
    }

    public static String getCanonicalName(ZipEntry entry) {
        return getCanonicalName(entry.getName());
    }

    /**
     * 'root\configuration' becomes 'root/configuration', which lets filters compare against slash
     * paths.
     */
    public static String getCanonicalName(final String zipEntryName) {
        return zipEntryName.replace('\\', '/');
    }

    /**
     * True only for a non-null, non-empty name ending in lower-case '.xml'.
     */
    public static boolean isXmlFileName(final String fileName) {
        return StringUtils.isNotEmpty(fileName) && fileName.endsWith(".xml");
    }

    /**
     * The whole name must match the pattern; a null name throws NullPointerException.
     */
    public static boolean isFoundationRecordingFileName(final String fileName) {
        return FOUNDATION_FILE_NAME_PATTERN.matcher(fileName).matches();
    }

    public static boolean isFoundationRecordingFile(final File f) {
        // A null file gives false, and so does a path that does not exist or is a directory.
        return f != null && f.isFile() && isFoundationRecordingFileName(f.getName());
    }

    /**
     * Matches eight colon-separated pairs of hex digits, such as '0a:1b:2c:3d:4e:5f:60:71'. The
     * reluctant {7}? and {2}? behave like plain counts because the counts are fixed.
     */
    private static final Pattern WWN_PATTERN = Pattern.compile("((?:[0-9a-fA-F][0-9a-fA-F]\\:){7}?[0-9a-fA-F]{2}?)");

    /**
     * Returns one WwnInfo per .xml file directly in parentDir, in listFiles order, including files
     * with no WWNs; an unlistable or empty folder gives an empty list. Only candidates that
     * WwnUtil.isValidWWN accepts are kept.
     */
    public static List<WwnInfo> extractWwns(final File parentDir) throws IOException {
        File[] files = parentDir.listFiles();
        if (files == null || files.length == 0) return Collections.emptyList();
        List<WwnInfo> result = new ArrayList<>(files.length);
        for (File f : files) {
            if (isXmlFileName(f.getName())) {
                WwnInfo wwnInfo = new WwnInfo(f);
                result.add(wwnInfo);
                BufferedReader in = null;
                try {
                    in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        Matcher m = WWN_PATTERN.matcher(line);
                        // find walks every non-overlapping match in the line, so one line can add
                        // several WWNs; the TreeSet drops repeats.
                        while (m.find()) {
                            String wwn = m.group(1);
                            if (WwnUtil.isValidWWN(wwn)) {
                                wwnInfo.getWwns().add(wwn);
                            }
                        }
                    }
                    logger.debug("Found " + wwnInfo.getWwns().size() + " WWN(s) in file " + f.getName());
                } finally {
                    IOUtils.closeQuietly(in);
                }
            }
        }
        return result;
    }

    /**
     * Trims each line and drops it if it starts with any ignored prefix; otherwise it keeps the
     * line, once, if it contains at least one of the substrings. Lines stay in file order. An
     * empty substrings set returns nothing, and an empty ignorePrefix set skips nothing.
     */
    public static List<String> extractLinesContainingAny(
        final File file,
        final Set<String> substrings,
        final Set<String> ignorePrefix
    ) throws IOException {
        List<String> result = new ArrayList<>();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            LINES:
            while ((line = in.readLine()) != null) {
                line = line.trim();
                for (String prefix : ignorePrefix) {
                    if (line.startsWith(prefix)) {
                        // Jumps straight to the next line of the file, not just the next prefix.
                        continue LINES;
                    }
                }
                for (String substring : substrings) {
                    if (line.contains(substring)) {
                        result.add(line.trim());
                        // Stops after the first matching substring so a line is added only once.
                        break;
                    }
                }
            }
        } finally {
            IOUtils.closeQuietly(in);
        }
        return result;
    }

    /**
     * Groups are 1 the data source name, 2 the numeric ID, 3 the date as yyyy_MM_dd and 4 the time
     * as HH_mm_ss_SSS, and an optional run of digits and underscores may come first. Group 1 is
     * reluctant but must be followed by the ID and date, so 'foundation_ds_5_7_' plus date and
     * time gives the name 'ds_5' and the ID 7.
     */
    private static final Pattern FOUNDATION_FILE_NAME_PATTERN = Pattern.compile(
        "[\\d_]*?foundation_([\\w\\d_]+?)_(\\d+)_(\\d{4}_\\d{2}_\\d{2})_(\\d{2}_\\d{2}_\\d{2}_\\d{3})\\.zip"
    );

    /**
     * Returns the date group as unparsed text, or null when the name does not match.
     */
    public static String extractDate(final String recordingFileName) {
        Matcher m = FOUNDATION_FILE_NAME_PATTERN.matcher(recordingFileName);
        if (m.matches()) {
            return m.group(3);
        }
        return null;
    }

    /**
     * SimpleDateFormat keeps mutable parse state, so each thread gets its own instance. Its
     * pattern fits group 3 and group 4 joined by '_'.
     */
    private static final ThreadLocal<SimpleDateFormat> FILE_NAME_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US);
        }
    };

    /**
     * Returns null when the name does not match or when any field fails to convert; each failure
     * after a successful match is logged. The ID group holds only digits, but a value too large
     * for a long still throws NumberFormatException and lands in the null path.
     */
    public static RecordingFileMetadata parseRecordingFileName(final String fileName) {
        Matcher m = FOUNDATION_FILE_NAME_PATTERN.matcher(fileName);
        if (!m.matches()) {
            return null;
        }
        String dataSourceName = m.group(1);
        if (StringUtils.isEmpty(dataSourceName)) {
            logger.warn("Data source name not found in: " + fileName);
            return null;
        }
        long dataSourceId;
        try {
            dataSourceId = Long.parseLong(m.group(2));
        } catch (NumberFormatException ex) {
            logger.warn("Data source ID not found in: " + fileName);
            return null;
        }
        Date creationDate;
        try {
            // SimpleDateFormat is lenient by default and uses the JVM default time zone, so an
            // out-of-range field such as month 13 rolls over into the next year.
            String recordingDateStr = m.group(3) + '_' + m.group(4);
            creationDate = FILE_NAME_DATE_FORMAT.get().parse(recordingDateStr);
        } catch (ParseException ex) {
            logger.warn("Recording date not found in: " + fileName);
            return null;
        }
        return new RecordingFileMetadata(dataSourceName, dataSourceId, creationDate);
    }

    /**
     * Receives canonical entry names, with backslashes already turned into slashes.
     */
    public interface NameFilter {
        boolean accept(String name);
    }

    public interface LineMatcher {
        boolean matches(String line);
    }

    /**
     * Plain case-sensitive containment test on each line.
     */
    public static class SubstringLineMatcher implements LineMatcher {

        private final String substring;

        public SubstringLineMatcher(String substring) {
            this.substring = substring;
        }

        @Override
        public boolean matches(String line) {
            return line.contains(substring);
        }
    }

    /**
     * Pairs a file with the sorted, mutable set of WWNs found in it; extractWwns fills the set
     * through getWwns.
     */
    private static class WwnInfo {

        private final File file;
        private final Set<String> wwns = new TreeSet<>();

        public WwnInfo(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public Set<String> getWwns() {
            return wwns;
        }
    }

    /**
     * Compares every file of dir1 with every file of dir2 and writes common_wwns.txt into dir1,
     * replacing any earlier one. Pairs are skipped when either set is empty or both sides are the
     * same File, which happens when the two folders share a path. A dir1 file that shares WWNs
     * with any dir2 file is printed once; each such partner follows with the shared set and its
     * own lines, and a dashed separator closes the group.
     */
    public static void findCommonWwns(final File dir1, final File dir2) throws IOException {
        List<WwnInfo> wwnInfoList1 = extractWwns(dir1);
        List<WwnInfo> wwnInfoList2 = extractWwns(dir2);

        // Scratch set reused for each pair and cleared first, so it holds only the current
        // intersection.
        Set<String> commonWwns = new HashSet<>(1024);

        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(dir1, "common_wwns.txt")), "UTF-8"));
            for (WwnInfo wwnInfo1 : wwnInfoList1) {
                if (wwnInfo1.getWwns().isEmpty()) continue;
                boolean wwnInfo1Printed = false;
                for (WwnInfo wwnInfo2 : wwnInfoList2) {
                    if (wwnInfo2.getWwns().isEmpty()) continue;
                    // File equality compares path strings, so this skips only the same path, not
                    // different paths to the same file.
                    if (ObjectUtils.equals(wwnInfo1.getFile(), wwnInfo2.getFile())) continue;
                    commonWwns.clear();
                    commonWwns.addAll(wwnInfo1.getWwns());
                    commonWwns.retainAll(wwnInfo2.getWwns());
                    if (commonWwns.size() > 0) {
                        // The dir1 file's lines are printed only once, filtered by the WWNs it
                        // shares with its first matching partner.
                        if (!wwnInfo1Printed) {
                            printWwnInfo(wwnInfo1, commonWwns, out);
                            wwnInfo1Printed = true;
                        }
                        out.write("*** Commonm WWNs=" + commonWwns);
                        out.newLine();
                        printWwnInfo(wwnInfo2, commonWwns, out);
                    }
                }
                if (wwnInfo1Printed) {
                    out.write("----------------------------------------------------------------------");
                    out.newLine();
                }
            }

        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Re-reads the file from disk and writes its name, then each trimmed line that mentions any
     * given WWN, indented by a tab. Lines starting with the listed element tags are left out.
     */
    private static void printWwnInfo(final WwnInfo wwnInfo, final Set<String> wwns, BufferedWriter out) throws IOException {
        out.write(wwnInfo.getFile().getName() + ": ");
        out.newLine();
        
        Set<String> ignorePrefix = new HashSet<>();
        ignorePrefix.add("<ConnectedHba ");
        ignorePrefix.add("<CiscoZoneMemberZone ");
        ignorePrefix.add("<CiscoZoneMemberAlias ");
        ignorePrefix.add("<CiscoDeviceAlias ");
        ignorePrefix.add("<CiscoNameServerEntry ");
        
        for (String line : RecordingUtils.extractLinesContainingAny(
                wwnInfo.getFile(),
                wwns, ignorePrefix)) {
            out.write("\t" + line);
            out.newLine();
        }
    }

    /**
     * Removes all leading "foundation_" prefixes, such as in "foundation_foundation_foundation".
     *
     * @param name name to strip prefix from
     * @return name without the leading prefixes
     */
    public static String stripRedundantPrefix(String name) {
        // 'foundation_foundation_ds' becomes 'ds'; a null name throws NullPointerException.
        while (name.startsWith(FOUNDATION_PREFIX)) {
            name = name.substring(FOUNDATION_PREFIX.length());
        }
        return name;
    }
}
