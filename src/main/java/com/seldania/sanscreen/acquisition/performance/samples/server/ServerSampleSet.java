package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.performance.samples.SampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.type.MeasurementType;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.mutable.MutableInt;

/**
 * A {@link SampleSet} set for Servers.
 *
 * @param <SS>
 *          the sample type
 */
public class ServerSampleSet<SS extends ServerSample> extends SampleSet<SS> {

  private static final long serialVersionUID = -6361239592103060821L;

  /**
   * Constant for the sample type specification error message with parameters:<br>
   * 1) sample key<br>
   * 2) device key<br>
   * 3) list measurement types found in the sample but not in the spec
   */
  static final String DOES_NOT_MEET_SPEC_ERROR_MESSAGE =
      "All counters reported for '%s' for device '%s' should be defined in the metadata.  Found additional counters that do not match the metadata: %s";

  private final DeviceKey deviceKey;

  private boolean explicitMapping;

  /**
   * @param key
   *          the unique key
   * @param sampleMetadata
   *          the metadata describing the type of samples in this sample set
   */
  public ServerSampleSet(DeviceKey key, SampleMetadata<SS> sampleMetadata) {
    // super must run first, so the object type check below only happens after the base set is
    // built from the performance key string.
    super(key.getPerformanceKeyString(), sampleMetadata);
    deviceKey = key;
    // Every metadata passed in must have an element with a server object type. Otherwise
    // construction fails with IllegalArgumentException.
    if (sampleMetadata.getElement().getServerObjectType() == null) {
      throw new IllegalArgumentException("Undefined object type for element " + sampleMetadata.getElement().getName());
    }
  }

  /**
   * Adjusts every sample in this set.
   *
   * @see ServerSample#adjust()
   */
  public void adjust() {
    for (SS sample : getSamples()) {
      sample.adjust();
    }
  }

  /**
   * Checks every sample in this set against the metadata and the sample's own integrity criteria, and throws a summary
   * of all violations found.
   *
   * @see ServerSample#checkIntegrity(java.util.List)
   * @throws DataSourceErrorException
   *           if any sample has integrity violations
   */
  public void checkIntegrity() throws DataSourceErrorException {

    // LinkedHashMap keeps messages in first-seen order, which fixes the numbering in the summary.
    // Each value counts how many samples produced that message.
    Map<String, MutableInt> errorMap = new LinkedHashMap<>();
    SampleMetadata<SS> metadata = getSampleMetadata();

    // A single list is reused and cleared before each sample, so messages from one sample never
    // leak into the next.
    List<String> errors = new ArrayList<>();
    for (SS serverSample : getSamples()) {
      // This throws IllegalArgumentException, not DataSourceErrorException, on the first sample
      // with an unknown counter. That aborts the whole check before any summary is built.
      checkCountersReportedMeetSpec(serverSample, metadata);
      errors.clear();
      serverSample.checkIntegrity(errors);
      if (errors.isEmpty()) {
        continue;
      }
      for (String error : errors) {
        MutableInt count = errorMap.get(error);
        if (count == null) {
          count = new MutableInt(0);
          errorMap.put(error, count);
        }
        count.increment();
      }
    }

    if (errorMap.isEmpty()) {
      return;
    }

    StringBuilder logMessage = new StringBuilder();
    logMessage.append(metadata.getDeviceName());
    logMessage.append(" ");
    logMessage.append(getDeviceKeyString());
    logMessage.append(" has ");
    // This is the number of distinct messages, not of failing samples. Example: three samples
    // reporting the same message give 1 here and "(repeated 3 times)" in the summary.
    logMessage.append(errorMap.size());
    logMessage.append(" integrity violation(s) in ");
    logMessage.append(metadata.getElementName());
    logMessage.append(" performance samples.");

    String baseMessage = logMessage.toString();

    int count = 1;
    logMessage.append(" Summary:");
    for (Map.Entry<String, MutableInt> entry : errorMap.entrySet()) {
      String errorMessage = entry.getKey();
      int repeatCount = entry.getValue().getValue();
      logMessage.append("\n\t");
      logMessage.append(count++);
      logMessage.append(": ");
      logMessage.append(errorMessage);
      if (repeatCount > 1) {
        logMessage.append(" (repeated ");
        logMessage.append(repeatCount);
        logMessage.append(" times)");
      }
    }

    // The GUI message leaves out the per-message summary, which only the log message carries.
    String guiMessage = baseMessage + " See log for more details.";

    DataSourceErrorException error =
        new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, guiMessage, logMessage.toString());
    throw error;
  }

  /**
   * This method is called for every server sample from {@link #checkIntegrity()}. It checks that all the counters
   * reported have a matching measurement type defined in the metadata for this sample set.
   *
   * @param serverSample
   *          the sample to check
   * @param metadata
   *          the metadata of this sample set
   */
  private void checkCountersReportedMeetSpec(SS serverSample, SampleMetadata<SS> metadata) {
    // The sample's types are copied so removeAll below does not change the sample or the metadata
    // set.
    Set<MeasurementType> reportedMeasurementTypes = new HashSet<>(serverSample.getTypes());

    Set<MeasurementType> measurementTypesDefinedInSpec = metadata.getMeasurementTypes();

    // Anything left after the removal was reported by the sample but is not defined in the
    // metadata.
    reportedMeasurementTypes.removeAll(measurementTypesDefinedInSpec);
    if (!reportedMeasurementTypes.isEmpty()) {
      throw new IllegalArgumentException(String.format(DOES_NOT_MEET_SPEC_ERROR_MESSAGE,
                                                       serverSample.getKey(),
                                                       getDeviceKeyString(),
                                                       reportedMeasurementTypes.toString()));
    }
  }

  public DeviceKey getDeviceKey() {
    return deviceKey;
  }

  /**
   * create a new sample set, filtered on samples that are assigned a server Id
   *
   * @return a new sample set
   */
  public ServerSampleSet<SS> filterUnmappedSamples() {
    // The new set keeps the same device key and metadata. explicitMapping is not copied, so it
    // starts false.
    ServerSampleSet<SS> result = new ServerSampleSet<>(deviceKey, getSampleMetadata());

    for (SS serverSample : getSamples()) {
      // Samples without a server ID are left out. The same null test is used by getCounts and
      // hasServerId.
      if (serverSample.getServerId() != null) {
        result.addSample(serverSample);
      }
    }

    return result;
  }

  public String getName() {
    return getSampleMetadata().getDeviceName() + " " + getDeviceKeyString();
  }

  public static class SampleCounts {
    public SampleCounts(int totalSamples, int unmappedSamples) {
      this.totalSamples = totalSamples;
      this.unmappedSamples = unmappedSamples;
    }

    public int getTotalSampleCount() {
      return totalSamples;
    }

    public int getUnmappedSampleCount() {
      return unmappedSamples;
    }

    int totalSamples;

    int unmappedSamples;
  }

  public SampleCounts getCounts() {
    int unmappedCount = 0;
    int count = 0;
    // Samples are counted while iterating, since the set's size is not taken from elsewhere.
    for (SS serverSample : getSamples()) {
      count++;
      if (serverSample.getServerId() == null) {
        unmappedCount++;
      }
    }

    return new SampleCounts(count, unmappedCount);
  }

  /**
   * @return whether this sample set is explicitly mapped
   */
  public boolean hasExplicitMapping() {
    return explicitMapping;
  }

  /**
   * @param explicitMapping
   *          whether this sample set is explicitly mapped
   */
  public void setExplicitMapping(boolean explicitMapping) {
    this.explicitMapping = explicitMapping;
  }

}
