/*
 * Models a host defined on a cluster as a "Host" XML node keyed by cluster key and host ID. Its
 * WWPNs and iSCSI nodes are held in two child collections, created once in the constructor with
 * this host as their parent. The attributes carry the ID and name, and the two collections are
 * written as nested WWPNs and IscsiNodes groups. A static registry, filled as the PortState
 * constants are built, turns port state text into PortState values, with UNKNOWN as the fallback.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class IbmSvcHost extends XMLNode<IbmSvcCluster>
{
  private final String hostName;
  private final IbmSvcHostWWPNs ibmSvcHostWWPNs;
  private final IbmSvcHostIscsiNodes ibmSvcHostIscsiNodes;
  private final Key key;


  IbmSvcHost(IbmSvcCluster parentIbmSvcCluster, String hostId, String hostName)
  {
    super(parentIbmSvcCluster, "Host");

    this.hostName = hostName;
    this.ibmSvcHostWWPNs = new IbmSvcHostWWPNs(this);
    this.ibmSvcHostIscsiNodes = new IbmSvcHostIscsiNodes(this);

    key = new Key(parentIbmSvcCluster.getKey(), hostId);
  }


  public String getHostID()
  {
    // The host ID is stored only in the key, so reading it goes through getKey.
    return getKey().getHostID();
  }

  public String getHostName()
  {
    return hostName;
  }

  public IbmSvcHostWWPNs getIbmSvcHostWWPNs()
  {
    return ibmSvcHostWWPNs;
  }

  public IbmSvcHostIscsiNodes getIbmSvcHostIscsiNodes()
  {
    return ibmSvcHostIscsiNodes;
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + " " + key.getKeyValue();
  }


  @Override
  protected void marshallAttributes(Writer writer) throws IOException, SchemaException
  {
    super.marshallAttributes(writer);
    addAttribute(writer, "id", getHostID());
    addAttribute(writer, "name",hostName);
  }


  @Override
  protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException
  {
    // Base children come first, then the WWPNs group, then the IscsiNodes group, each listing the
    // values of its collection.
    super.marshallChildren(writer, tabs);
    addAllChildrenUnderNode(writer, "WWPNs", ibmSvcHostWWPNs.values(), tabs);
    addAllChildrenUnderNode(writer, "IscsiNodes", ibmSvcHostIscsiNodes.values(), tabs);
  }

  @Override
  public Key getKey()
  {
    return key;
  }


  public static final class Key extends KeyBase implements com.seldania.sanscreen.acquisition.schema.Key<Key>
  {
    private final IbmSvcCluster.Key clusterKey;
    private final String hostID;


    public Key(IbmSvcCluster.Key clusterKey, String hostID)
    {
      this.clusterKey = clusterKey;
      this.hostID = hostID;
    }


    public IbmSvcCluster.Key getClusterKey() {
      return clusterKey;
    }


    public String getHostID() {
      return hostID;
    }

    @Override
    public String getKeyValue()
    {
      // For cluster key value "c1" and host ID "0" this yields "c1.0".
      return clusterKey.getKeyValue() + '.' + hostID;
    }


    @Override
    public final boolean equals(Object o)
    {
      if (this == o)
      {
        return true;
      }
      if (o == null || getClass() != o.getClass())
      {
        return false;
      }

      Key that = (Key) o;

      if (clusterKey != null ? !clusterKey.equals(that.clusterKey) : that.clusterKey != null)
      {
        return false;
      }
      if (hostID != null ? !hostID.equals(that.hostID) : that.hostID != null)
      {
        return false;
      }

      return true;
    }


    @Override
    public final int hashCode()
    {
      int result = clusterKey != null ? clusterKey.hashCode() : 0;
      // A null cluster key contributes 0. Because equals compares the same two fields null-safely,
      // equal keys always share a hash.
      result = 29 * result + (hostID != null ? hostID.hashCode() : 0);
      return result;
    }


    @Override
    public int compareTo(Key otherKey)
    {
      // Host ID sorts first, in string order, and the cluster key only breaks ties; both must be
      // non-null.
      int i = hostID.compareTo(otherKey.hostID);
      if (i != 0)
      {
        return i;
      }
      return clusterKey.compareTo(otherKey.clusterKey);
    }
  }

  // Filled by the PortState constructors, keyed by display string.
  private static final Map<String, PortState> validPortStates = new HashMap<>();

  /**
   * Exact, case-sensitive lookup in the registry. Any text not found there, including null and
   * text in different casing, returns UNKNOWN.
   */
  public static PortState getPortStateByDisplayString(String displayString) {
    PortState state = PortState.UNKNOWN;
    if (validPortStates.containsKey(displayString)) {
      state = validPortStates.get(displayString);
    }
    return state;
  }


  public enum PortState
  {
    UNKNOWN("unknown"),
    ACTIVE("active"),
    INACTIVE("inactive"),
    ONLINE("online"),
    OFFLINE("offline");

    private final String displayString;

    PortState(String displayString) {
      this.displayString = displayString;
      // Each constant registers its own display string as it is constructed, giving one registry
      // entry per distinct string; if two constants shared a string, the later constant would win.
      validPortStates.put(displayString, this);
    }

    @Override
    public String toString() {
      return displayString;
    }

  }



}
