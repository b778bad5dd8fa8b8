/*
 * Collects odata recordings from a directory of data sources into one zip file per data source
 * type, written to a destination directory. The public entry point checks its inputs, makes a
 * temporary directory and times the run. A middle overload owns the map of open zip streams, keyed
 * by data source type, and closes them all at the end. For each recording zip found under a data
 * source's foundation/testconf/pass directory, the odata, configuration and description files are
 * copied into the shared temporary directory, which is emptied first each time. The type is read
 * from the configuration, each odata file is renamed through the description index, and the result
 * is appended to the zip for that type.
 */
package com.seldania.sanscreen.acquisition.simulation.odata;

import com.seldania.sanscreen.acquisition.common.FileUtils;
import com.seldania.sanscreen.acquisition.simulation.util.RecordingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;

/**
 * Extracts odata files from one or more data sources into zip files, one zip file per data source type.
 */
public class OdataExtractor {
    public static void main(String[] args) throws IOException {
        // Expects two arguments: the directory holding the data source directories and the output
        // directory; fewer arguments throw ArrayIndexOutOfBoundsException.
        extractOdata(new File(args[0]), new File(args[1]));
    }

    public static void extractOdata(File dataSourcesDir, File dstDir) throws IOException {

        // Data source directory
        if (!dataSourcesDir.isDirectory()) {
            throw new FileNotFoundException(dataSourcesDir.getAbsolutePath());
        }
        File[] dataSourceDirs = dataSourcesDir.listFiles();
        // listFiles returns null on an I/O error, so null and an empty listing are both rejected
        // before any output is created.
        if (dataSourceDirs == null || dataSourceDirs.length == 0) {
            throw new IllegalArgumentException("No data source found in: " + dataSourcesDir.getAbsolutePath());
        }

        // Destination directory
        FileUtils.mkdirs(dstDir);

        // Every recording is unpacked into this single temporary directory in turn; the finally
        // block deletes it even when extraction fails part way.
        File tempDir = null;
        try {
            String prefix = OdataExtractor.class.getSimpleName();
            tempDir = Files.createTempDirectory(prefix).toFile();
            long t0 = System.currentTimeMillis();
            System.out.println("Extracting odata to " + dstDir.getAbsolutePath());
            extractOdata(dataSourceDirs, dstDir, tempDir);
            System.out.println("Extracted odata in " +
                    DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - t0));
        } finally {
            if (tempDir != null) {
                org.apache.commons.io.FileUtils.deleteDirectory(tempDir);
            }
        }
    }

    private static void extractOdata(File[] dataSourceDirs, File dstDir, File tempDir) throws IOException {
        // Shared across all data sources and recordings, so recordings of the same type from
        // different data sources end up in the same zip; the finally block closes every stream
        // that was opened, even after a failure.
        Map<Integer, ZipOutputStream> odataZipMap = new HashMap<>(128);
        try {
            extractOdata(dataSourceDirs, dstDir, tempDir, odataZipMap);
        } finally {
            for (ZipOutputStream out : odataZipMap.values()) {
                out.closeEntry();
                out.close();
            }
        }
    }

    private static void extractOdata(File[] dataSourceDirs, File dstDir, File tempDir,
                                     Map<Integer, ZipOutputStream> odataZipMap) throws IOException {

        for (File dataSourceDir : dataSourceDirs) {

            // Plain files, and data sources with no recordings directory or an empty one, are
            // skipped silently rather than treated as errors.
            if (!dataSourceDir.isDirectory()) continue;
            File recordingsDir = new File(dataSourceDir, createPath("foundation", "testconf", "pass"));
            if (!recordingsDir.isDirectory()) continue;
            File[] recordingFiles = recordingsDir.listFiles();
            if (recordingFiles == null || recordingFiles.length == 0) continue;

            System.out.println("Processing data source " + dataSourceDir.getName());

            for (File recordingFile : recordingFiles) {
                // Only names ending in ".zip", in any letter case, are treated as recordings; this
                // is what lets the suffix be stripped by length later.
                if (StringUtils.endsWithIgnoreCase(recordingFile.getName(), ".zip")) {
                    extractOdataFromRecording(recordingFile, dstDir, tempDir, odataZipMap);
                }
            }
        }
    }

    private static void extractOdataFromRecording(File recordingFile, File dstDir, File tempDir,
                                                  Map<Integer, ZipOutputStream> odataZipMap) throws IOException {

        // Extract odata files
        org.apache.commons.io.FileUtils.cleanDirectory(tempDir);
        try {
            int count = RecordingUtils.copyFiles(recordingFile, ODATA_INFO_FILTER, tempDir);
            // A recording with no matching files is an error; the inner exception is caught right
            // away and rethrown with the recording path added.
            if (count == 0) {
                throw new IOException("No odata files found in " + recordingFile.getAbsolutePath());
            }
        } catch (IOException e) {
            throw new IOException("Failed to extract odata files from " + recordingFile.getAbsolutePath() +
                    ": " + e.getMessage(), e);
        }

        // Data source type
        Integer dataSourceType = null;
        File configurationFile = new File(tempDir, "configuration");
        if (configurationFile.isFile()) {
            Properties configurationProperties = FileUtils.loadXmlProperties(configurationFile);
            String property = configurationProperties.getProperty("system.datasource.type");
            if (StringUtils.isNotEmpty(property)) {
                // A value that is not numeric makes Integer.valueOf throw NumberFormatException,
                // which is not wrapped.
                dataSourceType = Integer.valueOf(property);
            }
        }
        if (dataSourceType == null) {
            throw new IOException("No data source type found in recording: " + recordingFile.getAbsolutePath());
        }

        // Index
        File descriptionFile = new File(tempDir, "description.xml");
        Map<String, String> reverseIndex = extractReverseOdataIndex(recordingFile, descriptionFile);

        // Output zip file
        ZipOutputStream zipOutputStream = odataZipMap.get(dataSourceType);
        // A zip is opened the first time a type is seen, named for example "7_odata.zip" for type
        // 7; any existing file of that name is overwritten.
        if (zipOutputStream == null) {
            File zipFile = new File(dstDir, "" + dataSourceType + "_odata.zip");
            zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
            odataZipMap.put(dataSourceType, zipOutputStream);
        }
        String recordingFileName = recordingFile.getName();
        // Removes the four-character suffix, so "run1.ZIP" becomes "run1", the folder name used
        // inside the zip.
        String recordingDirName = recordingFileName.substring(0, recordingFileName.length() - ".zip".length());

        // Write odata files to zip
        File[] odataFiles = tempDir.listFiles();
        if (odataFiles == null) {
            throw new IOException("Unable to read dir " + tempDir.getAbsolutePath());
        }
        for (File odataFile : odataFiles) {
            String odataFileName = odataFile.getName();
            // Skips configuration and description.xml, which were copied only to read the type and
            // the index.
            if (!odataFileName.startsWith("odata_")) continue;

            String key = reverseIndex.get(odataFileName);
            // An odata file that description.xml does not name is logged to standard error and
            // left out, but the run continues.
            if (StringUtils.isEmpty(key)) {
                System.err.println("Odata file " + odataFileName + " not indexed in " +
                        recordingFile.getAbsolutePath());
                continue;
            }

            InputStream in = null;
            try {
                // Gives each file a path under its recording's folder, for example "run1" plus
                // separator plus "odata_500013883.xml".
                ZipEntry entry = new ZipEntry(createPath(recordingDirName, createOdataFileName(key)));
                entry.setMethod(ZipEntry.DEFLATED);
                entry.setTime(odataFile.lastModified());

                zipOutputStream.putNextEntry(entry);

                IOUtils.copy(in = new FileInputStream(odataFile), zipOutputStream);
            } finally {
                // Only the input file is closed here; the zip stream stays open for further
                // entries and is closed by the caller's finally block.
                IOUtils.closeQuietly(in);
            }
        }
    }

    /**
     * Builds the name inside the zip from the index key, for example
     * "system.originator.key-500013883" gives "odata_500013883.xml". A key without that prefix is
     * logged and used whole after trimming, and a blank suffix gives just "odata.xml".
     */
    private static String createOdataFileName(String key) {
        // example key: "system.originator.key-500013883"
        String suffix = key.trim();
        if (key.startsWith("system.originator.key-")) {
            suffix = key.substring("system.originator.key-".length()).trim();
        } else {
            System.err.println("Key with unknown prefix: " + key);
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append("odata");
        if (StringUtils.isNotEmpty(suffix)) {
            buffer.append('_').append(suffix);
        }
        buffer.append(".xml");
        return buffer.toString();
    }

    /**
     * Inverts description.xml: each property whose value starts with "odata_" becomes an entry
     * mapping that file name back to its property key. Other properties are ignored, and a file
     * name listed under two keys throws, so each odata file gets exactly one key.
     */
    private static Map<String, String>  extractReverseOdataIndex(File recordingFile,
                                                                 File descriptionFile) throws IOException {

        if (!descriptionFile.isFile()) {
            throw new IOException("Error: File description.xml not found in " + recordingFile.getAbsolutePath());
        }

        Properties odataProperties = FileUtils.loadXmlProperties(descriptionFile);
        Map<String, String> reverseIndex = new HashMap<>(odataProperties.size());
        for (String key : odataProperties.stringPropertyNames()) {
            String value = odataProperties.getProperty(key);
            if (!value.startsWith("odata_")) continue;
            if (reverseIndex.containsKey(value)) {
                throw new IOException("Odata file " + value + " indexed more than once in " +
                        recordingFile.getAbsolutePath());
            }
            reverseIndex.put(value, key);
        }
        return reverseIndex;
    }

    /**
     * Joins the parts with the platform file separator; it is used both for file system paths and
     * for zip entry names.
     */
    private static String createPath(String dir1, String... dirs) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(dir1);
        for (String dir : dirs) {
            buffer.append(File.separator).append(dir);
        }
        return buffer.toString();
    }

    /**
     * Combines three name filters with OR so that one copy brings over the odata files together
     * with the description and configuration files that extractOdataFromRecording reads
     * afterwards.
     */
    private static final RecordingUtils.NameFilter ODATA_INFO_FILTER = new RecordingUtils.NameFilter() {
        @Override
        public boolean accept(String name) {
            return RecordingUtils.ODATA_FILE_NAME_FILTER.accept(name) ||
                    RecordingUtils.DESCRIPTION_FILE_NAME_FILTER.accept(name) ||
                    RecordingUtils.CONFIGURATION_FILE_NAME_FILTER.accept(name);
        }
    };

}
