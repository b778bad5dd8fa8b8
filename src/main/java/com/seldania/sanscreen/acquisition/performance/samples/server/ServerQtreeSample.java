package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.type.DoubleMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.LongMeasurement;
import com.seldania.sanscreen.acquisition.schema.ExtendedCounter;

import java.util.List;

/**
 * Q-tree sample for a server. adjust does nothing, and checkIntegrity rejects negative or illegal
 * values.
 */
public class ServerQtreeSample extends ServerSample {

  private static final long serialVersionUID = 1L;

  public static final ElementType ELEMENT_TYPE = ElementType.QTREE;

  //
  // Measurement types for ServerQtreeSample
  //

  /**
   * IOPs on the device.
   */
  public static final DoubleMeasurement TOTAL_IOPS = new DoubleMeasurement("iops.total");

  /**
   * Number of files present in the Q-tree.
   */
  public static final LongMeasurement QUOTA_FILE_COUNT = new LongMeasurement("fileCount.total", "fileCount");

  /**
   * The disk capacity that the Q-Tree is consuming, in gibibytes (GiB).
   */
  public static final DoubleMeasurement USED_CAPACITY_GIB = new DoubleMeasurement("capacity.used");

  /**
   * The physical disk capacity that the Q-Tree is consuming.
   */
  @ExtendedCounter
  public static final DoubleMeasurement QUOTA_PHYSICAL_USED_CAPACITY = new DoubleMeasurement("quotaCapacity.physicalUsed",
                                                                                              (Double) null);

  /**
   * The hard limit of disk capacity that the Q-Tree is allowed to consume.
   */
  public static final DoubleMeasurement QUOTA_HARD_CAPACITY_LIMIT = new DoubleMeasurement("capacity.quotaHardLimit");

  /**
   * The soft limit of disk capacity that the Q-Tree is allowed to consume.
   */
  public static final DoubleMeasurement QUOTA_SOFT_CAPACITY_LIMIT = new DoubleMeasurement("capacity.quotaSoftLimit");

  /**
   * @param key
   *          the key for this server sample
   */
  public ServerQtreeSample(String key) {
    super(key);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void adjust() {
    // Nothing to do here
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void checkIntegrity(List<String> errors) {
    // A sample adds one message no matter how many of its values are negative or illegal. The
    // set-level repeat count is therefore the number of failing samples.
    if (hasAnyNegative() || hasAnyIllegal()) {
      errors.add("Q-tree sample has illegal value(s)");
    }
  }

  public Double getTotalIops() {
    return getValue(TOTAL_IOPS);
  }

  public void setTotalIops(Double totalIops) {
    setValue(TOTAL_IOPS, totalIops);
  }

  /**
   * The value is in gibibytes, as USED_CAPACITY_GIB is defined.
   */
  public Double getUsedCapacityGib() {
    return this.getValue(USED_CAPACITY_GIB);
  }

  public void setUsedCapacityGib(Double value) {
    setValue(USED_CAPACITY_GIB, value);
  }

  public Double getQuotaHardCapacityList() {
    return this.getValue(QUOTA_HARD_CAPACITY_LIMIT);
  }

  public void setQuotaHardCapacityLimit(Double value) {
    this.setValue(QUOTA_HARD_CAPACITY_LIMIT, value);
  }

  public Double getQuotaSoftCapacityLimit() {
    return this.getValue(QUOTA_SOFT_CAPACITY_LIMIT);
  }

  public void setQuotaSoftCapacityLimit(Double value) {
    this.setValue(QUOTA_SOFT_CAPACITY_LIMIT, value);
  }

  public Long getFileCount() {
    return this.getValue(QUOTA_FILE_COUNT);
  }

  public void setFileCount(Long value) {
    this.setValue(QUOTA_FILE_COUNT, value);
  }

  /**
   * This reads quotaCapacity.physicalUsed, which is built with a null second argument, unlike the
   * other measurements here.
   */
  public Double getQuotaPhysicalCapacity() {
    return this.getValue(QUOTA_PHYSICAL_USED_CAPACITY);
  }

  public void setQuotaPhysicalCapacity(Double value) {
    this.setValue(QUOTA_PHYSICAL_USED_CAPACITY, value);
  }
}
