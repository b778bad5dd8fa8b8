/*
 * Keeps an in-memory map of diff summaries keyed by signature string, filled from the Avro data
 * file in the given directory when constructed. update folds each simulation result's diffs into
 * that map by adding to its counters. save writes the map to a side file and renames it over the
 * summaries file. reset zeroes the counters but keeps every entry. createIndex numbers the
 * signatures from 1 in comparator order, and createReverseIndex inverts that numbering.
 */
package com.seldania.sanscreen.acquisition.simulation.odata.results;

import com.seldania.sanscreen.acquisition.simulation.results.OdataReport;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResult;
import com.seldania.sanscreen.acquisition.simulation.util.SimulationUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.avro.file.DataFileReader;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.specific.SpecificDatumReader;
import org.apache.avro.specific.SpecificDatumWriter;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * The set takes care of merging and saving of a collection of OData diffs.
 *
 * <p>The set may then be used to create an index of OData diff signatures.
 */
public class OdataDiffSummarySet implements Iterable<OdataDiffSummary> {

  public static final String ODATA_DIFF_SUMMARIES_FILE_NAME = "odata_diff_summaries.avro";

  private final File dir;
  /**
   * Keys are each summary's diff signature turned into a String, so any summary added with an
   * existing signature replaces the earlier one.
   */
  private final Map<String, OdataDiffSummary> summaries = new HashMap<String, OdataDiffSummary>(256);

  public OdataDiffSummarySet(File dir) throws IOException {
    if ((dir == null) || (!dir.isDirectory())) {
      throw new IllegalArgumentException("Invalid dir: " + dir);
    }
    this.dir = dir;
    load(dir, summaries);
  }

  /* (non-Javadoc)
   * @see java.lang.Iterable#iterator()
   */
  @Override
  public Iterator<OdataDiffSummary> iterator() {
    return summaries.values().iterator();
  }

  public boolean isEmpty() {
    return summaries.isEmpty();
  }

  public int size() {
    return summaries.size();
  }

  public OdataDiffSummary getSummary(OdataDiff odataDiff) {
    // The signature is turned into a String because the map keys are Strings and an Avro
    // CharSequence need not equal one.
    return (odataDiff != null) ? summaries.get(odataDiff.getSignature().toString()) : null;
  }

  public void removeSummary(String signature) {
    summaries.remove(signature);
  }

  public OdataDiffSummary getSummary(String signature) {
    return summaries.get(signature);
  }

  public void addSummary(OdataDiffSummary summary) {
    // The summary and its diff must be non-null, or this throws NullPointerException.
    summaries.put(summary.getOdataDiff().getSignature().toString(), summary);
  }

  public void update(SimulationResult simulationResult) {
    List<OdataReport> odataReports = simulationResult.getOdataReports();

    if ((odataReports == null) || (odataReports.isEmpty())) {
      return;
    }
    // A set, so a signature seen in several reports of one result counts as one recording. For
    // example, signature S in two reports gives odataFileCount +2 but recordingCount +1.
    Set<String> updatedSignatures = new HashSet<String>(64);
    for (OdataReport odataReport : odataReports) {
      List<OdataDiff> odataDiffs = odataReport.getOdataDiffs();

      if ((odataDiffs == null) || (odataDiffs.isEmpty())) {
        continue;
      }

      for (OdataDiff odataDiff : odataDiffs) {
        int occurrenceCount = odataDiff.getOccurrenceCount();
        String signature = odataDiff.getSignature().toString();

        OdataDiffSummary summary = summaries.get(signature);
        if (summary == null) {
          // A new summary keeps the incoming diff's occurrenceCount, and its unset recordingCount
          // and odataFileCount take the schema default of 0 in build.
          summary = OdataDiffSummary.newBuilder().setOdataDiff(OdataDiff.newBuilder(odataDiff).build()).build();
          summaries.put(signature, summary);
        } else {
          // Later occurrences add to the stored count; for example, stored 3 plus incoming 2 gives
          // 5.
          summary.getOdataDiff().setOccurrenceCount(summary.getOdataDiff().getOccurrenceCount() + occurrenceCount);
        }
        summary.setOdataFileCount(summary.getOdataFileCount() + 1);
        updatedSignatures.add(signature);
      }
    }

    for (String signature : updatedSignatures) {
      OdataDiffSummary summary = summaries.get(signature);
      summary.setRecordingCount(summary.getRecordingCount() + 1);
    }
  }

