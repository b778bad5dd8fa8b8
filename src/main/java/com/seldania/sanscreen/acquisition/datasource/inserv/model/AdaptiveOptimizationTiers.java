package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Collection class for Adaptive optimization Tier within AdaptiveOptimizationConfiguration.
 *
 */
public class AdaptiveOptimizationTiers extends NodeMap<AdaptiveOptimizationConfiguration, AdaptiveOptimizationTier.AOTierKey,
 AdaptiveOptimizationTier> {

  /**
   * Constructor for the Adaptive optimization Tiers.
   *
   * @param parent
   *          Parent node which should always be the AdaptiveOptimizationConfiguration
   */

  protected AdaptiveOptimizationTiers(AdaptiveOptimizationConfiguration parent) {
    // Holds the tiers of one configuration, keyed by AOTierKey.
    super(parent);
  }
}
