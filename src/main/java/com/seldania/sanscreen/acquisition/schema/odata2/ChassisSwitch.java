/*
 * Models a switch held directly under a FabricRoot that adds two optional flags, VSAN and SAN
 * routing, to the attributes written by Switch. Each flag is a nullable Boolean. A flag that was
 * never set is left out of the marshalled output, while its getter reports it as false.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

public class ChassisSwitch extends Switch<FabricRoot> {

  /**
   * Null means never set: the getter reads it as false, and marshallAttributes omits the
   * attribute.
   */
  private Boolean vsanEnabled = null;
  private Boolean sanRoutingEnabled = null;

  ChassisSwitch(FabricRoot parent, String wwn, Switch.Type switchType) throws SchemaException {
    super(parent, "Switch", wwn, switchType);
  }

  @Override
  public final FabricRoot getRoot() {
    return getParent();
  }

  public boolean isVSANEnabled() {
    return vsanEnabled != null && vsanEnabled;
  }

  public void setVSANEnabled(boolean vsanenabled) {
    this.vsanEnabled = vsanenabled;
  }

  public boolean isSANRoutingEnabled() {
    return sanRoutingEnabled != null && sanRoutingEnabled;
  }

  public void setSANRoutingEnabled(boolean sanRoutingEnabled) {
    this.sanRoutingEnabled = sanRoutingEnabled;
  }

  @Override
  protected void marshallAttributes(final Writer writer) throws IOException {
    // The Switch attributes are written first, and the two flags are appended after them.
    super.marshallAttributes(writer);
    // Written only after a setter has run; for example setVSANEnabled(false) gives VSANEnabled
    // with value 0, while an untouched switch has no VSANEnabled attribute at all.
    if (vsanEnabled != null) {
      addAttribute(writer, "VSANEnabled", vsanEnabled ? "1" : "0");
    }
    if (sanRoutingEnabled != null) {
      addAttribute(writer, "SANRouteEnabled", sanRoutingEnabled ? "1" : "0");
    }
  }
}
