/*
 * Exercises the simulation, analysis, fix and utility command-line tools, each through its own
 * main in a child JVM started by run, plus two readers used in this JVM. replay builds a collector
 * tree in a temporary folder once for the class, runs SimulateAllRecordingsInFolder against a
 * central server, and keeps its output. Most tests read the results folder that replay wrote, and
 * work on copies wherever the tool changes files. run checks each tool's exit code and returns its
 * combined output; window runs the window tools under xvfb-run through WindowPrinter.
 */
package com.seldania.sanscreen.acquisition.simulation;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldania.sanscreen.acquisition.framework.ChildJvm;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationController;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationSettings;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.legacy.LegacyDSSessionFileReader;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiffSummary;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiffSummarySet;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResult;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResultReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.server.CentralServer;
import stubs.server.UnitInstaller;

/**
 * Runs the simulation and recording tools through their own main, each in a child JVM, on the
 * XtremIO foundation recording in stubs/tool-data/simulation (written by FoundationStandalone
 * against the XtremIO device stand-in), a stale copy of it whose odata holds another microcode
 * version, the storage performance recording beside it (holding the foundation recording it ran
 * with), a copy of it whose first sample holds one more storage, and the results of their replay.
 */
public class SimulationToolsTest {

    private static final String SIM = "com.seldania.sanscreen.acquisition.simulation.";
    private static final String DATA = "stubs/tool-data/simulation/";
    private static final String RECORDING = "foundation_standalone_1_2026_12_14_19_53_10_949";
    /**
     * Entry suffix in the extractor's output zip, joined to a recording name, e.g.
     * "stale/odata_514f0c5a51600000.xml".
     */
    private static final String ODATA = "/odata_514f0c5a51600000.xml";
    private static final String PERFORMANCE = "storageperformance_standalone_1_2026_12_14_19_53_35_350";

    /**
     * A class rule, so the folder lasts across all tests of the class and is deleted after them.
     */
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    private static File collector;
    private static File pass;
    private static File results;
    /**
     * Output of the replay run, checked for a log line it must not hold.
     */
    private static String replayed;

    /**
     * The replay: it loads the data source type from the central server stand-in, so the installer
     * stand-in leaves a token first.
     */
    @BeforeClass
    public static void replay() throws Exception {
        collector = new File(temp.getRoot(), "collector");
        FileUtils.copyDirectory(new File(DATA + "collector"), collector);
        pass = new File(collector, "datasources/1901/foundation/testconf/pass");
        // stale.zip sits beside the original in the pass folder, so the replay finds two
        // foundation recordings there.
        stale(new File(pass, RECORDING + ".zip"), new File(pass, "stale.zip"));
        FileUtils.copyDirectory(new File(DATA + "performance"), new File(collector, "datasources/1901/performance"));
        // a copy whose first sample holds one more storage than the poll reports
        edit(new File(DATA + "performance/" + PERFORMANCE + ".zip"), new File(collector, "datasources/1901/performance/storageperformance_first.zip"),
                "1797277994588/description.xml", "<entry key=\"system.sample.status\">", "<entry key=\"storageData-0\">none.txt</entry><entry key=\"system.sample.status\">");
        results = new File(temp.getRoot(), "results");

        // The server is also given the XtremIO jobs folder.
        CentralServer server = new CentralServer(0, Paths.get("stubs/server-data"), Paths.get("stubs/jobs/xtremio"));
        server.start();
        try {
            UnitInstaller.install(server.getUrl(), "tenant1");
            File home = temp.newFolder("home");
            // Home and log folder point into the temporary folder, so the replay writes nothing in
            // the real home; it must exit with 0.
            replayed = run(temp.getRoot(), 0, Arrays.asList("-Dacq.home=" + home, "-Dau.log.dir=" + home),
                    SIM + "SimulateAllRecordingsInFolder", collector + "/datasources", results.getPath());
        } finally {
            // The server is needed only by the replay; the tests read its results afterwards.
            server.stop();
        }
    }

