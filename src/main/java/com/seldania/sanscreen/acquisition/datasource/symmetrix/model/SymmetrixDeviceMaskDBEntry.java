/*
 * Represents one masking record under a device, namely a director, port, initiator WWN and
 * optional mask group, written as a "DeviceMaskDBEntry" XML node. All of these values live only in
 * the key, and each getter reads from it, so the key fully defines the entry. The key's equals and
 * hashCode cover all five parts, while its ordering sorts by director first and by device last.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class SymmetrixDeviceMaskDBEntry extends XMLNode<SymmetrixDevice> {

  private final SymKey key;

  /**
   * The parent must be non-null because its key is read here to build the entry key.
   */
  SymmetrixDeviceMaskDBEntry (final SymmetrixDevice parent, final SymDirectorKey directorRef, final Integer port, final String initiatorWWN, final String maskGroup) {
    super(parent, "DeviceMaskDBEntry");
    key=new SymKey(parent.getKey(), directorRef, port, initiatorWWN, maskGroup);
  }

  public SymDirectorKey getDirectorRef () {
    return key.getDirectorRef();
  }

  public Integer getPort () {
    return key.getPort();
  }

  public String getInitiatorWWN () {
    return key.getInitiatorWWN();
  }

  public String getMaskGroup () {
    return key.getMaskGroup();
  }

  @Override
  public SymKey getKey () {
    return key;
  }

  @Override
  protected void marshallAttributes (final Writer writer) throws IOException, SchemaException {
    // The director is written by its canonical id, so it must be set when marshalling.
    addAttribute(writer,"directorRef", getDirectorRef().getCanonicalId());
    addAttribute(writer,"port", getPort());
    addAttribute(writer,"initiator", getInitiatorWWN());
    // The maskGroup attribute is omitted when absent, rather than written as empty.
    if (getMaskGroup() != null ) {
      addAttribute(writer,"maskGroup", getMaskGroup());
    }
  }

  public static final class SymKey implements Key<SymKey> {

    private final SymmetrixDevice.SymKey deviceKey;
    private final SymDirectorKey directorRef;
    private final Integer port;
    private final String initiatorWWN;
    private final String maskGroup;

    public SymKey (final SymmetrixDevice.SymKey deviceKey, final SymDirectorKey directorRef, final Integer port, final String initiatorWWN, final String maskGroup) {
      this.deviceKey = deviceKey;
      this.directorRef = directorRef;
      this.port = port;
      this.initiatorWWN = initiatorWWN;
      this.maskGroup = maskGroup;
    }

    public SymmetrixDevice.SymKey getDeviceKey () {
      return deviceKey;
    }

    public SymDirectorKey getDirectorRef () {
      return directorRef;
    }

    public Integer getPort () {
      return port;
    }

    public String getInitiatorWWN () {
      return initiatorWWN;
    }

    public String getMaskGroup () {
      return maskGroup;
    }

    @Override
    public boolean equals (final Object o) {
      if (this == o) return true;
      // An instanceof check behaves like a class check here because SymKey is final.
      if (!(o instanceof SymKey)) return false;

      final SymKey symKey = (SymKey) o;

      // Each part is compared null-safely: two nulls are equal, and null against non-null is
      // unequal.
      if (deviceKey != null ? !deviceKey.equals(symKey.deviceKey) : symKey.deviceKey != null) return false;
      if (directorRef != null ? !directorRef.equals(symKey.directorRef) : symKey.directorRef != null) return false;
      if (initiatorWWN != null ? !initiatorWWN.equals(symKey.initiatorWWN) : symKey.initiatorWWN != null) return false;
      if (maskGroup != null ? !maskGroup.equals(symKey.maskGroup) : symKey.maskGroup != null) return false;
      if (port != null ? !port.equals(symKey.port) : symKey.port != null) return false;

      return true;
    }

    @Override
    public int hashCode () {
      int result = deviceKey != null ? deviceKey.hashCode() : 0;
      result = 31 * result + (directorRef != null ? directorRef.hashCode() : 0);
      result = 31 * result + (port != null ? port.hashCode() : 0);
      result = 31 * result + (initiatorWWN != null ? initiatorWWN.hashCode() : 0);
      result = 31 * result + (maskGroup != null ? maskGroup.hashCode() : 0);
      return result;
    }

    @Override
    public int compareTo (final SymKey o) {
      int i;
      // Orders by director, port, initiator, mask group, then device key; director, port,
      // initiator and device key must be non-null, or a NullPointerException is thrown.
      i = directorRef.compareTo(o.directorRef);
      if (i != 0)
        return i;
      i = port.compareTo(o.port);
      if (i != 0)
        return i;
      i = initiatorWWN.compareTo(o.initiatorWWN);
      if (i != 0)
        return i;
      // A null mask group sorts first: with everything else equal, an entry without a group
      // against one with group "mg" gives -1.
      i = maskGroup != null ? o.maskGroup != null ?
        maskGroup.compareTo(o.maskGroup) :
        1 : o.maskGroup != null ? -1 : 0;
      if (i!=0)
        return i;
      return deviceKey.compareTo(o.deviceKey);
    }

    @Override
    public String toString () {
      // Gives device:director:port:initiator, with ":maskGroup" appended only when a mask group is
      // present.
      String toString = deviceKey.toString()+":"+directorRef+":"+port+":"+initiatorWWN;
      if (maskGroup != null) toString=toString+":"+maskGroup;
      return toString;
    }
  }
}
