package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Collection class for Adaptive optimization configurations.
 *
 */
public class AdaptiveOptimizationConfigurations extends NodeMap<InServ3PARInstance, AdaptiveOptimizationConfiguration.AOConfigurationKey, AdaptiveOptimizationConfiguration> {

  /**
   * Constructor for the Adaptive optimization Configurations.
   *
   * @param parent
   *          Parent node which should always be the InForm 3PAR Instance
   */

  protected AdaptiveOptimizationConfigurations(InServ3PARInstance parent) {
    super(parent);
  }
  /**
   * Finds an Adaptive Optimization Configuration by name.
   *
   * @param name
   *          The configuration name
   * @return The configuration if found by name, otherwise return null
   */
  public AdaptiveOptimizationConfiguration getByName(String name) {
    if (name == null) {
      return null;
    }
    // Linear scan that returns the first exact, case-sensitive name match in iteration order. A
    // null name returns null without scanning.
    for (AdaptiveOptimizationConfiguration adaptiveOptimizationConfiguration : this.values()) {
      if (name.equals(adaptiveOptimizationConfiguration.getName())) {
        return adaptiveOptimizationConfiguration;
      }
    }
    return null;
  }
}
