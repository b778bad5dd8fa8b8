/*
 * Identifies a connected port by its own WWN, wrapped in a SingletonKey, and writes a WWN
 * attribute ahead of the PortSpeed inherited from ConnectedPort.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.SingletonKey;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.StringUtils;

public class ConnectedPortWwn extends ConnectedPort {

  private final Key key;

  ConnectedPortWwn(final Port parent, final String portWwn) throws SchemaException {
    super(parent);
    this.key = new Key(portWwn);
  }

  public String getWWN() {
    return key.getWwn();
  }

  @Override
  public Key getKey() {
    return key;
  }

  @Override
  protected void marshallAttributes(final Writer writer) throws IOException, SchemaException {
    addAttribute(writer, "WWN", getWWN());
    super.marshallAttributes(writer);
  }

  public static class Key extends SingletonKey<String> {
    public Key(final String wwn) throws SchemaException {
      super(wwn);
      // Only null or empty is rejected here, and the WWN format is not passed through WwnUtil as
      // in ConnectedPortId. The check follows super(wwn) because Java requires the super call
      // first.
      if (StringUtils.isEmpty(wwn)) {
        throw new SchemaException("Invalid connected port WWN: " + wwn);
      }
    }

    public String getWwn() {
      return getKey();
    }
  }
}
