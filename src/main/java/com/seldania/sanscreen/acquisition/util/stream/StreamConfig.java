/*
 * Builds the stream setup for one package from its configuration: an optional output stream to
 * record into, an optional input stream holding a previously recorded sample to replay, and a temp
 * file creator whose prefix comes from the package. The static create factory decides recording
 * and simulation independently, so a config can do both, either or neither, and a null package
 * yields neither. Callers then query isRecording, isSimulating or isLive and hand the streams to a
 * recorder or simulator.
 */
package com.seldania.sanscreen.acquisition.util.stream;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileOutputStream;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSample;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class StreamConfig {

  private final InputStream simulationIn;
  private final OutputStream recordingOut;
  /**
   * Never null, as the constructor enforces; either stream may be null.
   */
  private final TempFileCreator tempFileCreator;

  public StreamConfig(InputStream simulationIn, OutputStream recordingOut, TempFileCreator tempFileCreator) {
    this.simulationIn = simulationIn;
    this.recordingOut = recordingOut;
    this.tempFileCreator = Objects.requireNonNull(tempFileCreator);
  }

  /**
   * Setup failures of either stream are wrapped as an INITIALIZING data source error, so callers
   * see one exception type.
   */
  public static StreamConfig create(com.seldania.sanscreen.acquisition.framework.datasource.Package thePackage,
      String keyPrefix, String key) throws DataSourceErrorException {
    DSFileOutputStream recordingOut = null;

    boolean isRecording = thePackage != null && thePackage.getConfiguration().isRecording();
    RecordingSample recordingSample = isRecording ? thePackage.getRecordingSession().getCurrentSample() : null;
    // Recording needs both the recording flag and a current sample; with the flag set but no
    // sample, recordingOut stays null and isRecording reports false.
    if (isRecording && recordingSample != null) {
      try {
        recordingOut = recordingSample.createStreamWithDescription(thePackage.getConfiguration(),
            DataSourceOutputFileType.recording, keyPrefix, key);
      } catch (IOException e) {
        String message = "Failed to set up recording";
        throw new DataSourceErrorException(DataSourceErrorType.INITIALIZING, message, message, e);
      }
    }

    InputStream simulationIn = null;

    boolean isSimulating = thePackage != null && thePackage.getConfiguration().isSimulating();
    if (isSimulating) {
      try {
        simulationIn = thePackage.getConfiguration().getSimulationSession().getCurrentSample().getStreamByDescription(
            DataSourceOutputFileType.recording, keyPrefix, key);
        // A missing recorded stream is raised as FileNotFoundException so that the same catch
        // wraps it, with a message naming the key.
        if (simulationIn == null) {
          throw new FileNotFoundException(createRecordingFileNotFoundMessage(thePackage, keyPrefix, key));
        }
      } catch (IOException | FrameworkException e) {
        String message = "Failed to set up simulation";
        throw new DataSourceErrorException(DataSourceErrorType.INITIALIZING, message, message, e);
      }
    }

    // For example, a data source named "ds" with package "foundation" gives the prefix
    // "ds.foundation".
    String prefix = thePackage == null ? StreamConfig.class.getSimpleName()
        : thePackage.getDataSource().getDataSourceName() + '.' + thePackage.getPackageName();
    TempFileCreator tempFileCreator = new DefaultTempFileCreator(prefix);

    return new StreamConfig(simulationIn, recordingOut, tempFileCreator);
  }

  private static String createRecordingFileNotFoundMessage(
      com.seldania.sanscreen.acquisition.framework.datasource.Package thePackage, String keyPrefix, String key) {
    StringBuilder message = new StringBuilder();
    message.append("Recording file not found: ");
    message.append(keyPrefix).append('-').append(key);

    // For two specific data source type values the message gets a hint naming a converter tool;
    // for the second, the tool chosen depends on whether the package name is "foundation". Other
    // types get only the key.
    long dataSourceType = thePackage.getConfiguration().getDataSourceType();
    if (dataSourceType == 80L) {
      message.append(". The recording might need to be converted using ");
      message.append("CelerraFoundationRecordingConverter");
      message.append('.');
    } else if (dataSourceType == 92L) {
      message.append(". The recording might need to be converted using ");
      message.append("foundation".equals(thePackage.getPackageName())
          ? "VnxFoundationRecordingConverter" : "VnxPerformanceRecordingConverter");
      message.append('.');
    }

    return message.toString();
  }

  public boolean isRecording() {
    return recordingOut != null;
  }

  /**
   * Live only means there is no simulation input; a config may be live and recording at once.
   */
  public boolean isLive() {
    return simulationIn == null;
  }

  public boolean isSimulating() {
    return simulationIn != null;
  }

  public InputStream getSimulationIn() {
    return simulationIn;
  }

  public OutputStream getRecordingOut() {
    return recordingOut;
  }

  public TempFileCreator getTempFileCreator() {
    return tempFileCreator;
  }

}
