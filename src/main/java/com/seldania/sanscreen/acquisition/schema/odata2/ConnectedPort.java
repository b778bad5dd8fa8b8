/*
 * Base for the far-end port recorded under a Port, written as a Port element. When no speed of its
 * own is set, its PortSpeed falls back to the parent port's speed.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public abstract class ConnectedPort extends XMLNode<Port> {
  public static final String ODATA_TYPE_NAME = "ConnectPortType";

  private Integer portSpeed = null;

  protected ConnectedPort(final Port parent) {
    super(parent, "Port");
  }

  public Port getPort()
  {
    return getParent();
  }

  public final Integer getPortSpeed() {
    return portSpeed;
  }

  public final void setPortSpeed(Integer portSpeed) {
    this.portSpeed = portSpeed;
  }

  @Override
  protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
    // An explicitly set speed wins; when it is null, the owning Port's getPortSpeedGbps value is
    // written instead.
    final Integer portSpeed = (this.portSpeed != null ? this.portSpeed : getPort().getPortSpeedGbps());
    addAttribute(writer, "PortSpeed", portSpeed);
  }
}
