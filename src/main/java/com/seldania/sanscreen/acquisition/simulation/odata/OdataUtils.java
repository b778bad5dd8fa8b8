package com.seldania.sanscreen.acquisition.simulation.odata;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class OdataUtils {
    public static final String ODATA_FILE_PREFIX_OLD = "old.";
    public static final String ODATA_FILE_PREFIX_NEW = "new.";
    public static final String RECORDING_FILE_KEY = "recording.file";
    public static final String ODATA_FILE_PREFIX_PROPERTIES = "properties.";

    private static final int IO_BUFFER_SIZE_BYTES = 8192;

    /**
     * Merge Info header line from older recording into header line of newer recording
     * 
     * @param oldOdataFile odata file from older recording
     * @param newOdataFile odata file from newer recording
     * @param newMergedOdataFile output file
     * @throws IOException
     */
    public static void mergeHeaderLines(
            File oldOdataFile,
            File newOdataFile,
            File newMergedOdataFile) throws IOException

    {
        // If either file is empty, the new file is copied unchanged and no header merge is done.
        if (oldOdataFile.length() == 0L || newOdataFile.length() == 0L) {
            FileUtils.copyFile(newOdataFile, newMergedOdataFile);
            return;
        }

        // Throws IOException unless the old file has exactly four header lines.
        List<String> oldHeaderLines = extractHeaderLines(oldOdataFile);

        BufferedReader in = null;
        BufferedWriter out = null;
        try {

            in = new BufferedReader(new InputStreamReader(
                    new FileInputStream(newOdataFile), StandardCharsets.UTF_8),
                                    IO_BUFFER_SIZE_BYTES);

            out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(newMergedOdataFile), StandardCharsets.UTF_8),
                                     IO_BUFFER_SIZE_BYTES);

            // Assumes the first lines of the new file line up with the old header. Non-Info lines
            // are taken from the old file. The Info line keeps the new line but takes
            // DataSourceName, OriginatorID and Date from the old one.
            for (String oldHeaderLine : oldHeaderLines) {
                String newHeaderLine = in.readLine();

                if (oldHeaderLine.trim().startsWith("<Info ")) {
                    out.write(mergeInfoHeaderLines(oldHeaderLine, newHeaderLine));
                } else {
                    out.write(oldHeaderLine);
                }
                out.newLine();
            }

            String line;
            // The rest is copied as is; newLine() writes the platform line separator, whatever the
            // input used.
            while ((line = in.readLine()) != null) {
                out.write(line);
                out.newLine();
            }
            out.close();

        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Extract odata header lines
     * 
     * <pre>
     * <root schema="...">
     * 	<Originator>101192006</Originator>
     * 	<OriginatorType>30224</OriginatorType>
     * 	<Info DataSourceName="DS-EXAMPLE"/>
     * </pre>
     * 
     * This method does not check that the header lines are structurally correct, only that the lines contains the
     * relevant tags.
     * 
     * @param odataFile
     * @return new copy of header lines
     * @throws IOException
     */
    public static List<String> extractHeaderLines(File odataFile) throws IOException {
        List<String> headerLines = new ArrayList<>(4);
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(
                    new FileInputStream(odataFile), StandardCharsets.UTF_8), 512);
            String line;
            while ((line = in.readLine()) != null) {
                // Blank lines are skipped, but the stored lines keep their original indentation.
                String trimmed = line.trim();
                if (trimmed.isEmpty()) {
                    continue;
                }
                if (!(trimmed.startsWith("<root") ||
                        trimmed.startsWith("<Originator>") ||
                        trimmed.startsWith("<OriginatorType>") ||
                        trimmed.startsWith("<Info "))) {
                    // Collection stops at the first non-blank line that is not a header tag, so
                    // the body is never read in full.
                    break;
                }
                headerLines.add(line);
            }
        } finally {
            IOUtils.closeQuietly(in);
        }
        // Exactly four lines are required; a repeated tag counts toward the four.
        if (headerLines.size() != 4) {
            throw new IOException("Invalid odata header: " + headerLines);
        }
        return headerLines;
    }

    /**
     * Regular expression for odata <Info ...> header.
     * 
     * Original text:
     * 
     * <pre>
     * <Info DataSourceName="DS-EXAMPLE" OriginatorID="101192006" Date="2015-03-09 01:53:07" RegexSequence="5739" OdataError="0" MajorVersion="1" MinorVersion="4"/>
     * </pre>
     */
    private static final Pattern INFO_HEADER_LINE_PATTERN = Pattern.compile(
            "\\s*<Info DataSourceName=\"(.*?)\" OriginatorID=\"(.*?)\" " + // $1, $2
                    "Date=\"(.*?)\" .*>\\s*");

    /**
     * Attributes must appear in the order DataSourceName, OriginatorID, Date, followed by a space
     * and more text, or the line does not match. Groups 1 to 3 of the old line replace those of
     * the new line.
     */
    private static String mergeInfoHeaderLines(String oldInfoHeaderLine, String newInfoHeaderLine) {
        // Extract replacement values from old header
        Matcher oldMatcher = INFO_HEADER_LINE_PATTERN.matcher(oldInfoHeaderLine);
        if (!oldMatcher.matches()) {
            throw new RuntimeException("Invalid Info header line: " + oldInfoHeaderLine);
        }
        String[] oldValues = extractMatches(oldMatcher);

        // Replace in new header
        Matcher newMatcher = INFO_HEADER_LINE_PATTERN.matcher(newInfoHeaderLine);
        if (!newMatcher.matches()) {
            throw new RuntimeException("Invalid Info header line: " + newInfoHeaderLine);
        }
        return replaceMatches(newMatcher, oldValues);
    }

    /**
     * Extract values of regular expression match groups in matcher object.
     * <p/>
     * Does not include group 0, i.e. the entire match
     * 
     * @param m matcher
     */
    private static String[] extractMatches(Matcher m) {
        // Group 0 is excluded, so result[0] holds group 1.
        final int groupCount = m.groupCount();
        final String[] result = new String[groupCount];
        for (int i = 1; i <= groupCount; ++i) {
            result[i - 1] = m.group(i);
        }
        return result;
    }

    /**
     * Replace matches in the same order as the new values are specified in the array.
     * <p/>
     * The new replacement values must be 1-1 with the groups defined in the regular expression and in the same
     * order.
     * 
     * @param m regular expression matcher
     * @param newValues new replacement values
     * @return modified header line
     */
    private static String replaceMatches(Matcher m, String[] newValues) {
        // Rebuilds the matched text with each group replaced in order. For example, `<Info
        // DataSourceName="A" OriginatorID="1" Date="d" X="y"/>` with {"B", "2", "e"} gives `<Info
        // DataSourceName="B" OriginatorID="2" Date="e" X="y"/>`. Offsets refer to group 0, which
        // is the whole line because matches() was used.
        int count = newValues.length;
        if (count != m.groupCount()) {
            throw new IndexOutOfBoundsException(count + "!= " + m.groupCount());
        }
        String oldValue = m.group(0);
        StringBuilder newValue = new StringBuilder(oldValue.length());
        int copyFrom = 0;
        for (int i = 1; i <= count; i++) {
            int groupStart = m.start(i);
            newValue.append(oldValue.substring(copyFrom, groupStart));
            newValue.append(newValues[i - 1]);
            // Advances by the length of the original group text, not the replacement, because
            // offsets point into the original line.
            copyFrom = groupStart + m.group(i).length();
        }
        newValue.append(oldValue.substring(copyFrom));
        return newValue.toString();
    }
}
