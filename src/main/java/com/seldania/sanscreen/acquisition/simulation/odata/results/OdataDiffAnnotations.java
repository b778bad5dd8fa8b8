package com.seldania.sanscreen.acquisition.simulation.odata.results;

import com.seldania.sanscreen.acquisition.common.CollectionUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * File reader that reads/writes annotations for ODATA diff results.
 *
 */
public class OdataDiffAnnotations {

    // Annotation key names (NOTE: if changing these values, please make sure you're not breaking the existing config
    // files)
    private static final String KEY_DIFF_SIGNATURE = "diff.signature";
    private static final String KEY_DIFF_SHORT_SIGNATURE = "diff.short.signature";
    private static final String KEY_DIFF_DESCRIPTION = "diff.description";
    private static final String KEY_ISSUE_ID = "issue.id";
    private static final String KEY_EXPECTED = "expected";
    private static final String KEY_NOTES = "notes";
    private static final String KEY_OCI_VERSION = "oci.version";
    private static final String KEY_CREATED_TIME = "created.time";
    private static final String KEY_CREATED_USER = "created.user";
    private static final String KEY_LAST_MODIFIED_TIME = "last.modified.time";
    private static final String KEY_LAST_MODIFIED_USER = "last.modified.user";

    private static final OdataDiffAnnotations EMPTY = new OdataDiffAnnotations(Collections
        .<OdataDiffAnnotation> emptyList());
    private static final DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'GMT'Z");

    private final Map<String /* diff signature */, OdataDiffAnnotation> annotationMap;

    private OdataDiffAnnotations(final List<OdataDiffAnnotation> annotationList) {
        this.annotationMap = new HashMap<String, OdataDiffAnnotation>(annotationList.size());
        for (final OdataDiffAnnotation a : annotationList) {
            this.annotationMap.put(a.getSignature(), a);
        }
    }

    public OdataDiffAnnotation getAnnotation(final String odataDiffSignature) {
        return this.annotationMap.get(odataDiffSignature);
    }