  public static File getSummariesFile(File dir) {
    return new File(dir, ODATA_DIFF_SUMMARIES_FILE_NAME);
  }

  private static void load(File dir, Map<String, OdataDiffSummary> summaries) throws IOException {
    summaries.clear();

    File summariesFile = getSummariesFile(dir);
    // A missing or zero-length file leaves the map empty, which matches the empty file that save
    // touches when there is nothing to write.
    if (!summariesFile.isFile() || summariesFile.length() == 0L) {
      return; // Skip non-existent or empty file;
    }
    DatumReader<OdataDiffSummary> datumReader = new SpecificDatumReader<OdataDiffSummary>(OdataDiffSummary.class);
    DataFileReader<OdataDiffSummary> reader = new DataFileReader<OdataDiffSummary>(summariesFile, datumReader);
    try {
      while (reader.hasNext()) {
        OdataDiffSummary summary = reader.next();
        // If the file holds duplicate signatures, the record read last wins.
        summaries.put(summary.getOdataDiff().getSignature().toString(), summary);
      }
    } finally {
      IOUtils.closeQuietly(reader);
    }
  }

  public void save() throws IOException {
    File summariesFile = getSummariesFile(dir);
    // Writing to a side file first leaves the current summaries file untouched if writing fails
    // before the rename.
    File newSummariesFile = new File(summariesFile.getAbsolutePath() + ".new");

    if (summaries.isEmpty()) {
      FileUtils.touch(newSummariesFile);
    } else {
      DatumWriter<OdataDiffSummary> datumWriter = new SpecificDatumWriter<OdataDiffSummary>(OdataDiffSummary.class);
      DataFileWriter<OdataDiffSummary> writer = new DataFileWriter<OdataDiffSummary>(datumWriter);

      try {
        boolean isFirst = true;

        for (OdataDiffSummary summary : summaries.values()) {
          // The writer needs a schema before the first append, so the file is created on the first
          // record, using that record's schema.
          if (isFirst) {
            writer.create(summary.getSchema(), newSummariesFile);
            isFirst = false;
          }
          writer.append(summary);
        }
        // The explicit close lets flush errors propagate, while closeQuietly in finally only
        // covers the exception path.
        writer.close();
      } finally {
        IOUtils.closeQuietly(writer);
      }
    }
    com.seldania.sanscreen.acquisition.common.FileUtils.renameWithBackup(newSummariesFile, summariesFile);
  }

  /**
   * Entries and signatures are kept, so indexes built after a reset keep the same numbers.
   */
  public void reset() {
    for (OdataDiffSummary summary : summaries.values()) {
      summary.setRecordingCount(0);
      summary.setOdataFileCount(0);
      summary.getOdataDiff().setOccurrenceCount(0);
    }
  }

  public Map<String, Integer> createIndex() {
    ArrayList<String> signatures = new ArrayList<String>(summaries.keySet());

    // Sorting gives numbering that does not depend on HashMap iteration order.
    Collections.sort(signatures, SimulationUtils.ODATA_DIFF_SIGNATURE_COMPARATOR);

    int len = signatures.size();
    Map<String, Integer> index = new HashMap<String, Integer>(signatures.size());

    for (int i = 0; i < len; i++) {
      // Numbers start at 1; for example, sorted signatures [a, b] map to a=1 and b=2.
      index.put(signatures.get(i), i + 1);
    }
    return index;
  }

  public Map<Integer, String> createReverseIndex() {
    Map<String, Integer> index = createIndex();
    // Index values are distinct, so inverting the map loses no entry.
    Map<Integer, String> reverseIndex = new HashMap<Integer, String>(index.size());

    for (Map.Entry<String, Integer> entry : index.entrySet()) {
      reverseIndex.put(entry.getValue(), entry.getKey());
    }
    return reverseIndex;
  }
}
