package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * Hierarchical model class for an AdaptiveOptimizationConfiguration Tier within the 3PAR Array model.
 */
public class AdaptiveOptimizationTier extends XMLNode<AdaptiveOptimizationConfiguration> {

  private final AOTierKey key;

  private String cpgName;
  private String warn = null;
  private String limit = null;

  /**
   * Constructor for the entity.
   *
   * @param parent Parent node which should always be the AdaptiveOptimizationConfiguration
   * @param tierLevel   Tier level for the Tier.
   *
   * @throws SchemaException Throws a Schema exception if the tier level is negative
   */
  protected AdaptiveOptimizationTier(AdaptiveOptimizationConfiguration parent, int tierLevel)
                                     throws SchemaException {
    super(parent, "AdaptiveOptimizationTier");

    if (tierLevel < 0) {
      throw new SchemaException(getNodeName() + " Type requires non-negative id");
    }
    // The tier key nests the configuration key, so equal tier levels under different
    // configurations stay distinct.
    this.key = new AOTierKey(parent.getKey(), tierLevel);
  }

  @Override
  public final AOTierKey getKey() {
    return key;
  }

  /**
   * Tier level for the configuration.
   *
   * @return The tier level.
   */
  public int getTierLevel() {
    return getKey().getTierLevel();
  }
  /**
   * @return The 3PAR CPG Name.
   */
  public String getCpgName() {
    return cpgName;
  }

  /**
   * Sets the 3PAR CPG Name.
   *
   * @param cpgName
   */
  public void setCpgName(String cpgName) {
    this.cpgName = cpgName;
  }

  /**
   * @return The AO Warning Value.
   */
  public String getWarn() { return warn; }

  public void setWarn(String warn) {this.warn = warn; }

  /**
   * @return The AO Limit Value.
   */
  public String getLimit() {return limit; }

  public void setLimit(String limit) { this.limit = limit; }

  @Override
  public final String toString() {
    return "Adapaptive Optimization Tier" + getTierLevel();
  }

  @Override
  protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
    // warn and limit are kept as the strings given to their setters and are not parsed.
    addAttribute(writer, "tier", key.getTierLevel());
    addAttribute(writer, "cpg", cpgName);
    addAttribute(writer, "warn", warn);
    addAttribute(writer, "limit", limit);
  }
 // Use a case class key object to represent this object within a set or map
  public static final class AOTierKey implements Key<AOTierKey> {
    private final AdaptiveOptimizationConfiguration.AOConfigurationKey aoConfigurationKey;
    private final int tierLevel;

    /**
     * Constructor for the key.
     *
     * @param aoConfigurationKey
     * @param tierLevel  Tier level which is numeric and scoped to the configuration.
     */
    public AOTierKey(AdaptiveOptimizationConfiguration.AOConfigurationKey aoConfigurationKey,
                     int tierLevel) {
      this.aoConfigurationKey = aoConfigurationKey;
      this.tierLevel = tierLevel;
    }

    @Override
    public final boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      AOTierKey that = (AOTierKey) o;

      if (aoConfigurationKey != null ? !aoConfigurationKey.equals(that.aoConfigurationKey)
          : that.aoConfigurationKey != null) {
        return false;
      }
      if (tierLevel != that.tierLevel) {
        return false;
      }

      return true;
    }

    @Override
    public final int hashCode() {
      // Same scheme as the configuration key. For example, a configuration hash of 32 and tier
      // level 1 gives 29 * 32 + 1 = 929.
      int result = aoConfigurationKey != null ? aoConfigurationKey.hashCode() : 0;
      result = 29 * result + tierLevel;
      return result;
    }

    @Override
    public int compareTo(AOTierKey otherKey) {
      int i;
      // Higher tier levels sort first. For example, levels 0 and 2 give 2 - 0 = 2 when comparing
      // level 0 against level 2.
      if ((i = (otherKey.tierLevel- this.tierLevel)) != 0) {
        return i;
      }
      return this.aoConfigurationKey.compareTo(otherKey.getAoConfigurationKey());
    }

    @Override
    public String toString() {
      return aoConfigurationKey.toString() + ':' + tierLevel;
    }

    public AdaptiveOptimizationConfiguration.AOConfigurationKey getAoConfigurationKey() {
      return aoConfigurationKey;
    }

    public int getTierLevel() {
      return tierLevel;
    }

  }

}
