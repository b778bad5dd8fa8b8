/*
 * Ties Q-tree samples to the generic server sample set: one shared metadata constant pairs the
 * Q-tree element type with ServerQtreeSample, and each new set is built on it.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

public class ServerQtreeSampleSet extends ServerSampleSet<ServerQtreeSample> {

  private static final long serialVersionUID = 1L;

  /**
   * During checkIntegrity, each sample's reported types are checked against this metadata's
   * measurement types, so an extra counter throws IllegalArgumentException.
   */
  public static final SampleMetadata<ServerQtreeSample> SERVER_Q_TREE_SAMPLE_METADATA = new SampleMetadata<>(ElementType.QTREE,
                                                                                                               ServerQtreeSample.class);

  /**
   * @param key
   *          the unique key
   */
  public ServerQtreeSampleSet(DeviceKey key) {
    super(key, SERVER_Q_TREE_SAMPLE_METADATA);
  }

}