    @AfterClass
    public static void clear() {
        // The static fields are cleared so they hold no files or output after the class.
        collector = pass = results = null;
        replayed = null;
    }

    @Test
    public void replayWritesTheResultsAndTheOdataDiffsOfTheStaleRecording() throws Exception {
        assertTrue(new File(results, "1901/simulation_results.avro").isFile());
        File diffs = new File(results, "1901/odata_diffs/stale");
        assertTrue(read(new File(diffs, "old.odata_0.xml")).contains("MicrocodeVersion=\"4.0.2-80\""));
        assertTrue(read(new File(diffs, "new.odata_0.xml")).contains("MicrocodeVersion=\"4.0.25-27\""));
        // The unchanged recording matches its reported odata, so no diff folder is written for it.
        assertFalse(new File(results, "1901/odata_diffs/" + RECORDING).exists());
        // the performance recording's foundation run finds its odata in the foundation recording it holds
        assertFalse(new File(results, "1901/odata_diffs/" + PERFORMANCE).exists());
        // the replay starts no data source manager, and the system info it logs needs none
        assertFalse(replayed, replayed.contains("Failed to log some system info"));

        // A missing input folder makes the tool exit with 1 and print this exception.
        assertTrue(run(temp.getRoot(), 1, Collections.emptyList(), SIM + "SimulateAllRecordingsInFolder", "none", "out")
                .contains("IllegalArgumentException: Invalid input directory: none"));
    }

    @Test
    public void replayKeepsThePerformanceErrorsOfEverySample() throws Exception {
        String errors = null;
        try (SimulationResultReader reader = new SimulationResultReader(new File(results, "1901/simulation_results.avro"))) {
            for (SimulationResult result : reader) {
                // The edited recording's result is found by the end of its source path.
                if (result.getSrcRecording().toString().endsWith("storageperformance_first.zip")) {
                    errors = String.valueOf(result.getPerformanceDataErrors());
                }
            }
        }
        // Errors of sample 1797277994588 must be listed, including the storage that the recording
        // holds but the reported sample sets lack.
        assertTrue(errors, errors.contains("Sample [1797277994588] - ") && errors.contains(" 0 exists in recording but not in reported sample sets"));
    }

    @Test
    public void legacyReaderLoopsBackToTheFirstSampleWithTheRootFilesOnce() throws Exception {
        LegacyDSSessionFileReader reader = new LegacyDSSessionFileReader(new File(DATA + "performance/" + PERFORMANCE + ".zip"));
        try {
            // Reading and closing two samples of the two-sample recording moves the reader past
            // its last sample and back to the first.
            for (int i = 0; i < 2; i++) {
                reader.getCurrentSample();
                reader.closeSample();
            }
            // The root sample holds only the configuration stream, once, even after the loop back.
            assertEquals(1, reader.getRootSample().getStreams().size());
            assertTrue(new String(reader.getRootSample().getStream("configuration").readAllBytes(), UTF_8).contains("<properties>"));
        } finally {
            reader.close();
        }
    }

    @Test
    public void generateHtmlReportListsTheRecordingsAndTheirDiffs() throws Exception {
        File copy = copyResults();
        String printed = run(temp.getRoot(), 0, Collections.emptyList(), SIM + "analysis.GenerateHtmlReport", copy.getPath());
        // The report path follows the 23-character prefix "Generated report file: " in the tool's
        // output.
        String report = read(new File(printed.substring(printed.indexOf("Generated report file: ") + 23).trim()));
        assertTrue(report.contains(".Unexpected { color: red; font-weight: bold; }"));
        assertTrue(report.contains("<tr class=\"OdataDiff\"><td>stale.zip</td>"));
        assertTrue(report.contains("&ne;MicrocodeVersion"));
        // The tool also writes the diff summaries into the folder it reads, which is why it works
        // on a copy.
        assertTrue(new File(copy, "1901/odata_diff_summaries.avro").isFile());

        // A missing results folder makes the tool exit with 1 when it tries to write its report
        // there.
        assertTrue(run(temp.getRoot(), 1, Collections.emptyList(), SIM + "analysis.GenerateHtmlReport", "none")
                .contains("FileNotFoundException: none/report_"));
    }

