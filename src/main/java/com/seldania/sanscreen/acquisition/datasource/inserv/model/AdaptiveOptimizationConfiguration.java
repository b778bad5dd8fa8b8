package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;

/**
 * Hierarchical model class for an Adaptive Optimization Configuration within the 3PAR Array model.
 */
public class AdaptiveOptimizationConfiguration extends
    XMLNode<InServ3PARInstance> {

  private final AOConfigurationKey key;

  private String name = null;
  private String mode = null;
  AdaptiveOptimizationTiers aoTiers;

  /**
   * Constructor for the entity.
   *
   * @param parent Parent node which should always be the InForm 3PAR Instance
   * @param id     Identifier scoped to the 3PAR Instance and unique with the parent.
   *
   * @throws SchemaException Throws a Schema exception if the id is negative
   *
   */
  protected AdaptiveOptimizationConfiguration(InServ3PARInstance parent, int id)
                                              throws SchemaException {
    // The node name is set first because the id check below uses it in its error message.
    super(parent, "AdaptiveOptimizationConfiguration");

    if (id < 0) {
      throw new SchemaException(getNodeName() + " Type requires non-negative id");
    }
    // The key is scoped by the parent instance key, so equal ids under different instances stay
    // distinct.
    this.key = new AOConfigurationKey(parent.getKey(), id);
    // The tier map is created with this configuration as its parent and starts empty.
    this.aoTiers = new AdaptiveOptimizationTiers(this);
  }

  @Override
  public final AOConfigurationKey getKey() {
    return key;
  }

  /**
   * Num id for the configuration.
   *
   * @return The configuration id.
   */
  public int getId() {
    return getKey().getId();
  }

  @Override
  public final String toString() {
      return "Adapaptive Optimization Configuration " + getId();
    }

  /**
   * @return The AO configuration name.
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the AO configuration name.
   *
   * @param name
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return The 3PAR AO mode.
   */
  public String getMode() {
    return mode;
  }

  /**
   * Sets the AO mode.
   *
   * @param mode
   */
  public void setMode(String mode) {
    this.mode = mode;
  }

  public AdaptiveOptimizationTiers getAdaptiveOptimizationTiers() {
    return aoTiers;
  }

  /**
   * The tier constructor throws SchemaException for a negative level, and then nothing is added. A
   * tier whose key equals an existing one goes into the same map slot.
   */
  public AdaptiveOptimizationTier createAndAddAOTier(int tierLevel) throws SchemaException {
    final AdaptiveOptimizationTier aoTier = new AdaptiveOptimizationTier(this, tierLevel);
    getAdaptiveOptimizationTiers().add(aoTier);
    return aoTier;
  }

  /**
   * Writes id, name and mode. Name and mode stay null until their setters are called.
   */
  protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
    addAttribute(writer, "id", key.getId());
    addAttribute(writer, "name", name);
    addAttribute(writer, "mode", mode);
  }

  protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
    // Tiers are written as children under a "Tiers" element.
    addAllChildrenUnderNode(writer, "Tiers",aoTiers.values(), tabs);
  }

  public static final class AOConfigurationKey implements Key<AOConfigurationKey> {
    private final InServ3PARInstance.Inspire3PARInstanceKey inSpire3PARInstanceKey;
    private final int id;

    /**
     * Constructor for the key.
     *
     * @param inSpire3PARInstanceKey
     * @param id Id of the configuration which is numeric and scoped to the 3PAR Instance.
     */
    public AOConfigurationKey(InServ3PARInstance.Inspire3PARInstanceKey inSpire3PARInstanceKey, int id) {
      this.inSpire3PARInstanceKey = inSpire3PARInstanceKey;
      this.id = id;
    }

    @Override
    public final boolean equals(Object o) {
      // Equality needs the same instance key, where both null also counts as equal, and the same
      // id.
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      AOConfigurationKey that = (AOConfigurationKey) o;

      if (inSpire3PARInstanceKey != null ? !inSpire3PARInstanceKey.equals(that.inSpire3PARInstanceKey)
          : that.inSpire3PARInstanceKey != null) {
        return false;
      }
      if (id != that.id) {
         return false;
      }

      return true;
    }

    @Override
    public final int hashCode() {
      // Combines the instance hash with the id. For example, an instance hash of 1 and id 3 gives
      // 29 * 1 + 3 = 32. A null instance key contributes 0.
      int result = inSpire3PARInstanceKey != null ? inSpire3PARInstanceKey.hashCode() : 0;
      result = 29 * result + id;
      return result;
    }

    @Override
    public int compareTo(AOConfigurationKey otherKey) {
      int i;
      // Larger ids sort first. For example, ids 2 and 5 give 5 - 2 = 3 when comparing id 2 against
      // id 5. The instance key only breaks ties.
      if ((i = (otherKey.id - this.id)) != 0) {
        return i;
      }
      return this.inSpire3PARInstanceKey.compareTo(otherKey.getInSpire3PARInstanceKey());
    }

    @Override
    public String toString() {
      return inSpire3PARInstanceKey.toString() + ':' + id;
    }

    public InServ3PARInstance.Inspire3PARInstanceKey getInSpire3PARInstanceKey() {
      return inSpire3PARInstanceKey;
    }

    public int getId() {
      return id;
    }

  }

  /**
   * Holds Capacity values for total, raw total, used and raw used space. All four are null until
   * set.
   */
  public static class CPGSpaceCapacities {
    private Capacity total;
    private Capacity rawTotal;
    private Capacity used;
    private Capacity rawUsed;

    public Capacity getTotal() {
      return total;
    }

    public void setTotal(Capacity total) {
      this.total = total;
    }

    public Capacity getRawTotal() {
      return rawTotal;
    }

    public void setRawTotal(Capacity rawTotal) {
      this.rawTotal = rawTotal;
    }

    public Capacity getUsed() {
      return used;
    }

    public void setUsed(Capacity used) {
      this.used = used;
    }

    public Capacity getRawUsed() {
      return rawUsed;
    }

    public void setRawUsed(Capacity rawUsed) {
      this.rawUsed = rawUsed;
    }

  }

}
