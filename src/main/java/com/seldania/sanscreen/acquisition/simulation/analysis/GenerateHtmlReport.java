/*
 * Builds one HTML report from the simulation results files found under a root directory. generate
 * opens a UTF-8 writer on a new file in that directory and writes the page shell. writeBody first
 * refreshes and saves the diff summaries kept beside each results file, then writes four sections
 * in a fixed order: overall totals, a per-data-source table, per-recording tables and per-diff
 * tables. Each section reopens the results files with SimulationResultReader and builds its own
 * OdataDiffSummarySet from the file's parent directory, so all sections see the summaries saved at
 * the start. Rows link across sections through the anchors "ds_<key>", "diff_<key>" and
 * "diff_<key>_<index>", where key is the results map key.
 */
package com.seldania.sanscreen.acquisition.simulation.analysis;

import com.seldania.sanscreen.acquisition.common.CollectionUtils;
import com.seldania.sanscreen.acquisition.common.FileUtils;
import com.seldania.sanscreen.acquisition.simulation.SimulationStats;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiffSummary;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiffSummarySet;
import com.seldania.sanscreen.acquisition.simulation.results.OdataReport;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResult;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResultReader;
import com.seldania.sanscreen.acquisition.simulation.util.HtmlUtils;
import com.seldania.sanscreen.acquisition.simulation.util.SimulationUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.io.IOUtils;

public class GenerateHtmlReport {

    /**
     * Header label shared by the overall summary table and the data source table.
     */
    private static final String TH_SUCCESS_RATE = "Success Rate";

    /**
     * Generate HTML report for given directory.
     * 
     * @param rootDir
     *            directory containing simulation results data.
     * @return a File pointing to generated report file
     * @throws IOException
     *             if report cannot be written to directory
     */
    public static File generate(File rootDir) throws IOException {
        // The name carries the current time down to milliseconds, so separate runs get distinct
        // files unless two calls fall in the same millisecond, in which case FileOutputStream
        // truncates and overwrites the earlier report.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
        String fileName = String.format("report_%s.html", dateFormat.format(new Date()));
        return generate(rootDir, fileName);
    }