    @Test
    public void updateOdataDiffSummariesSavesTheSummariesOfItsFolder() throws Exception {
        File dir = temp.newFolder();
        // The tool reads the folder of this name relative to its working directory dir; on a Unix
        // file system the backslashes stay inside one folder name.
        File sites = new File(dir, "S:\\SANScreenDocs\\Acquisition\\jdoe\\Sites_7.0.1~7.0.2\\62");
        FileUtils.copyDirectory(new File(results, "1901"), new File(sites, "1901"));
        run(dir, 0, Collections.emptyList(), SIM + "analysis.UpdateOdataDiffSummaries");
        List<String> signatures = new ArrayList<>();
        for (OdataDiffSummary summary : new OdataDiffSummarySet(new File(sites, "1901"))) {
            signatures.add(summary.getOdataDiff().getSignature().toString());
            // The single diff occurs only in the stale recording, so its count is 1.
            assertEquals(1, (int) summary.getRecordingCount());
        }
        assertEquals(1, signatures.size());
        assertTrue(signatures.get(0).contains("!MicrocodeVersion"));

        // without its folder there is nothing to update
        File empty = temp.newFolder();
        // Run in a folder without that sub-folder, the tool exits with 0 and writes nothing.
        run(empty, 0, Collections.emptyList(), SIM + "analysis.UpdateOdataDiffSummaries");
        assertEquals(0, empty.list().length);
    }

    @Test
    public void fixOdataInZipWritesTheNewOdataIntoTheRecording() throws Exception {
        File fixed = new File(temp.newFolder(), "stale.zip");
        FileUtils.copyFile(new File(pass, "stale.zip"), fixed);
        File diffs = new File(temp.newFolder(), "odata_diffs");
        FileUtils.copyDirectory(new File(results, "1901/odata_diffs"), diffs);
        Path properties = diffs.toPath().resolve("stale/properties.odata_0.xml");
        // The diff properties name the recording the diff came from; pointing them at the copy
        // makes the tool change the copy and leaves pass/stale.zip as the other tests need it.
        Files.writeString(properties, read(properties.toFile()).replace(new File(pass, "stale.zip").getPath(), fixed.getPath()));

        assertTrue(run(temp.getRoot(), 0, Collections.emptyList(), SIM + "fix.FixOdataInZip", diffs.getPath())
                .contains("Updated 1 odata file in recording: " + fixed));
        try (ZipFile zip = new ZipFile(fixed)) {
            // The sample's odata inside the copy now holds the new microcode version, and the
            // previous zip is kept beside it with a .old suffix.
            String odata = new String(zip.getInputStream(zip.getEntry("1797277988572/odata_0.xml")).readAllBytes(), UTF_8);
            assertTrue(odata.contains("MicrocodeVersion=\"4.0.25-27\""));
        }
        assertTrue(new File(fixed.getPath() + ".old").isFile());

        assertTrue(run(temp.getRoot(), 1, Collections.emptyList(), SIM + "fix.FixOdataInZip", "none")
                .contains("Directory not found: "));
    }

    @Test
    public void odataExtractorZipsTheOdataOfEachRecording() throws Exception {
        File out = temp.newFolder();
        // The extractor prints each data source it handles and writes one <id>_odata.zip per data
        // source.
        assertTrue(run(temp.getRoot(), 0, Collections.emptyList(), SIM + "odata.OdataExtractor", collector + "/datasources", out.getPath())
                .contains("Processing data source 1901"));
        try (ZipFile zip = new ZipFile(new File(out, "1901_odata.zip"))) {
            assertTrue(read(zip, "stale" + ODATA).contains("MicrocodeVersion=\"4.0.2-80\""));
            assertTrue(read(zip, RECORDING + ODATA).contains("MicrocodeVersion=\"4.0.25-27\""));
        }

        assertTrue(run(temp.getRoot(), 1, Collections.emptyList(), SIM + "odata.OdataExtractor", "none", out.getPath())
                .contains("FileNotFoundException: " + new File(temp.getRoot(), "none")));
    }

