package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.listener.ServerId;
import com.seldania.sanscreen.acquisition.performance.samples.Sample;

import java.util.List;

/**
 * A {@link Sample} for Servers.
 */
public abstract class ServerSample extends Sample {

  /**
   * Null marks the sample as unmapped. filterUnmappedSamples drops such samples, and getCounts
   * counts them as unmapped.
   */
  private ServerId serverId = null;

  /**
   * @param key
   *          the key for this device
   */
  public ServerSample(String key) {
    super(key);
  }

  /**
   * Adjusts server specific values of this sample. Implementations do whatever adjustment their sample type needs.
   */
  public abstract void adjust();

  /**
   * Checks that the values of this sample meet the class's criteria.
   *
   * @param errors
   *          a list of errors to add to
   */
  public abstract void checkIntegrity(List<String> errors);

  /**
   * @return the server ID
   */
  public ServerId getServerId() {
    return serverId;
  }

  public void setServerId(ServerId serverId) {
    this.serverId = serverId;
  }

  /**
   * @return true if this sample has a serverId
   */
  public boolean hasServerId() {
    // This is the same null test that filterUnmappedSamples and getCounts apply directly.
    return (serverId != null);
  }

}
