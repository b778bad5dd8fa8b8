/*
 * Records whether one supported technology is active, licensed and in use on a Storage, written as
 * a Capability element. Keys are interned: one DeviceCapabilityKey per SupportedTechnology is
 * built when the key class loads. Both the constructor and DeviceCapabilities.get fetch keys from
 * that table, so matching depends on the enum constant alone.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.EnumMap;
import java.util.Objects;

public class DeviceCapability extends XMLNode<Storage> {
  public static final String ODATA_TYPE_NAME = "CapabilityType";

  /**
   * The three flags start as false rather than null, so a fresh capability writes explicit false
   * values; a setter can still store null.
   */
  private Boolean active = Boolean.FALSE;
  private Boolean used = Boolean.FALSE;
  private Boolean licensed = Boolean.FALSE;
  private final DeviceCapabilityKey key;


  DeviceCapability(final Storage parent, final Storage.SupportedTechnology technology) throws SchemaException {
    super(parent, "Capability");

    // Without this check, EnumMap.get returns null for a null technology and the node would be
    // left with no key.
    if( technology == null ) {
      throw new SchemaException("device supported technology must not be null");
    }
    this.key = DeviceCapabilityKey.get(technology);
  }

  @Override
  protected void marshallAttributes(final Writer writer) throws IOException, SchemaException {
    // Attributes are written as Type, Active, Licensed, Used, which is not the field order.
    addAttribute(writer, "Type", getTechnology().toString());
    addAttribute(writer, "Active", active);
    addAttribute(writer, "Licensed", licensed);
    addAttribute(writer, "Used", used);
  }

  @Override
  public final DeviceCapabilityKey getKey() {
    return key;
  }

  public final Storage.SupportedTechnology getTechnology() {
    return key.getTechnology();
  }

  public final Boolean isActive() {
    return active;
  }

  public final void setActive( final Boolean active ) {
    this.active = active;
  }

  public final Boolean isInUse() {
    return used;
  }

  public final void setUsed( final Boolean used ) {
    this.used = used;
  }

  public final Boolean isLicensed() {
    return licensed;
  }

  public final void setLicensed( final Boolean licensed ) {
    this.licensed = licensed;
  }

  @Override
  public String toString() {
    return "key=" + key + ";" + "active=" + active + ";" + "used=" + used + ";" + "licensed=" + licensed + ";";
  }

  public static class DeviceCapabilityKey implements Key<DeviceCapabilityKey> {

    private static final EnumMap<Storage.SupportedTechnology, DeviceCapabilityKey> KEY_MAP = new EnumMap<>( Storage.SupportedTechnology.class );
    private final Storage.SupportedTechnology technology;

    static {
      // Fills the table for every enum constant at class load, so get returns a key for any
      // non-null technology.
      for (Storage.SupportedTechnology technology : Storage.SupportedTechnology.values()) {
        KEY_MAP.put(technology, new DeviceCapabilityKey(technology));
      }
    }

    /**
     * Private, so the only instances are the ones held in KEY_MAP; requireNonNull guards the
     * static fill.
     */
    private DeviceCapabilityKey(final Storage.SupportedTechnology technology) {
      this.technology = Objects.requireNonNull(technology);
    }

    static DeviceCapabilityKey get(final Storage.SupportedTechnology technology) {
      return KEY_MAP.get(technology);
    }

    @Override
    public int compareTo( final DeviceCapabilityKey o ) {
      // Follows the enum's declaration order, which is what Enum.compareTo uses.
      return technology.compareTo( o.technology );
    }

    @Override
    public boolean equals( final Object o ) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      final DeviceCapabilityKey that = (DeviceCapabilityKey) o;

      // Comparing by reference is enough because each enum constant is a single instance.
      return technology == that.technology;

    }

    @Override
    public int hashCode() {
      return technology.hashCode();
    }

    public Storage.SupportedTechnology getTechnology() {
      return technology;
    }

    @Override
    public String toString() {
      return technology.toString();
    }
  }
}