    /**
     * Generate HTML report for given directory.
     * 
     * @param rootDir
     *            directory containing simulation results data
     * @param fileName
     *            name of generated report file to create in rootDir
     * @return a File pointing to generated report file
     * @throws IOException
     *             if report cannot be written to directory
     */
    public static File generate(File rootDir, String fileName) throws IOException {
        File reportFile = new File(rootDir, fileName);

        // Declared outside the try so the finally block can reach it when opening or writing fails
        // part way.
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(reportFile), StandardCharsets.UTF_8));
            HtmlUtils.writeln(out, "<html>");
            HtmlUtils.writeHeader(out);
            writeBody(rootDir, out);
            HtmlUtils.writeln(out, "</html>");
            out.newLine();
            // Closing explicitly on success lets a failure during the final flush surface as an
            // IOException; the quiet close in finally then has no further effect and only matters
            // on the error path.
            out.close();
            return reportFile;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    private static void writeBody(File rootDir, BufferedWriter out) throws IOException {
        // Each key is used below as the data source identifier inside anchor names, and every
        // section iterates this map in its key order.
        SortedMap<Long, File> simulationResultsFiles = SimulationUtils.getSimulationResultsFiles(rootDir);

        // Summaries are updated and saved before any HTML is written, because every section later
        // builds a fresh OdataDiffSummarySet from the same directory instead of reusing these
        // objects.
        for (File simulationResultsFile : simulationResultsFiles.values()) {
            OdataDiffSummarySet summaries = new OdataDiffSummarySet(simulationResultsFile.getParentFile());
            UpdateOdataDiffSummaries.updateSummaries(summaries, simulationResultsFile);
            summaries.save();
        }

        HtmlUtils.writeln(out, "<body>");
        writeSummary(simulationResultsFiles, out);
        writeDataSourceSummary(simulationResultsFiles, out);
        writeRecordingSummary(simulationResultsFiles, out);
        writeDiffsSummary(simulationResultsFiles, out);
        HtmlUtils.writeln(out, "</body>");
    }

    private static void writeSummary(SortedMap<Long, File> simulationResultsFiles, BufferedWriter out) throws IOException {
        HtmlUtils.writeln(out, "<h1>Simulation Report</h1>");
        HtmlUtils.writeln(out, "<h1> Summary </h1>");
        HtmlUtils.writeln(out, "<table width=\"95%\" cellspacing=\"2\" cellpadding=\"5\" border=\"0\" class=\"details\">");

        // One stats object accumulates the counts across all results files, giving a single totals
        // row.
        SimulationStats simulationStats = new SimulationStats();

        for (File simulationResultsFile : simulationResultsFiles.values()) {
            SimulationUtils.updateStats(simulationResultsFile, simulationStats);
        }

        out.write("<tr>");

        // One header column per SimulationStats.Type in declaration order; the data cells below
        // loop over the same values, so headers and cells line up.
        for (SimulationStats.Type type : SimulationStats.Type.values()) {
            HtmlUtils.writeTh(out, HtmlUtils.formatEnum(type));
        }

        HtmlUtils.writeTh(out, TH_SUCCESS_RATE);
        HtmlUtils.writeln(out, "</tr>");

        // Opens the data row with a declaration built from the totals; the matching closing tag
        // follows the cells.
        out.write(HtmlUtils.getTrDeclaration(simulationStats));

        for (SimulationStats.Type type : SimulationStats.Type.values()) {
            HtmlUtils.writeTd(out, simulationStats.get(type));
        }

        HtmlUtils.writeTd(out, HtmlUtils.getFormattedSuccessRate(simulationStats));

        HtmlUtils.writeln(out, "</tr>");
        HtmlUtils.writeln(out, "</table>");
    }

    private static void writeDataSourceSummary(SortedMap<Long, File> simulationResultsFiles, BufferedWriter out) throws IOException {
        HtmlUtils.writeSeparator(out);
        HtmlUtils.writeln(out, "<h1>Data Sources</h1>");
        HtmlUtils.writeln(out, "<table width=\"95%\" cellspacing=\"2\" cellpadding=\"5\" border=\"0\" class=\"details\">");
        HtmlUtils.writeln(out, "<tr>");
        // The label column takes a width of 50, leaving the rest for the count columns.
        HtmlUtils.writeTh(out, "Type", 50);

        for (SimulationStats.Type type : SimulationStats.Type.values()) {
            HtmlUtils.writeTh(out, HtmlUtils.formatEnum(type));
        }

        HtmlUtils.writeTh(out, "Distinct Diffs");
        HtmlUtils.writeTh(out, TH_SUCCESS_RATE);
        HtmlUtils.writeln(out, "</tr>");

        for (Map.Entry<Long, File> entry : simulationResultsFiles.entrySet()) {
            Long dataSourceType = entry.getKey();
            File simulationResultsFile = entry.getValue();

            OdataDiffSummarySet summaries = new OdataDiffSummarySet(simulationResultsFile.getParentFile());
            SimulationStats simulationStats = new SimulationStats();
            SimulationResultReader reader = new SimulationResultReader(simulationResultsFile);

            try {
                // Each result updates the counts and is checked against this data source's diff
                // summaries.
                for (SimulationResult simulationResult : reader) {
                    SimulationUtils.updateStats(simulationResult, simulationStats, summaries);
                }
            } finally {
                IOUtils.closeQuietly(reader);
            }

            // A data source with no recordings gets no row here, though writeRecordingSummary
            // still writes a heading and table for it.
            if (simulationStats.get(SimulationStats.Type.RECORDINGS) == 0) {
                continue;
            }

            out.write(HtmlUtils.getTrDeclaration(simulationStats));
            // The label links to this data source's table in the Recordings section.
            out.write("<td><a href=\"#ds_" + dataSourceType + "\">" + HtmlUtils.extractDataSourceDescription(reader) + "</a></td>");

            for (SimulationStats.Type type : SimulationStats.Type.values()) {
                HtmlUtils.writeTd(out, simulationStats.get(type));
            }

            int summariesCount = SimulationUtils.getSummariesCount(summaries);

            // A plain 0 without a link, because writeDiffsSummary skips data sources with no
            // summaries, so no "diff_<key>" anchor exists for them.
            if (summariesCount == 0) {
                out.write("<td>0</td>");
            } else {
                out.write("<td><a href=\"#diff_" + dataSourceType + "\">" + summariesCount + "</a></td>");
            }

            out.write("<td>" + HtmlUtils.getFormattedSuccessRate(simulationStats) + "</td>");

            HtmlUtils.writeln(out, "</tr>");
        }

        HtmlUtils.writeln(out, "</table>");
    }

    private static void writeRecordingSummary(SortedMap<Long, File> simulationResultsFiles, BufferedWriter out) throws IOException {
        HtmlUtils.writeSeparator(out);
        HtmlUtils.writeln(out, "<h1>Recordings</h1>");
        // A single stats object is reused for every recording and reset per row, so each row's
        // declaration reflects only that recording.
        SimulationStats simulationStats = new SimulationStats();

        for (Map.Entry<Long, File> entry : simulationResultsFiles.entrySet()) {
            Long dataSourceType = entry.getKey();
            File simulationResultsFile = entry.getValue();

            OdataDiffSummarySet summaries = new OdataDiffSummarySet(simulationResultsFile.getParentFile());

            try (SimulationResultReader reader = new SimulationResultReader(simulationResultsFile)) {

                // Maps each diff signature to the number used in "diff_<key>_<index>";
                // writeDiffsSummary numbers its rows from the reverse of this mapping, so the
                // links land on the matching rows.
                Map<String, Integer> summariesIndex = summaries.createIndex();
                // Anchor target for the data source link written in writeDataSourceSummary.
                HtmlUtils.writeln(out, "<a name=\"ds_" + dataSourceType + "\"><h2>" + HtmlUtils.extractDataSourceDescription(reader) + "</h2></a>");
                HtmlUtils.writeln(out, "<table width=\"95%\" cellspacing=\"2\" cellpadding=\"5\" border=\"0\" class=\"details\">");
                HtmlUtils.writeln(out, "<tr>");

                out.write("<th width=\"50%\">Name</th>");
                out.write("<th>Status</th>");
                out.write("<th>Odata Reports</th>");
                out.write("<th>Diffs</th>");

                HtmlUtils.writeln(out, "</tr>");
                out.newLine();

                for (SimulationResult simulationResult : reader) {
                    simulationStats.reset();
                    SimulationUtils.updateStats(simulationResult, simulationStats, summaries);
                    SimulationStats.Type resultType = SimulationUtils.getType(simulationResult, summaries);
                    // Count of odata reports for this recording, which decides below whether the
                    // Diffs cell gets any links.
                    int odataReportCount = CollectionUtils.size(simulationResult.getOdataReports());

                    out.write(HtmlUtils.getTrDeclaration(simulationStats));

                    HtmlUtils.writeTd(out, FileUtils.lastPathElement(simulationResult.getSrcRecording().toString()));
                    HtmlUtils.writeTd(out, HtmlUtils.formatEnum(resultType));
                    HtmlUtils.writeTd(out, odataReportCount);

                    out.write("<td>");

                    if (odataReportCount > 0) {
                        // Generate a sorted set of the unique signatures of all affected odata diffs

                        SortedSet<String> signatures = new TreeSet<>(SimulationUtils.ODATA_DIFF_SIGNATURE_COMPARATOR);

                        // The TreeSet drops signatures its comparator treats as equal, so a diff
                        // repeated across several reports of one recording is linked only once.
                        for (OdataReport odataReport : simulationResult.getOdataReports()) {

                            if (CollectionUtils.isEmpty(odataReport.getOdataDiffs())) {
                                continue;
                            }

                            for (OdataDiff odataDiff : odataReport.getOdataDiffs()) {
                                signatures.add(odataDiff.getSignature().toString());
                            }
                        }

                        // Empty before the first link and ", " afterwards, so three signatures
                        // numbered 1, 4 and 7 print as "diff1, diff4, diff7".
                        String separator = "";

                        for (String signature : signatures) {
                            out.write(separator);
                            int index = summariesIndex.get(signature);
                            out.write("<a href=\"#diff_" + dataSourceType + "_" + index + "\">diff" + index + "</a>");
                            separator = ", ";
                        }
                    }

                    out.write("</td>");

                    HtmlUtils.writeln(out, "</tr>");
                }

                HtmlUtils.writeln(out, "</table>");
            }
        }
    }

    private static void writeDiffsSummary(SortedMap<Long, File> simulationResultsFiles, BufferedWriter out) throws IOException {

        // With no results files the diffs section writes nothing, not even its separator or
        // heading.
        if (simulationResultsFiles.isEmpty()) {
            return;
        }

        HtmlUtils.writeSeparator(out);
        HtmlUtils.writeln(out, "<h1>Odata Diffs</h1>");

        for (Map.Entry<Long, File> entry : simulationResultsFiles.entrySet()) {
            Long dataSourceType = entry.getKey();
            File simulationResultsFile = entry.getValue();

            OdataDiffSummarySet summaries = new OdataDiffSummarySet(simulationResultsFile.getParentFile());
            int summariesCount = SimulationUtils.getSummariesCount(summaries);

            // Data sources without diff summaries get no table, which matches the unlinked 0 in
            // the data source table.
            if (summariesCount == 0) {
                continue;
            }

            // Total results for this data source, counted by one full pass of the reader; it is
            // the denominator of the affected percentage.
            int totalRecordings = 0;

            try (SimulationResultReader reader = new SimulationResultReader(simulationResultsFile)) {
                HtmlUtils.writeln(out, "<a name=\"diff_" + dataSourceType + "\"><h2>" + HtmlUtils.extractDataSourceDescription(reader) + "</h2></a>");

                Iterator<SimulationResult> i = reader.iterator();

                while (i.hasNext()) {
                    totalRecordings++;
                    i.next();
                }
            }

            // The table is written after the reader is closed, because the rows need only the
            // summaries and the total.
            HtmlUtils.writeln(out, "<table width=\"95%\" cellspacing=\"2\" cellpadding=\"5\" border=\"0\" class=\"details\">");
            out.write("<tr>");
            HtmlUtils.writeTh(out, "ID");
            HtmlUtils.writeTh(out, "Type");
            HtmlUtils.writeTh(out, "Status", 20);
            HtmlUtils.writeTh(out, "Description", 70);
            HtmlUtils.writeTh(out, "Affected Recordings");
            HtmlUtils.writeln(out, "</tr>");

            Map<Integer, String> reverseIndex = summaries.createReverseIndex();

            // Row ids run upward from 1 and stop at the first number missing from the reverse
            // index, so only a gap-free run of ids 1..n is printed.
            for (int i = 1; reverseIndex.containsKey(i); i++) {
                String signature = reverseIndex.get(i);
                OdataDiffSummary summary = summaries.getSummary(signature);

                // Summaries no longer matched by any recording are skipped, leaving a gap in the
                // printed ids.
                if (summary.getRecordingCount() == 0) {
                    continue;
                }

                OdataDiff diff = summary.getOdataDiff();

                out.write("<tr>");
                out.write("<td><a name=\"diff_" + dataSourceType + "_" + i + "\">" + i + "</a></td>");
                out.write("<td>");
                // The span opened here is closed right after the short description, so its styling
                // covers only that text.
                out.write(HtmlUtils.getSpanTag(diff.getDiffType()));
                out.write(SimulationUtils.getOdataDiffDescription(diff));
                out.write("</span></td>");
                out.write("<td>");
                out.write(HtmlUtils.getSummaryStatus(summary));
                out.write("</td>");
                out.write("<td>");
                out.write(HtmlUtils.getOdataDiffHtmlDescription(diff));
                out.write("</td>");
                // Share of this data source's results affected by the diff: 3 affected recordings
                // out of 12 results gives 100.0 * 3 / 12 = 25.0.
                double percentAffected = (100.0 * summary.getRecordingCount()) / totalRecordings;
                out.write("<td>" + HtmlUtils.formatPercentage(percentAffected) + "</td>");
                HtmlUtils.writeln(out, "</tr>");
            }

            HtmlUtils.writeln(out, "</table>");
        }
    }

    public static void main(String[] args) throws Exception {
        // The first argument is the root directory holding the results; the report goes into that
        // directory under a time-stamped name, and its absolute path is printed.
        File reportFile = GenerateHtmlReport.generate(new File(args[0]));
        System.out.println("Generated report file: " + reportFile.getAbsolutePath());
    }
}
