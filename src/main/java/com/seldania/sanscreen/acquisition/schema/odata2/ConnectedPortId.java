/*
 * Identifies a connected port by the pair of switch WWN and port ID rather than by a port WWN. The
 * Key validates both parts during construction, so no ConnectedPortId exists with a rejected WWN
 * or an empty port ID. Marshalling writes NodeWWN and PortId before the PortSpeed supplied by
 * ConnectedPort.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ConnectedPortId extends ConnectedPort {

  private final Key key;

  ConnectedPortId(final Port parent, final String switchWwn, final String portId) throws SchemaException {
    super(parent);
    this.key = new Key(switchWwn, portId);
  }

  public String getSwitchWwn() {
    return key.getSwitchWwn();
  }

  public String getPortId() {
    return key.getPortId();
  }

  @Override
  public Key getKey() {
    return key;
  }

  @Override
  protected void marshallAttributes(final Writer writer) throws IOException, SchemaException {
    addAttribute(writer, "NodeWWN", getSwitchWwn());
    addAttribute(writer, "PortId", getPortId());
    // Called last so that PortSpeed follows the two identity attributes.
    super.marshallAttributes(writer);
  }

  public static class Key extends MultiPartKey<Key> {

    private final String switchWwn;
    private final String portId;

    /**
     * Throws SchemaException when WwnUtil rejects the WWN (both extra flags passed as false) or
     * when portId is null or empty; nothing is stored when it fails.
     */
    public Key(final String switchWwn, final String portId) throws SchemaException {
      if (!WwnUtil.isValidWWN(switchWwn, false, false)) {
        throw new SchemaException("Invalid switch WWN: " + switchWwn);
      }
      if (StringUtils.isEmpty(portId)) {
        throw new SchemaException("Invalid port ID: " + portId);
      }
      this.switchWwn = switchWwn;
      this.portId = portId;
    }

    public String getSwitchWwn() {
      return switchWwn;
    }

    public String getPortId() {
      return portId;
    }

    @Override
    protected List<Comparable> getParts() {
      // Switch WWN comes first and port ID second; this order, with the "-" from getSeparator, is
      // what MultiPartKey receives for this key.
      return Arrays.asList((Comparable) switchWwn, (Comparable) portId);
    }

    @Override
    protected String getSeparator() {
      return "-";
    }
  }
}
