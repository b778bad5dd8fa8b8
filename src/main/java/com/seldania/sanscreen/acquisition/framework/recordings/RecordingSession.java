package com.seldania.sanscreen.acquisition.framework.recordings;

import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles the recording lifecycle.
 * 
 * The session mantains a permanent root recording.
 * 
 * Additionally the session could contain a current volatile recording which
 * represents the data collected in a single recording slot.
 */
public interface RecordingSession {
  /**
   * Are we configured to record?
   */
  boolean isSampling();

  /**
   * Initialize this session for an individual measurement slot
   */
  void initializeSample();

  /**
   * Cleanup any resources associated with the current sample
   */
  void cleanupSample();

  /**
   * Initialize this session for a test sample
   */
  void initializeTestSample();

  /**
   * Finish this session for a test sample
   */
  void cleanupTestSample();

  /**
   * Return the recording to an uninitialized state.
   */
  void reset();

  /**
   * @return null if the recording manager is not currently recording a slot
   */
  RecordingSample getCurrentSample();

  /**
   * Sets a property that belongs to the whole session rather than to a single sample.
   */
  void setRecordingProperty(String key, String value);

  /**
   * Reading a key that was never set gives no value; use isRecordingPropertyPresent to test
   * whether a key exists.
   */
  String getRecordingProperty(String key);

  /**
   * Tells whether the key has been set at all, whatever its value.
   */
  boolean isRecordingPropertyPresent(String key);

  /**
   * Add a log file to the recording for holding logging messages
   */
  DSFileWriter createSampleLogFile() throws IOException;

  /**
   * Add a recording file to the persistent root recording
   */
  void addRootRecordingFileWithDescription(String fileName, String keyPrefix,
      String key) throws FileNotFoundException;

  /**
   * @param generateRecording
   *          whether a recording file should be generated for the current
   *          sample
   * @return the generated recording file, or null if none was generated
   */
  File finishSample(boolean generateRecording) throws IOException;

  /**
   * Create a recording zip file if there are samples or stops all session
   * sampling if there are none
   */
  File stopSamplingAndGenerateZipIfNecessary() throws IOException;

  /**
   * Remove a foundation reference to a foundation recording.
   */
  void dereference(FoundationReference toDereference);

  /**
   * @return true if we should record all samples
   */
  boolean keepAllRecording();

}
