/*
 * Implements a recording session with one root sample that lives as long as the session and at
 * most one current sample per slot. Initializing a sample replaces any leftover current sample;
 * test samples use a dummy file factory. finishSample packs the root sample together with only the
 * current sample into a single file through DSSessionFileWriter and then resets, so each generated
 * recording holds exactly one sample. Foundation references are not supported.
 */
package com.seldania.sanscreen.acquisition.framework.recordings;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class SingleSampleRecordingSession implements RecordingSession {
  private static final Logger logger =
      Logger.getLogger(SingleSampleRecordingSession.class);
  private final PackageConfiguration configuration;
  private final String logPrefix;
  private final RecordingSample rootSample;
  private RecordingSample currentSample;
  private boolean recordAll;

  public SingleSampleRecordingSession(PackageConfiguration configuration,
      String logPrefix) {
    super();
    this.configuration = configuration;
    this.logPrefix = logPrefix + " - ";
    this.rootSample = new RecordingSample(this, configuration, true, RealRecordingFileFactory.theInstance);
    // When set, every sample is recorded regardless of the caller's request
    this.recordAll = Boolean.valueOf(System.getProperty("recording.recordAll",
        "false"));
  }

  @Override
  public boolean isSampling() {
    return configuration.isRecording();
  }

  /**
   * A leftover sample is cleaned up, deleting its files, before it is replaced, so it is never
   * recorded.
   */
  @Override
  public void initializeSample() {
    if (currentSample != null) {
      currentSample.cleanup();
      logger.warn(logPrefix
          + "Current sample present when initializeSample called");
    }
    currentSample =
        new RecordingSample(this, configuration, false, RealRecordingFileFactory.theInstance);
  }

  @Override
  public void cleanupSample() {
    reset();
  }

  /**
   * Uses the dummy factory, so the new sample's isDummy returns true.
   */
  @Override
  public void initializeTestSample() {
    if (currentSample != null) {
      currentSample.cleanup();
      logger.warn(logPrefix
          + "Current sample present when initializeTestSample called");
    }
    currentSample =
        new RecordingSample(this, configuration, false, DummyRecordingFileFactory.theInstance);
  }

  @Override
  public void cleanupTestSample() {
    reset();
  }

  /**
   * Root cleanup also clears its description, so properties set through setRecordingProperty are
   * lost after each finish or cleanup.
   */
  @Override
  public void reset() {
    rootSample.cleanup();

    if (currentSample != null) {
      currentSample.cleanup();
      currentSample = null;
    }
  }

  @Override
  public RecordingSample getCurrentSample() {
    return currentSample;
  }

  @Override
  public void setRecordingProperty(String key, String value) {
    rootSample.getDescription().setProperty(key, value);
  }

  @Override
  public String getRecordingProperty(String key) {
    return rootSample.getDescription().getProperty(key);
  }

  @Override
  public boolean isRecordingPropertyPresent(String key) {
    return rootSample.getDescription().containsKey(key);
  }

  /**
   * The log file goes into the root sample's directory with custom key "sample" and extension
   * "log".
   */
  @Override
  public DSFileWriter createSampleLogFile() throws IOException {
    return rootSample.createTextualOutputFile(configuration,
        DataSourceOutputFileType.log, "sample", "log");
  }

  @Override
  public void addRootRecordingFileWithDescription(String fileName,
      String keyPrefix, String key) throws FileNotFoundException {
    rootSample.addRecordingFileWithDescritpion(fileName, keyPrefix, key);
  }

  /**
   * Files are closed first so the writer reads complete content, and the finally block resets even
   * when writing fails; the result is null when neither flag is set or there is no current sample.
   */
  @Override
  public File finishSample(boolean generateRecording) throws IOException {
    if (recordAll || generateRecording) {
      if (currentSample != null) {
        try {
          rootSample.closeFiles();
          currentSample.closeFiles();

          List<RecordingSample> samples =
              Collections.singletonList(currentSample);

          return new DSSessionFileWriter(rootSample, samples,
              configuration).toFile();
        } finally {
          reset();
        }
      }
    }

    reset();
    return null;
  }

  @Override
  public File stopSamplingAndGenerateZipIfNecessary() throws IOException {
    // Recordings are generated in finishSample
    return null;
  }

  /**
   * RecordingSample.cleanup calls this whenever a foundation reference is set, so samples of this
   * session must not carry one or their cleanup throws.
   */
  @Override
  public void dereference(FoundationReference reference) {
    throw new UnsupportedOperationException(
        "No foundation references supported");
  }

  @Override
  public boolean keepAllRecording() {
    return recordAll;
  }
}