    @Test
    public void odataDiffGeneratorFindsTheChangedAttribute() throws Exception {
        // stale.zip is stored under the original recording's name in the same folder layout, so
        // both extractions produce the same entry names and only the contents differ.
        File old = new File(temp.newFolder(), "1901/foundation/testconf/pass/" + RECORDING + ".zip");
        FileUtils.copyFile(new File(pass, "stale.zip"), old);
        File oldOdata = temp.newFolder();
        File newOdata = temp.newFolder();
        // Four getParentFile calls and getParent climb from the zip through pass, testconf,
        // foundation and 1901 to the folder above 1901, the datasources root.
        run(temp.getRoot(), 0, Collections.emptyList(), SIM + "odata.OdataExtractor",
                old.getParentFile().getParentFile().getParentFile().getParentFile().getParent(), oldOdata.getPath());
        run(temp.getRoot(), 0, Collections.emptyList(), SIM + "odata.OdataExtractor", collector + "/datasources", newOdata.getPath());

        String printed = run(temp.getRoot(), 0, Collections.emptyList(), SIM + "odata.OdataDiffGenerator",
                oldOdata + "/1901_odata.zip", newOdata + "/1901_odata.zip");
        // One change rule on Storage; the changed attribute MicrocodeVersion is marked with "!".
        assertTrue(printed.contains("Found 1 change rule(s):\n!root().Storage(CpuCount, "));
        assertTrue(printed.contains(", !MicrocodeVersion, Model, "));

        assertTrue(run(temp.getRoot(), 1, Collections.emptyList(), SIM + "odata.OdataDiffGenerator",
                oldOdata + "/1901_odata.zip", "none.zip").contains("NoSuchFileException: none.zip"));
    }

    @Test
    public void reviewOdataDiffsShowsTheDiffsOfTheResults() throws Exception {
        // WindowPrinter prints each component of the window as a line such as "window: …", "item:
        // …", "label: …" or "button: …".
        String shown = window(SIM + "analysis.ReviewOdataDiffs", copyResults() + "/1901");
        assertTrue(shown.contains("window: Review Odata Diffs\nitem: 1 - Storage Changed\n"));
        assertTrue(shown.contains("label: 1901 - null - null\nbutton: Review Odata Diff(s)\n"));

        // The window tools exit with 2 when given a path that is not a directory.
        assertTrue(run(temp.getRoot(), 2, Collections.emptyList(), SIM + "analysis.ReviewOdataDiffs", "none")
                .contains("Simulation Results Directory - none is not a directory"));
    }

    @Test
    public void odataDiffsAnalyzerShowsTheDiffsOfTheResults() throws Exception {
        String shown = window(SIM + "analysis.diffs.OdataDiffsAnalyzer", copyResults().getPath());
        assertTrue(shown.contains("window: Odata Diffs Analyzer\nlabel: Data Source:\nselected: 1901\n"));
        assertTrue(shown.contains("tab: Diffs\ntab: Recordings\nitem: Storage Changed\n"));

        assertTrue(run(temp.getRoot(), 2, Collections.emptyList(), SIM + "analysis.diffs.OdataDiffsAnalyzer", "none")
                .contains("Invalid simulation results directory: none"));
    }