    public static OdataDiffAnnotations load(final File file, final Set<String> signatures) throws IOException {
        if (!file.isFile()) {
            return EMPTY;
        }
        final List<OdataDiffAnnotation> annotationList = new ArrayList<OdataDiffAnnotation>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            final Map<String, String> keyValuePairs = new HashMap<String, String>(16);
            while (readAnnotation(reader, keyValuePairs)) {
                // retrieve the diff signature from the annotation
                final String signature = keyValuePairs.get(KEY_DIFF_SIGNATURE);
                if (!signatures.contains(signature)) {
                    // ignore signatures not in input set
                    continue;
                }
                final String description = keyValuePairs.get(KEY_DIFF_DESCRIPTION);
                if (StringUtils.isEmpty(signature) || StringUtils.isEmpty(description)) {
                    throw new IOException("Invalid annotation found in " + file.getAbsolutePath() + ": " + keyValuePairs);
                }
                // create result object from file
                final OdataDiffAnnotation annotation = new OdataDiffAnnotation(signature, description);
                final String shortSignature = keyValuePairs.get(KEY_DIFF_SHORT_SIGNATURE);
                if (StringUtils.isNotEmpty(shortSignature)) {
                    annotation.setShortSignature(shortSignature);
                }
                final String issueId = keyValuePairs.get(KEY_ISSUE_ID);
                if (StringUtils.isNotEmpty(issueId)) {
                    annotation.setIssueId(issueId);
                }
                final String expected = keyValuePairs.get(KEY_EXPECTED);
                if (StringUtils.isNotEmpty(expected)) {
                    annotation.setExpected(Boolean.parseBoolean(expected));
                }
                annotation.setNotes(keyValuePairs.get(KEY_NOTES));
                final String createdTime = keyValuePairs.get(KEY_CREATED_TIME);
                if (StringUtils.isNotEmpty(createdTime)) {
                    annotation.setCreatedTime(createdTime);
                }
                final String createdUser = keyValuePairs.get(KEY_CREATED_USER);
                if (StringUtils.isNotEmpty(createdUser)) {
                    annotation.setCreatedUser(createdUser);
                }
                final String ociVersion = keyValuePairs.get(KEY_OCI_VERSION);
                if (StringUtils.isNotEmpty(ociVersion)) {
                    annotation.setOciVersion(ociVersion);
                }
                final String lastModifiedTime = keyValuePairs.get(KEY_LAST_MODIFIED_TIME);
                if (StringUtils.isNotEmpty(lastModifiedTime)) {
                    annotation.setLastModifiedTime(lastModifiedTime);
                }
                final String lastModifiedUser = keyValuePairs.get(KEY_LAST_MODIFIED_USER);
                if (StringUtils.isNotEmpty(lastModifiedUser)) {
                    annotation.setLastModifiedUser(lastModifiedUser);
                }
                annotationList.add(annotation);
            }
        } finally {
            IOUtils.closeQuietly(reader);
        }
        if (annotationList.isEmpty()) {
            return EMPTY;
        }
        return new OdataDiffAnnotations(annotationList);
    }

    public static void update(final File file, final List<OdataDiffAnnotation> annotations) throws IOException {
        if (CollectionUtils.isEmpty(annotations)) {
            return;
        }
        final Map<String /* diff signature */, OdataDiffAnnotation> annotationsBySignature =
            new LinkedHashMap<String, OdataDiffAnnotation>(annotations.size());
        for (final OdataDiffAnnotation annotation : annotations) {
            annotationsBySignature.put(annotation.getSignature(), annotation);
        }
        if (!file.isFile()) {
            // touch file if it does not exist to ensure it gets updated
            FileUtils.touch(file);
        }
        // input file exists, loop over lines and update as necessary
        final File tmpFile = new File(file.getParentFile(), file.getName() + ".tmp");
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            writer =
                new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile), StandardCharsets.UTF_8));
            writer.write("# This file is generated by " + OdataDiffAnnotations.class.getSimpleName() + ". Do not edit!");
            writer.newLine();
            final Map<String, String> keyValuePairs = new HashMap<String, String>(16);
            final List<String> lines = new ArrayList<String>(16);
            while (readAnnotation(reader, keyValuePairs, lines)) {
                // retrieve the diff signature from the annotation
                final String signature = keyValuePairs.get(KEY_DIFF_SIGNATURE);
                final OdataDiffAnnotation annotation = annotationsBySignature.get(signature);
                if (annotation == null) {
                    // no annotation for this signature: print entire annotation section as is
                    writer.newLine();
                    for (final String line : lines) {
                        writer.write(line);
                        writer.newLine();
                    }
                } else {
                    // we have an annotation for this signature: write annotation and remove it from the map
                    writeAnnotation(writer, annotation);
                    annotationsBySignature.remove(signature);
                }
            }
            if (!annotationsBySignature.isEmpty()) {
                // append new annotations to end of file
                for (final OdataDiffAnnotation annotation : annotationsBySignature.values()) {
                    writeAnnotation(writer, annotation);
                }
            }
            writer.close();
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(writer);
        }
        // finally rename temp file to input/output file
        com.seldania.sanscreen.acquisition.common.FileUtils.rename(tmpFile, file);
    }

    public static String createTimestamp() {
        // Note: SimpleDateFormat is not thread safe, so synchronize
        synchronized (TIMESTAMP_FORMAT) {
            return TIMESTAMP_FORMAT.format(new Date(System.currentTimeMillis()));
        }
    }

    private static boolean readAnnotation(final BufferedReader reader, final Map<String, String> keyValuePairs)
        throws IOException {
        return readAnnotation(reader, keyValuePairs, null);
    }

    private static boolean readAnnotation(final BufferedReader reader, final Map<String, String> keyValuePairs,
        final List<String> lines) throws IOException {
        keyValuePairs.clear();
        if (lines != null) {
            lines.clear();
        }
        String line;
        while ((line = reader.readLine()) != null) {
            if (StringUtils.isBlank(line)) {
                // ignore empty lines
                if (!keyValuePairs.isEmpty()) {
                    // empty line after key/value pairs ends the annotation: we're done
                    return true;
                }
                continue;
            } else if (line.startsWith("#")) {
                // ignore comments
                continue;
            }
            if (lines != null) {
                lines.add(line);
            }
            // look for key/value separator
            final int index = line.indexOf('=');
            if (index <= 0) {
                // unexpected format: throw an error
                throw new IOException("Unexpected line format: " + line);
            }

            // read key/value pair
            final String key = line.substring(0, index).trim();
            if (StringUtils.isEmpty(key) || keyValuePairs.containsKey(key)) {
                // unexpected key: error
                throw new IOException("Unexpected key '" + key + "': " + line);
            }
            final String value = line.substring(index + 1).trim().replace("\\n", "\n");
            keyValuePairs.put(key, value);
        }

        // we reached the end of the file: return if we processed an annotation
        return (!keyValuePairs.isEmpty());
    }

    private static void writeAnnotation(final BufferedWriter writer, final OdataDiffAnnotation annotation)
        throws IOException {
        writer.newLine();
        writeKeyValuePair(writer, KEY_DIFF_SIGNATURE, annotation.getSignature());
        writeKeyValuePair(writer, KEY_DIFF_DESCRIPTION, annotation.getDescription());
        writeKeyValuePair(writer, KEY_DIFF_SHORT_SIGNATURE, annotation.getShortSignature());
        writeKeyValuePair(writer, KEY_ISSUE_ID, annotation.getIssueId());
        writeKeyValuePair(writer, KEY_EXPECTED, Boolean.toString(annotation.isExpected()));
        writeKeyValuePair(writer, KEY_NOTES, annotation.getNotes());
        writeKeyValuePair(writer, KEY_OCI_VERSION, annotation.getOciVersion());
        writeKeyValuePair(writer, KEY_CREATED_TIME, annotation.getCreatedTime());
        writeKeyValuePair(writer, KEY_CREATED_USER, annotation.getCreatedUser());
        writeKeyValuePair(writer, KEY_LAST_MODIFIED_TIME, annotation.getLastModifiedTime());
        writeKeyValuePair(writer, KEY_LAST_MODIFIED_USER, annotation.getLastModifiedUser());
    }

    private static void writeKeyValuePair(final BufferedWriter writer, final String key, final String value)
        throws IOException {
        if (StringUtils.isEmpty(key)) {
            throw new IOException("Invalid key: " + key);
        }
        if (StringUtils.isEmpty(value)) {
            return;
        }
        String formattedValue = value;
        formattedValue = formattedValue.replace("\r\n", "\\n");
        formattedValue = formattedValue.replace("\n", "\\n");
        writer.write(key);
        writer.write("=");
        writer.write(formattedValue);
        writer.newLine();
    }

}
