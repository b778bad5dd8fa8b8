package com.seldania.sanscreen.acquisition.datasource.cisco.builders;

import com.seldania.sanscreen.acquisition.datasource.cisco.config.CiscoSnmpFoundationConfiguration;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The Class DiscoveryHistory.
 */
public class DiscoveryHistory {
  
  /** The configuration. */
  private final CiscoSnmpFoundationConfiguration configuration;
  
  /** The current. */
  private Set<String> current = new HashSet<String>();
  
  /** The history. */
  private final Set<String> history = new HashSet<String>();
  
  /** The failed. */
  private final Set<String> failed =
          Collections.synchronizedSet(new HashSet<String>());
  
  /**
   * Instantiates a new discovery history.
   *
   * @param configuration the configuration
   */
  public DiscoveryHistory(CiscoSnmpFoundationConfiguration configuration) {
    this.configuration = configuration;
  }

  /**
   * Mark as successfully discovered.
   *
   * @param set the set
   */
  public void markAsSuccessfullyDiscovered(Set<String> set) {
    // Keeps the caller's set itself, not a copy, so update() later clears the caller's set too.
    current = set;
  }

  /**
   * Update.
   */
  public void update() {
    history.addAll(current);
    // Devices listed in the filter are removed from the history on every update, so they never
    // count as known or missing.
    history.removeAll(configuration.getFilter().getDevices());
    failed.clear();
    // missingSwitches() must be called before this, since afterwards every known switch would be
    // reported as missing.
    current.clear();
  }

  /**
   * Gets the num of known switches.
   *
   * @return the num of known switches
   */
  public int getNumOfKnownSwitches() {
    return history.size();
  }

  /**
   * Mark as failed to connect.
   *
   * @param ip the ip
   */
  public void markAsFailedToConnect(String ip) {
    // Only this set is wrapped for synchronized access; the other sets have no locking.
    failed.add(ip);
  }

  /**
   * Checks whether no connection failures were recorded.
   *
   * @return true, if no switch was marked as failed to connect
   */
  public boolean hasNoFailures() {
    return failed.isEmpty();
  }

  /**
   * Missing switches.
   *
   * @return the known switches that are not in the current discovery
   */
  public Set<String> missingSwitches() {
    Set<String> missingSwitches = new HashSet<String>(history);
    missingSwitches.removeAll(current);
    return missingSwitches;
  }
  
}
