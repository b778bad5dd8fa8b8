/*
 * Ties server port samples to the generic server sample set: one shared metadata constant pairs
 * the port element type with ServerPortSample, and each new set is built on it for a given device.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

public class ServerPortSampleSet extends ServerSampleSet<ServerPortSample> {

  private static final long serialVersionUID = 1L;

  public static final SampleMetadata<ServerPortSample> SERVER_PORT_SAMPLE_METADATA = new SampleMetadata<>(ElementType.PORT,
                                                                                                           ServerPortSample.class);

  /**
   * @param key
   *          the unique key
   */
  public ServerPortSampleSet(DeviceKey key) {
    // The parent constructor derives the set key from the device key and throws
    // IllegalArgumentException when the port element has no server object type.
    super(key, SERVER_PORT_SAMPLE_METADATA);
  }

}