    @Test
    public void deleteTempFolderEmptiesTheTemporaryFolder() throws Exception {
        File tmp = temp.newFolder();
        Files.createDirectories(tmp.toPath().resolve("a/b"));
        Files.writeString(tmp.toPath().resolve("a/b/c.txt"), "c");
        Files.writeString(tmp.toPath().resolve("d.txt"), "d");
        // With java.io.tmpdir set to tmp, 2 files (c.txt and d.txt) and 3 folders (a, a/b and tmp
        // itself) are deleted, matching the printed counts.
        String printed = run(temp.getRoot(), 0, Collections.singletonList("-Djava.io.tmpdir=" + tmp),
                SIM + "util.DeleteTempFolder");
        assertTrue(printed.contains("Deleted 2 file(s)\nDeleted 3 dir(s)"));
        assertFalse(tmp.exists());

        // no temporary folder, nothing to delete
        assertFalse(run(temp.getRoot(), 0, Collections.singletonList("-Djava.io.tmpdir=" + tmp),
                SIM + "util.DeleteTempFolder").contains("Deleted"));
    }

    @Test
    public void deleteTempFolderKeepsWhatALinkInItPointsTo() throws Exception {
        File tmp = temp.newFolder();
        File linked = temp.newFolder();
        Files.writeString(linked.toPath().resolve("e.txt"), "e");
        Files.createSymbolicLink(tmp.toPath().resolve("link"), linked.toPath());
        // The link inside tmp is deleted, but the folder it points to and its file are kept.
        run(temp.getRoot(), 0, Collections.singletonList("-Djava.io.tmpdir=" + tmp), SIM + "util.DeleteTempFolder");
        assertTrue(new File(linked, "e.txt").isFile());
    }

    @Test
    public void performanceDataExtractorReadsTheRecordingsOfAFolder() throws Exception {
        // Given the folder of performance recordings, the tool prints each recording it processes.
        assertTrue(run(temp.getRoot(), 0, Collections.emptyList(), "com.seldania.sanscreen.acquisition.performance.PerformanceDataExtractor",
                new File(DATA + "performance").getAbsolutePath()).contains("Processing " + PERFORMANCE + ".zip"));
        // Without a folder argument the tool ends with exit code 1.
        assertTrue(run(temp.getRoot(), 1, Collections.emptyList(), "com.seldania.sanscreen.acquisition.performance.PerformanceDataExtractor")
                .contains("ArrayIndexOutOfBoundsException"));
    }

    /**
     * The unit's replay of a performance recording, as its simulation preferences name it: the
     * foundation source counts the recording's one foundation sample, the performance source its
     * two performance samples.
     */
    @Test
    public void standardSimulationCountsThePerformanceSamplesOfItsRecording() throws Exception {
        File preferences = temp.newFile("simulation.properties");
        // Keys prefixed "xtremio1." configure that data source. The recording path uses the
        // ${baseRecordingDir} placeholder, whose value comes from the baseRecordingDir line, and
        // the foundation recording gets a fresh temporary folder.
        Files.writeString(preferences.toPath(), "xtremio1.performanceRecordingFile=${baseRecordingDir}/" + PERFORMANCE + ".zip\n"
                + "xtremio1.foundationRecordingTmpDirectory=" + temp.newFolder() + "\nbaseRecordingDir=" + new File(DATA + "performance").getAbsolutePath() + "\n");
        SimulationSettings settings = new SimulationSettings();
        settings.init(preferences);
        SimulationController controller = settings.getSimulationController("xtremio1");
        // init must run before the package simulations report their sample counts.
        controller.init();
        assertEquals(1, controller.getPackageSimulation("foundation").getNumberOfSamples());
        assertEquals(2, controller.getPackageSimulation("storageperformance").getNumberOfSamples());
    }

