/*
 * Holds lite samples in a TreeMap sorted by key, so iteration and CSV output follow key order.
 * With the no-argument constructor, the map is created on the first add, and its comparator is
 * chosen from that sample's key type. Until then, every read method behaves as if the set were
 * empty. dumpToCsv writes one CSV row per sample, in key order. The columns are the
 * CsvField-annotated fields, which it reads through reflection.
 */
package com.seldania.sanscreen.acquisition.performance.samples;

import com.seldania.sanscreen.acquisition.common.AlphaNumericComparator;
import com.seldania.sanscreen.acquisition.framework.datasource.BasePackage;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.reflect.MarshallingUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Stores a set of lite samples, sorted by their keys.
 */
public class LiteSampleSet<K, S extends LiteSample<K>> {

  private static final Logger logger = Logger.getLogger(LiteSampleSet.class);

  /**
   * Null until the first add when the no-argument constructor is used, which is why every accessor
   * checks it.
   */
  private TreeMap<K, S> samples;

  public LiteSampleSet() {
    this.samples = null;
  }

  /**
   * The given comparator is used from the start, and add's choice of comparator never applies.
   */
  public LiteSampleSet(Comparator<? super K> keyComparator) {
    this.samples = new TreeMap<>(keyComparator);
  }

  /**
   * Null samples are ignored. A sample whose key the map's comparator treats as equal to an
   * existing one replaces the earlier sample.
   */
  public void add(S sample) {
    if (sample == null) {
      return;
    }
    if (samples == null) {
      // The first sample's key decides the ordering. String keys use
      // AlphaNumericComparator.CASE_INSENSITIVE, and any other key falls back to natural ordering,
      // so TreeMap requires it to be Comparable.
      if (sample.getKey() instanceof String) {
        samples = new TreeMap<>((Comparator<? super K>) (Comparator<?>) AlphaNumericComparator.CASE_INSENSITIVE);
      }
      else {
        samples = new TreeMap<>();
      }
    }
    samples.put(sample.getKey(), sample);
  }

  public S get(K key) {
    if (samples == null) {
      return null;
    }
    return samples.get(key);
  }

  public int size() {
    if (samples == null) {
      return 0;
    }
    return samples.size();
  }

  public boolean isEmpty() {
    if (samples == null) {
      return true;
    }
    return samples.isEmpty();
  }

  /**
   * Returns the map's live key view, not a copy.
   */
  public Set<K> keySet() {
    if (samples == null) {
      return Collections.emptySet();
    }
    return samples.keySet();
  }

  /**
   * Returns the map's live value view in key order, not a copy.
   */
  public Collection<S> values() {
    if (samples == null) {
      return Collections.emptyList();
    }
    return samples.values();
  }

  public void dumpToCsv(BasePackage basePackage) {
    // The current sample count becomes the file key, e.g. 42 samples give "42".
    dumpToCsv(basePackage, String.valueOf(size()));
  }

  public void dumpToCsv(BasePackage basePackage, String key) {
    // An empty set creates no file at all.
    if (isEmpty()) {
      return;
    }
    DSFileWriter sampleWriter = null;
    try {
      Iterator<S> iterator = values().iterator();
      S sample = iterator.next();
      // The field list comes from the first sample's class and is reused for every row.
      // setAccessible lets reflection read private fields such as LiteSample's key.
      Field[] fields = MarshallingUtil.extractAnnotatedFields(sample.getClass(), CsvField.class, true);
      for (Field field : fields) {
        field.setAccessible(true);
      }
      // The output file is described by the sample's simple class name, the key and the "csv"
      // extension.
      sampleWriter = basePackage.getRecordingSession().getCurrentSample()
          .createTextWithDescription(basePackage.getConfiguration(), DataSourceOutputFileType.model,
              sample.getClass().getSimpleName(), key,
              "csv");
      // The header goes out before any data. The first sample was already taken from the iterator
      // to find the fields, so its row is written here, before the loop.
      sampleWriter.writeln(fieldsToHeaders(fields));
      sampleWriter.writeln(fieldsToValues(fields, sample));
      while (iterator.hasNext()) {
        sample = iterator.next();
        sampleWriter.writeln(fieldsToValues(fields, sample));
      }
    } catch (IOException e) {
      logger.error("Failed to dump samples to csv file.", e);
    } finally {
      // Runs on success and on failure; if the writer was never created, it is still null, which
      // closeQuietly accepts.
      IOUtils.closeQuietly(sampleWriter);
    }
  }

  private String fieldsToHeaders(Field[] fields) {
    StringJoiner stringJoiner = new StringJoiner(",");
    for (Field field : fields) {
      CsvField csvField = field.getAnnotation(CsvField.class);
      // An empty headerName falls back to the Java field name.
      String headerName = csvField.headerName().isEmpty() ? field.getName() : csvField.headerName();
      stringJoiner.add(headerName);
    }
    return stringJoiner.toString();
  }

  private String fieldsToValues(Field[] fields, Object sample) {
    StringJoiner stringJoiner = new StringJoiner(",");
    for (Field field : fields) {
      try {
        // String.valueOf writes a null field as "null". If a field cannot be read, the failure is
        // logged and that column is left out of the row.
        stringJoiner.add(String.valueOf(field.get(sample)));
      } catch (IllegalAccessException e) {
        logger.warn("Failed to extract value from sample field.", e);
      }
    }
    return stringJoiner.toString();
  }
}
