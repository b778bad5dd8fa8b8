package com.seldania.sanscreen.acquisition.simulation.util;

import com.seldania.sanscreen.acquisition.common.CollectionUtils;
import com.seldania.sanscreen.acquisition.common.FileUtils;
import com.seldania.sanscreen.acquisition.simulation.Simulation;
import com.seldania.sanscreen.acquisition.simulation.SimulationSession;
import com.seldania.sanscreen.acquisition.simulation.SimulationStats;
import com.seldania.sanscreen.acquisition.simulation.odata.results.DiffType;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataAttribute;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiffSummary;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiffSummarySet;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataElement;
import com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo;
import com.seldania.sanscreen.acquisition.simulation.results.OdataReport;
import com.seldania.sanscreen.acquisition.simulation.results.SampleResult;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResult;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResultFilter;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResultReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.avro.file.DataFileReader;
import org.apache.avro.io.DatumReader;
import org.apache.avro.specific.SpecificDatumReader;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class SimulationUtils {
  private static final Logger logger = Logger.getLogger(SimulationUtils.class);

  public static final String PERF_ERRORS_FILE_NAME = "errors.log";
  public static final String CONTEXT_FILE_NAME = "context.properties";
  public static final String OLD_RECORDING_KEY = "old.recording";
  public static final String NEW_RECORDING_KEY = "new.recording";
  public static final String REPORT_FILE_PREFIX_NEW = "new.";
  public static final String REPORT_FILE_PREFIX_OLD = "old.";
  public static final String REPORT_FILE_PREFIX_PROPERTIES = "properties.";
  public static final String RECORDING_FILE_KEY = "recording.file";

  /**
   * Sorts the odata diff signatures by the last signature element so that groups of signatures targeting the same
   * element are kept together. Signatures with the same last element are then ordered by their type character and
   * finally by their whole content.
   */
  public static final Comparator<String> ODATA_DIFF_SIGNATURE_COMPARATOR = new Comparator<String>() {

    @Override
    public int compare(String signature1, String signature2) {
      // Signatures are grouped by the text after their last '.'. A signature without a dot is
      // compared whole, including its leading type character. For example, "+a.b" and "-c.b" share
      // the tail "b", so the type character decides and '+' (43) sorts before '-' (45).
      int cmp = signature1.substring(lastElementStartIndex(signature1)).compareTo(
          signature2.substring(lastElementStartIndex(signature2))
        );

      if (cmp != 0) {
        return cmp;
      }

      // The first character is the type character written by getOdataDiffShortSignature. An empty
      // signature throws StringIndexOutOfBoundsException here.
      char t1 = signature1.charAt(0);
      char t2 = signature2.charAt(0);

      if (t1 != t2) {
        return t1 < t2 ? -1 : 1;
      }

      // The final full comparison returns 0 only for identical strings, which keeps the ordering
      // consistent with equals when signatures are used in sorted sets or maps.
      return signature1.compareTo(signature2);
    }

    private int lastElementStartIndex(String signature) {
      int index = signature.lastIndexOf('.');
      return index >= 0 ? index + 1 : 0;
    }

  };

  private SimulationUtils() {
  }

  /**
   * Compares the values of two {@link CharSequence}s, rejecting early those with different lengths. See
   * {@link StringUtils#equals(CharSequence, CharSequence)} for more info.
   *
   * @param cs1 The first {@link CharSequence}.
   * @param cs2 The 2. {@link CharSequence}.
   *
   * @return <code>true</code> if both {@link CharSequence}s have the same content or are both null.
   */
  public static boolean equals(CharSequence cs1, CharSequence cs2) {
    // The length check is only a quick reject. Null handling, including both being null, is left
    // to StringUtils.equals.
    if ((cs1 != null) && (cs2 != null) && (cs1.length() != cs2.length())) {
      return false;
    }

    return StringUtils.equals(cs1, cs2);
  }

  /**
   * Creates an {@link ExceptionInfo} instance for avro serialization.
   *
   * @param t The {@link Throwable} to serialize.
   *
   * @return The {@link ExceptionInfo} built using the specified {@link Throwable}.
   */
  public static ExceptionInfo createExceptionInfo(Throwable t) {
    StackTraceElement[] stackTraceElements = t.getStackTrace();
    List<CharSequence> stackTrace = new ArrayList<CharSequence>(stackTraceElements.length);
    for (StackTraceElement stackTraceElement : stackTraceElements) {
      stackTrace.add(stackTraceElement.toString());
    }

    // Recurses once per level of the cause chain, so nested causes keep their structure in the
    // serialized form.
    ExceptionInfo info = ExceptionInfo.newBuilder().setType(t.getClass().getName()).setMessage(
        t.getMessage()).setStackTrace(stackTrace).build();
    if (t.getCause() != null) {
      info.setCause(createExceptionInfo(t.getCause()));
    }

    return info;
  }

  /**
   * Updates the {@link SimulationStats} with the counts extracted from the specified {@link SimulationResult} file.
   *
   * @param simulationResultsFile The file to scan.
   * @param simulationStats The {@link SimulationStats} to update.
   *
   * @throws IOException if the scanning failed.
   */
  public static void updateStats(File simulationResultsFile, SimulationStats simulationStats) throws IOException {
    // Summaries are loaded from the directory that holds the results file.
    OdataDiffSummarySet summaries = new OdataDiffSummarySet(simulationResultsFile.getParentFile());

    SimpleFileReader<SimulationResult> reader = new SimpleFileReader<SimulationResult>(
        simulationResultsFile, SimulationResult.class
        );

    try {
      for (SimulationResult simulationResult : reader) {
        updateStats(simulationResult, simulationStats, summaries);
      }
    } finally {
      // Errors while iterating still propagate. Only errors from closing are swallowed.
      IOUtils.closeQuietly(reader);
    }
  }

  /**
   * Updates the {@link SimulationStats} with the counts extracted from the specified {@link SimulationResult}.
   *
   * @param simulationResult The {@link SimulationResult} to scan.
   * @param simulationStats The {@link SimulationStats} to update.
   * @param summaries The expected and unexpected {@link OdataDiffSummary}s.
   */
  public static void updateStats(SimulationResult simulationResult, SimulationStats simulationStats,
      OdataDiffSummarySet summaries) {
    // Every result adds to RECORDINGS and to exactly one category returned by getType.
    simulationStats.increment(SimulationStats.Type.RECORDINGS, 1);
    simulationStats.increment(getType(simulationResult, summaries), 1);
  }

  /**
   * Checks run in priority order and the first match wins: skipped successful, skipped failed,
   * exception, no reports, integrity failure, unexpected diff, otherwise success. An integrity
   * failure in any report outranks diffs in every other report.
   */
  public static SimulationStats.Type getType(SimulationResult simulationResult, OdataDiffSummarySet summaries) {
    if (simulationResult.getSkippedSuccessful()) {
      return SimulationStats.Type.SKIPPED_SUCCESSFUL;
    }

    if (simulationResult.getSkippedFailed()) {
      return SimulationStats.Type.SKIPPED_FAILED;
    }

    if (simulationResult.getException() != null) {
      return SimulationStats.Type.SIMULATION_FAILED;
    }

    // A result with no reports at all counts as successful.
    if (simulationResult.getOdataReports() == null) {
      return SimulationStats.Type.SIMULATION_SUCCESSFUL;
    }

    for (OdataReport odataReport : simulationResult.getOdataReports()) {
      if (odataReport.getIntegrityCheckFailed()) {
        return SimulationStats.Type.INTEGRITY_CHECK_FAILURE;
      }
    }

    boolean hasOdataDiff = false;
    for (OdataReport odataReport : simulationResult.getOdataReports()) {
      if (odataReport.getOdataComparisonFailed()) {
        hasOdataDiff = true;
        break;
      }
    }

    // /There is no odata diff so the simulation is successful, for sure.
    if (!hasOdataDiff) {
      return SimulationStats.Type.SIMULATION_SUCCESSFUL;
    }

    // /There is odata diffs. This simulation is unexpected if at least one odata diff is not registered
    // / in the current simulation results or one of its summaries is not marked as expected.
    boolean hasUnexpectedDiff = false;

    nextReport:
    for (OdataReport odataReport : simulationResult.getOdataReports()) {
      if (!odataReport.getOdataComparisonFailed()) {
        continue;
      }

      // The comparison failed but no diffs were recorded, so nothing can be matched against the
      // summaries and the result is treated as unexpected.
      if (CollectionUtils.isEmpty(odataReport.getOdataDiffs())) {
        hasUnexpectedDiff = true;
        break;
      }

      for (OdataDiff odataDiff : odataReport.getOdataDiffs()) {
        OdataDiffSummary summary = summaries.getSummary(odataDiff);
        // A diff counts as expected only when a summary exists for it and that summary is marked
        // expected. Diffs with no registered summary make the whole result unexpected.
        if ((summary != null) && summary.getExpected()) {
          continue;
        }

        hasUnexpectedDiff = true;
        // The labeled break leaves both loops at the first unexpected diff. The plain break above
        // only leaves the report loop.
        break nextReport;
      }
    }

    if (hasUnexpectedDiff) {
      return SimulationStats.Type.UNEXPECTED_ODATA_DIFF;
    }

    return SimulationStats.Type.SIMULATION_SUCCESSFUL;
  }

  /**
   * Loads the properties stored in the specified file.
   *
   * @param configFile The file containing the properties.
   *
   * @throws IOException If reading the property file failed.
   */
  public static Properties loadProperties(File configFile) throws IOException {
    Properties properties = new Properties();
    FileReader reader = null;
    try {
      // open the properties file
      reader = new FileReader(configFile);

      // load the properties from the file
      properties.load(reader);
    } finally {
      // FileReader uses the platform charset, which matches what storeProperties writes through
      // FileWriter on the same platform.
      IOUtils.closeQuietly(reader);
    }

    return properties;
  }

  /**
   * Stores the specified {@link Properties} in the specified file.
   *
   * @param properties The properties.
   * @param configFile The file where to store the properties.
   *
   * @throws IOException If storing the properties file failed.
   */
  public static void storeProperties(Properties properties, File configFile) throws IOException {
    Writer fileWriter = null;
    try {
      fileWriter = new FileWriter(configFile);
      // store flushes the writer before returning, so closeQuietly only hides errors from closing
      // itself.
      properties.store(fileWriter, "Storing properties");
    } finally {
      IOUtils.closeQuietly(fileWriter);
    }
  }

  public static String extractDataSourceDescription(SimulationResultReader reader) {
    // Missing metadata values appear as "null" in the concatenated description.
    return reader.getMetaString("data.source.type") + " - " + reader.getMetaString("data.source.vendor") + " - " +
        reader.getMetaString("data.source.model");
  }

  /**
   * Returns <code>true</code> if the specified filer accepts the specified {@link SimulationResult}.
   *
   * @param filter The filter to apply.
   * @param simulationResult The {@link SimulationResult} to test.
   *
   * @return <code>true</code> if the specified filer accepts the specified {@link SimulationResult}.
   */
  public static boolean accept(SimulationResultFilter filter, SimulationResult simulationResult) {
    // A null filter accepts every result.
    return (filter == null) || filter.accept(simulationResult);
  }

  /**
   * Returns <code>true</code> if the specified {@link SimulationResult} has an odata diff.
   *
   * @param simulationResult The {@link SimulationResult} to test.
   *
   * @return <code>true</code> if the specified {@link SimulationResult} has an odata diff.
   */
  public static boolean hasOdataDiff(SimulationResult simulationResult) {
    if (simulationResult == null) {
      return false;
    }

    // Mismatched odata counts count as a diff even when no report marks a failed comparison.
    // intValue() compares numeric values instead of object references.
    if (simulationResult.getExpectedOdataCount().intValue() != simulationResult.getActualOdataCount().intValue()) {
      return true;
    }

    for (OdataReport odataReport : CollectionUtils.iterable(simulationResult.getOdataReports())) {
      if (odataReport.getOdataComparisonFailed()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns a description of the specified {@link OdataDiff}.
   *
   * @param diff The {@link OdataDiff} to describe.
   *
   * @return The description of the {@link OdataDiff}.
   */
  public static String getOdataDiffDescription(OdataDiff diff) {
    // Requires a non-empty path. The last element is the one the diff applies to.
    OdataElement lastElement = diff.getPath().get(diff.getPath().size() - 1);
    return lastElement.getName().toString() + ' ' + HtmlUtils.formatEnum(diff.getDiffType());
  }

  /**
   * Returns a short signature of the specified {@link OdataDiff}.
   *
   * @param diff The {@link OdataDiff} to sign.
   *
   * @return The short signature of the {@link OdataDiff}.
   */
  public static String getOdataDiffShortSignature(OdataDiff diff) {
    // The format is type character, last element name, then a parenthesized attribute list. For
    // example, an ADDED element "port" with attributes "wwn" and "name" gives "+port(wwn, name)".
    // A CHANGED element with only "speed" changed gives "!port(!speed)".
    StringBuilder buf = new StringBuilder(128);
    buf.append(toChar(diff.getDiffType()));

    OdataElement lastElement = diff.getPath().get(diff.getPath().size() - 1);
    buf.append(lastElement.getName());
    buf.append('(');
    // Switching on a null enum throws NullPointerException, so a null diff type fails here even
    // though toChar maps null to '?'.
    switch (diff.getDiffType()) {
      case ADDED:
      case REMOVED: {
        String separator = "";
        for (OdataAttribute attribute : CollectionUtils.iterable(lastElement.getAttributes())) {
          buf.append(separator);
          buf.append(attribute.getName());
          separator = ", ";
        }
      }
      break;

      case CHANGED: {
        String separator = "";
        for (OdataAttribute attribute : CollectionUtils.iterable(lastElement.getAttributes())) {
          // Attributes without a diff type are unchanged and are left out, so a CHANGED signature
          // lists only the changed attributes.
          if (attribute.getDiffType() == null) {
            continue;
          }

          buf.append(separator);
          buf.append(toChar(attribute.getDiffType()));
          buf.append(attribute.getName());
          separator = ", ";
        }
      }
      break;

      default:
        throw new IllegalArgumentException("Unexpected type: " + diff.getDiffType());
    }

    buf.append(')');
    return buf.toString();
  }

  /**
   * Maps null or any unlisted type to '?'. This character leads every signature and takes part in
   * comparator ordering.
   */
  private static char toChar(DiffType diffType) {
    if (diffType != null) {
      switch (diffType) {
        case ADDED:
          return '+';

        case REMOVED:
          return '-';

        case CHANGED:
          return '!';

        default:
      }
    }

    return '?';
  }

  /**
   * Saves the specified odata files to the odata diff dir of the current simulation.
   *
   * @param simulation The concerned {@link Simulation}.
   * @param oldOdataFile The old odata file.
   * @param newOdataFile The new odata file.
   * @param odataFileName The odata file name.
   */
  public static void saveOdataFiles(Simulation simulation, File oldOdataFile, File newOdataFile, String odataFileName) {
    File odataDiffDir = createOdataDiffDir(simulation);
    if (odataDiffDir == null) {
      return;
    }

    try {
      // Old, new and properties copies share one file name and differ only by prefix.
      File savedOldOdataFile = new File(odataDiffDir, REPORT_FILE_PREFIX_OLD + odataFileName);
      File savedNewOdataFile = new File(odataDiffDir, REPORT_FILE_PREFIX_NEW + odataFileName);

      // Both files are moved, not copied. If the second rename fails, the first file has already
      // left its source location.
      FileUtils.rename(oldOdataFile, savedOldOdataFile);
      FileUtils.rename(newOdataFile, savedNewOdataFile);

      logger.info("Saved odata files to: " + odataDiffDir.getAbsolutePath());

      Properties properties = new Properties();
      properties.put(RECORDING_FILE_KEY, simulation.getRecordingFile().getAbsolutePath());

      File propertiesFile = new File(odataDiffDir, REPORT_FILE_PREFIX_PROPERTIES + odataFileName);
      OutputStream out = null;
      try {
        out = new FileOutputStream(propertiesFile);
        properties.storeToXML(out, null);
      } finally {
        IOUtils.closeQuietly(out);
      }
    } catch (IOException e) {
      logger.error("Error saving odata files to: " + odataDiffDir.getAbsolutePath(), e);
    }
  }

  /**
   * Saves the specified report files to the report diff dir of the current simulation.
   *
   * @param simulation The concerned {@link Simulation}.
   * @param oldReportFile The old report file, moved to the report diff dir.
   * @param newReportFile The new report file, copied to the report diff dir.
   * @param reportFileName The report file name.
   */
  public static void saveReportFiles(Simulation simulation, File oldReportFile, File newReportFile,
      String reportFileName) {
    File reportDiffDir = createReportDiffDir(simulation);
    if (reportDiffDir == null) {
      return;
    }

    try {
      File savedOldReportFile = new File(reportDiffDir, REPORT_FILE_PREFIX_OLD + reportFileName);
      // The old report is moved while the new one is copied, so the new file stays at its source.
      FileUtils.rename(oldReportFile, savedOldReportFile);

      File savedNewReportFile = new File(reportDiffDir, REPORT_FILE_PREFIX_NEW + reportFileName);
      org.apache.commons.io.FileUtils.copyFile(newReportFile, savedNewReportFile);

      logger.info("Saved data files to: " + reportDiffDir.getAbsolutePath());

      Properties properties = new Properties();
      properties.put(RECORDING_FILE_KEY, simulation.getRecordingFile().getAbsolutePath());

      File propertiesFile = new File(reportDiffDir, REPORT_FILE_PREFIX_PROPERTIES + reportFileName);
      try (OutputStream out = new FileOutputStream(propertiesFile)) {
        properties.storeToXML(out, null);
      }
    } catch (IOException e) {
      logger.error("Error saving report files to: " + reportDiffDir.getAbsolutePath(), e);
    }
  }

  /**
   * Creates the odata diff dir for the current simulation and returns it.
   *
   * @param simulation The current {@link Simulation}.
   *
   * @return The odata diff dir for the current simulation or null if can't be created.
   */
  public static File createOdataDiffDir(Simulation simulation) {
    // Odata and report files share one directory. An odata file and a report file with the same
    // name would therefore target the same saved paths.
    return createReportDiffDir(simulation);
  }

  /**
   * Creates the report diff dir for the current simulation and returns it.
   *
   * @param simulation The current {@link Simulation}.
   *
   * @return The report diff dir for the current simulation or null if can't be created.
   */
  public static File createReportDiffDir(Simulation simulation) {
    // A null diff dir disables saving entirely.
    File reportDiffDir = simulation.getOdataDiffDir();
    if (reportDiffDir == null) {
      return null;
    }

    File recordingFile = simulation.getRecordingFile();
    String recordingFileName = FileUtils.trimExtension(recordingFile.getName());

    String sampleName = getCurrentSampleName(simulation);

    // Layout is diff dir, then the recording name passed through trimExtension, then the current
    // sample name, which is null when no sample is current.
    File dir = new File(reportDiffDir, FileUtils.joinPaths(recordingFileName, sampleName));
    if (!dir.exists()) {
      try {
        FileUtils.mkdirs(dir);
      } catch (IOException e) {
        // Only the message is logged. Returning null makes both save methods skip saving without
        // throwing.
        logger.error(e.getMessage());
        return null;
      }
    }

    return dir;
  }

  public static String getCurrentSampleName(Simulation simulation) {
    SampleResult sampleResult = simulation.getCurrentSampleResult();
    return sampleResult == null ? null : sampleResult.getSrcSampleName().toString();
  }

  /**
   * Returns a sorted map of the {@link SimulationResult} files containing in the specified root directory. The key of
   * the map is the data source type.
   *
   * @param rootDir The root directory.
   *
   * @return a sorted map of the {@link SimulationResult} files containing in the specified root.
   *
   * @throws IOException if the scanning the file system failed.
   */
  public static SortedMap<Long, File> getSimulationResultsFiles(File rootDir) throws IOException {
    // Keyed by data source type, so a later file with the same type replaces an earlier one, and
    // only one file per type is kept.
    SortedMap<Long, File> resultFiles = new TreeMap<Long, File>();
    for (File file : FileUtils.listFiles(rootDir)) {
      if (SimulationSession.isSimulationResultsFile(file)) {
        addResultFile(file, resultFiles);
      } else if (file.isDirectory()) {
        // Only one level of subdirectories is scanned, and only the first results file found in
        // each is taken.
        for (File resultFile : FileUtils.listFiles(file)) {
          if (SimulationSession.isSimulationResultsFile(resultFile)) {
            addResultFile(resultFile, resultFiles);
            break;
          }
        }
      }
    }

    return resultFiles;
  }

  private static void addResultFile(File file, SortedMap<Long, File> resultFiles) throws IOException {
    // Read results meta data
    DatumReader<SimulationResult> datumReader = new SpecificDatumReader<SimulationResult>(SimulationResult.class);
    DataFileReader<SimulationResult> dataFileReader = new DataFileReader<SimulationResult>(file, datumReader);
    try {
      long dataSourceType = dataFileReader.getMetaLong("data.source.type");
      resultFiles.put(dataSourceType, file);
    } finally {
      // Closing in finally releases the reader even when reading the metadata throws.
      IOUtils.closeQuietly(dataFileReader);
    }
  }

  /**
   * Returns the number of {@link OdataDiffSummary} of the specified {@link OdataDiffSummarySet} minus the ones with 0
   * count.
   *
   * @return the number of {@link OdataDiffSummary} minus the ones with 0 count.
   */
  public static int getSummariesCount(OdataDiffSummarySet summaries) {
    if (summaries.isEmpty()) {
      return 0;
    }

    int summariesCount = 0;
    for (OdataDiffSummary summary : summaries) {
      // Summaries with a zero recording count are not counted.
      if (summary.getRecordingCount() > 0) {
        summariesCount++;
      }
    }

    return summariesCount;
  }

  /**
   * Saves the specified errors to the performance errors dir
   *
   * @param simulation The current simulation
   * @param performanceDataErrors The collected errors
   *
   * @throws IOException if the directory can't be created or writing the files failed
   */
  public static void savePerformanceErrors(Simulation simulation, List<CharSequence> performanceDataErrors)
      throws IOException {

    // Nothing is created or written when there are no errors.
    if ((performanceDataErrors == null) || performanceDataErrors.isEmpty()) {
      return;
    }

    File perfErrorsDir = simulation.getSession().getConfig().getPerfErrorsDir();
    if (perfErrorsDir == null) {
      return;
    }

    // A missing base directory only logs a warning, while a failure to create the per-recording
    // directory below throws.
    if (!perfErrorsDir.isDirectory()) {
      logger.warn("Performance errors directory not found: " + perfErrorsDir.getAbsolutePath());
      return;
    }

    String recordingFileName = simulation.getRecordingFile().getName();
    // Strips ".zip" in any case, so "Rec.ZIP" becomes "Rec". Other extensions are kept as they
    // are.
    if (StringUtils.endsWithIgnoreCase(recordingFileName, ".zip")) {
      recordingFileName = recordingFileName.substring(0, recordingFileName.length() - 4);
    }
    File dir = new File(perfErrorsDir, recordingFileName);

    // The existence check comes first because mkdirs returns false for a directory that already
    // exists.
    if (!dir.exists()) {
      boolean success = dir.mkdirs();
      if (!success) {
        throw new IOException("Error creating directory: " + dir.getAbsolutePath());
      }
    }

    // The errors file is written first, so it exists even when the context turns out to be
    // invalid.
    writeErrorsToFile(performanceDataErrors, new File(dir, PERF_ERRORS_FILE_NAME));
    writeContextToFile(simulation, new File(dir, CONTEXT_FILE_NAME));
  }

  private static void writeErrorsToFile(List<CharSequence> errors, File errorFile) throws IOException {
    // The file is written as explicit UTF-8 with one error per line. newLine uses the platform
    // line separator.
    try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(errorFile), "UTF-8"))) {
      for (CharSequence error : errors) {
        out.write(error.toString());
        out.newLine();
      }
    }
  }

  private static void writeContextToFile(Simulation simulation, File contextFile) throws IOException {

    File oldRecording = simulation.getRecordingFile();
    File newRecording = simulation.getSimulatedRecordingFile();
    // An invalid context is logged and skipped, and no exception is raised.
    if ((oldRecording == null) || (newRecording == null)) {
      logger.error("Unable to save invalid context to " + contextFile.getName());
      return;
    }

    Properties context = new Properties();
    context.setProperty(SimulationUtils.OLD_RECORDING_KEY, oldRecording.getAbsolutePath());
    context.setProperty(SimulationUtils.NEW_RECORDING_KEY, newRecording.getAbsolutePath());

    try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(contextFile), "UTF-8"))) {
      context.store(out, null);
    }
  }
}