    @Test
    public void csvFileReformatterKeepsLongNumbersAsText() throws Exception {
        File dir = temp.newFolder();
        String folder = "H:\\docs\\UserStories\\US33554 - Cloud Cost\\daily-billing\\september\\csv\\";
        // Before the input file exists, the tool exits with 1 and names the missing file under its
        // fixed folder, resolved against the working directory dir.
        assertTrue(run(dir, 1, Collections.emptyList(), "com.seldania.sanscreen.acquisition.util.reader.CsvFileReformatter")
                .contains("FileNotFoundException: " + folder + "discounted_usage.csv"));

        FileUtils.copyFile(new File(DATA + "discounted_usage.csv"), new File(dir, folder + "discounted_usage.csv"));
        run(dir, 0, Collections.emptyList(), "com.seldania.sanscreen.acquisition.util.reader.CsvFileReformatter");
        // The 12-digit account number is written as ="…" so it stays text, the field with a comma
        // and quotes is quoted with its quotes doubled, and the short number 2024 is left as it
        // is.
        assertEquals("Account,Service,Resource,Cost\n=\"123456789012\",Block storage,\"vol1, tier \"\"gold\"\"\",12.50\n"
                + "2024,Snapshot,snap-7,0.75\n", read(new File(dir, folder + "discounted_usage_formatted.csv")));
    }

    private static File copyResults() throws IOException {
        File copy = temp.newFolder();
        FileUtils.copyDirectory(results, copy);
        return copy;
    }

    /**
     * Copies the recording with another microcode version in its odata, as a recording of an older
     * version of the data source would hold.
     */
    private static void stale(File recording, File copy) throws IOException {
        // Replaces the microcode version only in entries ending with /odata_0.xml.
        edit(recording, copy, "/odata_0.xml", "MicrocodeVersion=\"4.0.25-27\"", "MicrocodeVersion=\"4.0.2-80\"");
    }

    /**
     * Copies the recording, replacing the text in the entries whose name ends with the suffix.
     */
    private static void edit(File recording, File copy, String suffix, String text, String replacement) throws IOException {
        // Each entry is read in full and written under the same name in the same order; only
        // entries whose name ends with the suffix have their text replaced, as UTF-8.
        try (ZipFile in = new ZipFile(recording); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(copy))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                byte[] bytes = in.getInputStream(entry).readAllBytes();
                if (entry.getName().endsWith(suffix)) {
                    bytes = new String(bytes, UTF_8).replace(text, replacement).getBytes(UTF_8);
                }
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }

    private static String read(File file) throws IOException {
        return Files.readString(file.toPath());
    }

    private static String read(ZipFile zip, String name) throws IOException {
        return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), UTF_8);
    }

    /**
     * Opens the window tool under a virtual X display (xvfb-run), from the collector folder that
     * holds the recordings, and returns what its window shows.
     */
    private static String window(String mainClass, String resultsDir) throws Exception {
        // Runs in the collector folder; "xvfb-run" as main class tells run to put xvfb-run -a in
        // front, where -a picks a free display.
        return run(collector, 0, Collections.emptyList(), "xvfb-run", "-a", WindowPrinter.class.getName(), mainClass, resultsDir);
    }

    /**
     * Runs the main class (after "xvfb-run -a" when the class is "xvfb-run") in a child JVM in the
     * given folder and returns what it printed.
     */
    private static String run(File dir, int exitCode, List<String> options, String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        List<String> mainAndArgs = new ArrayList<>(Arrays.asList(args));
        // For xvfb-run, the first argument ("-a") follows it, and the second becomes the JVM's
        // main class; [-a, WindowPrinter, tool, dir] becomes xvfb-run -a, then the child JVM
        // command running WindowPrinter with tool and dir.
        if (mainClass.equals("xvfb-run")) {
            command.addAll(Arrays.asList(mainClass, mainAndArgs.remove(0)));
            mainClass = mainAndArgs.remove(0);
        }
        // The test classes are added to the child's class path so that test-only classes such as
        // WindowPrinter load there.
        command.addAll(ChildJvm.command(options, ChildJvm.classPath() + File.pathSeparator + new File("target/test-classes").getAbsolutePath(),
                mainClass, mainAndArgs.toArray(new String[0])));
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        // All output is read before waiting, with stderr merged into it, so a child that writes a
        // lot is never blocked on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), UTF_8);
        assertTrue(mainClass + " did not end", process.waitFor(120, TimeUnit.SECONDS));
        // The full output is the assertion message, so a wrong exit code shows what the tool
        // printed.
        assertEquals(output, exitCode, process.exitValue());
        return output;
    }
}
