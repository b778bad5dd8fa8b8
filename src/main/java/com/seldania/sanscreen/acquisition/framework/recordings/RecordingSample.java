/*
 * Collects the files and the key/value description that make up one recording sample, either a
 * session's root sample or one measurement slot. Files are created under a per-sample log
 * directory built from the data source name, the package name (with "_root" added for a root
 * sample) and the timestamp taken at construction. Each handle is kept in a list guarded by the
 * instance lock, and the file's base name is stored in the description under a "prefix-key" entry.
 * cleanup closes and deletes those files, clears both collections, releases any foundation
 * reference through the owning session and removes the sample's temp folder. Static helpers build
 * file, directory and zip names; where no custom key is given they use a per-JVM millisecond
 * timestamp that strictly increases, so names made within one millisecond still differ.
 */
package com.seldania.sanscreen.acquisition.framework.recordings;

import com.google.common.collect.ImmutableList;
import com.seldania.sanscreen.acquisition.framework.common.SortedProperties;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFile;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileExternallyManaged;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileOutputStream;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class RecordingSample implements RecordingInfo {

  private static final Logger logger = Logger.getLogger(BaseDataSource.class);
  /**
   * SimpleDateFormat is not thread-safe; it is only used inside the static synchronized
   * getUniqueTimestamp, so every access is serialized on the class lock.
   */
  private static final DateFormat DATE_FORMAT =
      new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
  /**
   * Shared by all instances and guarded by the class lock; the starting value is so low that the
   * first call always takes the current clock time.
   */
  private static long lastTimestamp = Long.MIN_VALUE;

  public static enum SampleStatus {
    SUCCESS, FAILED, PARTIAL_SUCCESS
  }

  /**
   * Every handle created or added here; cleanup closes and deletes each one, including externally
   * supplied files.
   */
  private final List<DSFile> fileHandles = new ArrayList<DSFile>();
  /**
   * Holds the file descriptions plus the system.sample.* status entries, kept sorted by key.
   */
  private final Properties description = new SortedProperties();
  /**
   * Fixed at construction and part of the sample directory path, so all files of a sample share
   * one directory and the temp folder deletion targets that same directory.
   */
  private final long timestamp;
  private final PackageConfiguration configuration;
  private boolean isRootSample = false;
  private final RecordingSession mySession;
  /**
   * When non-null, cleanup asks the session to dereference it.
   */
  private FoundationReference lastFoundationRecording;
  private RootSnapshot rootSnapShot;
  private final RecordingFileFactory recordingFileFactory;

  RecordingSample(RecordingSession session, PackageConfiguration configuration,
      boolean isRootSample, RecordingFileFactory recordingFileFactory) {
    this.mySession = session;
    this.timestamp = System.currentTimeMillis();
    this.configuration = configuration;
    this.isRootSample = isRootSample;
    this.recordingFileFactory = recordingFileFactory;
  }

  boolean isDummy() {
    return recordingFileFactory.isDummy();
  }

  /**
   * Returns a copy taken under the lock, so callers can iterate while other threads add files.
   */
  @Override
  public synchronized List<DSFile> getFileHandles() {
    return ImmutableList.copyOf(fileHandles);
  }

  @Override
  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public Properties getDescription() {
    // Returns the live object, so any change a caller makes becomes part of this sample's
    // description.
    return description;
  }

  /**
   * For example, file "x.dat", prefix "p" and key "k" store "p-k" = "x.dat"; reusing the same
   * prefix and key overwrites the earlier entry.
   */
  public void addFileDescription(String fileName, String keyPrefix, String key) {
    getDescription().put(getCustomKey(keyPrefix, key), fileName);
  }

  public String getCustomKey(String keyPrefix, String key) {
    return keyPrefix + "-" + key;
  }

  public DSFileOutputStream createRecordingStreamWithDescription(
      PackageConfiguration configuration, String keyPrefix, String key)
      throws IOException {
    return createStreamWithDescription(configuration,
        DataSourceOutputFileType.recording, keyPrefix, key);
  }

  /**
   * The same "prefix-key" string is used both in the file name and as the description key, and
   * only the base name (no directory) is stored as the value.
   */
  public DSFileOutputStream createStreamWithDescription(
      PackageConfiguration configuration, DataSourceOutputFileType type,
      String keyPrefix, String key) throws IOException {
    DSFileOutputStream paramOutputFile = createBinaryOutputFile(configuration,
        type, getCustomKey(keyPrefix, key), "dat");
    addFileDescription(new File(paramOutputFile.getFileName()).getName(),
        keyPrefix, key);
    return paramOutputFile;
  }

  public DSFileWriter createRecordingTextWithDescription(
      PackageConfiguration configuration, String keyPrefix, String key)
      throws IOException {
    return createTextWithDescription(configuration,
        DataSourceOutputFileType.recording, keyPrefix, key);
  }

  public DSFileWriter createTextWithDescription(
      PackageConfiguration configuration, DataSourceOutputFileType type,
      String keyPrefix, String key) throws IOException {
    DSFileWriter paramOutputFile = createTextualOutputFile(configuration, type,
        getCustomKey(keyPrefix, key), "dat");
    addFileDescription(new File(paramOutputFile.getFileName()).getName(),
        keyPrefix, key);
    return paramOutputFile;
  }

  /**
   * Same as the overload above but with a caller-chosen extension instead of "dat".
   */
  public DSFileWriter createTextWithDescription(
      PackageConfiguration configuration, DataSourceOutputFileType type,
      String keyPrefix, String key, String extension) throws IOException {
    DSFileWriter paramOutputFile = createTextualOutputFile(configuration, type,
        getCustomKey(keyPrefix, key), extension);
    addFileDescription(new File(paramOutputFile.getFileName()).getName(),
        keyPrefix, key);
    return paramOutputFile;
  }

  /**
   * File work runs under the lock so no handle is added between close, delete and clear; files are
   * closed before deletion so the streams have released them.
   */
  public void cleanup() {
    // Close and delete recording files without generating a zip file
    synchronized (this) {
      closeFiles();
      deleteFiles();
      fileHandles.clear();
    }
    description.clear();

    // Dereference from our parent recording
    if (lastFoundationRecording != null) {
      mySession.dereference(lastFoundationRecording);
    }

    // Uses the same data source name, package name and timestamp as the directory creation, so it
    // removes exactly this sample's folder.
    deleteDataSourceSampleTempFolder();
  }

  /**
   * Delete the data source sample temp folder
   */
  protected void deleteDataSourceSampleTempFolder() {
    ServiceManager.getInstance().getLogsManager()
        .deleteDataSourceSampleTempFolder(configuration.getDataSourceName(),
            getPackageName(configuration), timestamp);
  }

  /**
   * A failure on one file is only logged at debug level, so the remaining files are still closed;
   * files already gone are skipped, and the rest are limited to read/write for owner and group.
   */
  synchronized void closeFiles() {
    for (DSFile fileToClose : fileHandles) {
      try {
        fileToClose.close();
        File file = new File(fileToClose.getFileName());
        if (!file.exists()) {
          if (logger.isDebugEnabled()) {
            logger
                .debug("RecordingSample - file does not exist : "
                    + fileToClose.getFileName());
          }
          continue;
        }
        FileUtils.restrictFilePermissions(file, "rw-rw----");
      } catch (IOException | IllegalStateException e) {
        if (logger.isDebugEnabled()) {
          logger.debug(
              "RecordingSample - Failed to close file "
                  + fileToClose.getFileName(), e);
        }
      }
    }
  }

  /**
   * The delete result is ignored, so a file that is missing or cannot be deleted causes no error.
   */
  synchronized void deleteFiles() {
    for (DSFile fileToDelete : fileHandles) {
      File file = new File(fileToDelete.getFileName());
      file.delete();
    }
  }

  /**
   * Wraps a path to an existing file; it is then closed and deleted at cleanup like the files this
   * class creates.
   */
  public final synchronized void addRecordingFile(String fileName)
      throws FileNotFoundException {
    fileHandles.add(new DSFileExternallyManaged(fileName));
  }

  /**
   * The lock is reentrant, so the nested synchronized call does not block.
   */
  public final synchronized void addRecordingFileWithDescritpion(
      String fileName, String keyPrefix, String key)
      throws FileNotFoundException {
    addRecordingFile(fileName);
    addFileDescription(new File(fileName).getName(), keyPrefix, key);
  }

  public final synchronized void addRecordingStream(DSFile stream) {
    fileHandles.add(stream);
  }

  /**
   * The path is the sample log directory plus formatFileName; the factory decides whether a real
   * or a dummy stream is returned, and the handle is registered so cleanup closes it.
   */
  public final synchronized DSFileOutputStream createBinaryOutputFile(
      PackageConfiguration configuration, DataSourceOutputFileType type,
      String customKey, String extension) throws IOException {

    File file =
        new File(formatFileName(ServiceManager.getInstance().getLogsManager()
            .getDataSourceSampleLogDirectory(configuration.getDataSourceName(),
                getPackageName(configuration), getTimestamp()), configuration,
            type, customKey, extension));

    DSFileOutputStream dsfos =
        recordingFileFactory.createDSFileOutputStream(file.getAbsolutePath(),
            file);

    fileHandles.add(dsfos);

    return dsfos;
  }

  public final DSFileOutputStream createBinaryRecordingFile(
      PackageConfiguration configuration, String customKey) throws IOException {
    return createBinaryOutputFile(configuration,
        DataSourceOutputFileType.recording, customKey, "dat");
  }

  public final synchronized DSFileWriter createTextualOutputFile(
      PackageConfiguration configuration, DataSourceOutputFileType type,
      String customKey, String extension) throws IOException {
    File file =
        new File(formatFileName(ServiceManager.getInstance().getLogsManager()
            .getDataSourceSampleLogDirectory(configuration.getDataSourceName(),
                getPackageName(configuration), getTimestamp()), configuration,
            type, customKey, extension));
    DSFileWriter dsfos =
        recordingFileFactory.createDSFileWriter(file.getAbsolutePath(), file);

    fileHandles.add(dsfos);

    return dsfos;
  }

  /**
   * For example, package "pkg" becomes "pkg_root" for the root sample and stays "pkg" otherwise.
   */
  private String getPackageName(PackageConfiguration configuration) {
    // for the root sample return package with suffix _root
    return isRootSample ? configuration.getPackageName() + "_root"
        : configuration.getPackageName();
  }

  public final DSFileWriter createTextRecordingFile(
      PackageConfiguration configuration, String customKey) throws IOException {
    return createTextualOutputFile(configuration,
        DataSourceOutputFileType.recording, customKey, "txt");
  }

  /**
   * A null or empty customKey falls back to a unique timestamp; otherwise colons and each run of
   * whitespace become underscores, so "a  b:c" yields "<dir>/<type>_a_b_c.<extension>".
   */
  public static String formatFileName(File dir,
      PackageConfiguration configuration, DataSourceOutputFileType type,
      String customKey, String extension) {
    StringBuilder sb = new StringBuilder(50);
    sb.append(dir).append(File.separator);
    sb.append(type);
    if (customKey == null || customKey.length() == 0) {
      sb.append("_").append(getUniqueTimestamp());
    } else {
      sb.append("_").append(customKey.replaceAll(":", "_").replaceAll("\\s+", "_"));
    }
    sb.append(".").append(extension);
    return sb.toString();
  }

  /**
   * The unique timestamp is always present, so two calls never produce the same name; the custom
   * part is appended without the character replacement formatFileName applies.
   */
  public static String formatDirName(File dir,
      PackageConfiguration configuration, DataSourceOutputFileType type,
      String custom) {
    StringBuilder sb = new StringBuilder(50);
    sb.append(dir).append(File.separator);
    sb.append(type).append("_");
    sb.append(getUniqueTimestamp());
    if (custom != null && custom.length() != 0) {
      sb.append("_").append(custom);
    }
    return sb.toString();
  }

  /**
   * For example, package "pkg", data source "ds" and ID 7 give "pkg_ds_7_<timestamp>.zip".
   */
  public static String formatSampleFileName(PackageConfiguration configuration) {
    return configuration.getPackageName() + "_"
        + configuration.getDataSourceName() + "_"
        + configuration.getDataSourceID() + "_" + getUniqueTimestamp()
        + ".zip";
  }

  /**
   * Two calls both at clock time 1000 give 1000, then 1001; if the clock moves backward, the value
   * still grows by one each call.
   */
  private static synchronized String getUniqueTimestamp() {
    lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
    return DATE_FORMAT.format(new Date(lastTimestamp));
  }

  /**
   * Stores the enum constant's name, such as "PARTIAL_SUCCESS".
   */
  public void setSampleStatus(SampleStatus status) {
    description.setProperty("system.sample.status", status.name());
  }

  /**
   * Both counts are stored as decimal strings, such as "3".
   */
  public void setSamplePartialSuccessInformation(int numberOfOriginators,
      int numberOfExceptions) {
    description.setProperty("system.sample.numberOfOriginators",
        Integer.toString(numberOfOriginators));
    description.setProperty("system.sample.numberOfExceptions",
        Integer.toString(numberOfExceptions));
  }

  /**
   * Returns null when no foundation reference has been set.
   */
  public File getLastFoundationRecording() {
    return lastFoundationRecording != null ? lastFoundationRecording.getFile()
        : null;
  }

  public void setLastFoundationRecording(
      FoundationReference lastFoundationRecording) {
    this.lastFoundationRecording = lastFoundationRecording;
  }

  /**
   * RootSnapshot copies the list and the properties, so later changes to the passed objects do not
   * affect the snapshot.
   */
  public void setRootSnapShotList(List<DSFile> fileHandles,
      Properties description, long timestamp) {
    this.rootSnapShot = new RootSnapshot(fileHandles, description, timestamp);
  }

  public RootSnapshot getRootSnapShot() {
    return rootSnapShot;
  }

}
