/*
 * Models one back-end controller of a cluster as a "Controller" XML node that carries its name,
 * manufacturer, WWNN and a WWPN list. Its identity is the nested Key, which joins the owning
 * cluster's key with the controller ID, so the same ID under two clusters gives two distinct keys.
 * The package-private constructor builds that key from the parent cluster, and marshallAttributes
 * writes the ID and the descriptive fields after the base attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class IbmSvcController extends XMLNode<IbmSvcCluster> {


  private final Key key;
  private final String controllerName;
  private final String controllerManufacturer;
  private final String wwnn;
  /**
   * Not final and not set by the constructor, so it stays null until setWwpns is called;
   * marshallAttributes does not write it.
   */
  private List<String> wwpns;


  IbmSvcController(IbmSvcCluster parentIbmSvcCluster, String controllerID, String controllerName, String controllerManufacturer, String wwnn)
  {
    super(parentIbmSvcCluster, "Controller");
    this.key = new Key(parentIbmSvcCluster.getKey(), controllerID);
    this.controllerName = controllerName;
    this.controllerManufacturer = controllerManufacturer;
    this.wwnn = wwnn;

  }

  public String getWwnn() {
    return wwnn;
  }

  public List<String> getWwpns() {
    return wwpns;
  }

  public void setWwpns(List<String> wwpns) {
    this.wwpns = wwpns;
  }

  public String getControllerName() {
    return controllerName;
  }

  public String getControllerManufacturer() {
    return controllerManufacturer;
  }

  @Override
  public Key getKey()
  {
    return key;
  }


  @Override
  public String toString()
  {
    return getClass().getSimpleName() + " " + key.getKeyValue();
  }


  @Override
  protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
    super.marshallAttributes(writer);
    // The id attribute is read from the key rather than from a field, because the key is the only
    // place the controller ID is stored.
    addAttribute(writer, "id", getKey().getControllerID());
    addAttribute(writer, "controllerName",controllerName);
    addAttribute(writer, "controllerManufacturer", controllerManufacturer);
    addAttribute(writer, "wwnn",wwnn);
  }


  public static final class Key extends KeyBase implements com.seldania.sanscreen.acquisition.schema.Key<Key>
  {
    private final IbmSvcCluster.Key clusterKey;
    private final String controllerID;


    public Key(IbmSvcCluster.Key clusterKey, String controllerID)
    {
      this.clusterKey = clusterKey;
      this.controllerID = controllerID;
    }


    public IbmSvcCluster.Key getIbmSvcClusterKey() {
      return clusterKey;
    }

    public String getControllerID() {
      return controllerID;
    }

    @Override
    public String getKeyValue()
    {
      // For cluster key value "c1" and controller ID "5" this yields "c1.5".
      return clusterKey.getKeyValue() + '.' + controllerID;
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
      if (controllerID != null ? !controllerID.equals(that.controllerID) : that.controllerID != null)
      {
        return false;
      }

      return true;
    }


    @Override
    public final int hashCode()
    {
      int result = clusterKey != null ? clusterKey.hashCode() : 0;
      // With a null cluster key the first term is 0, so a controller ID of "7" hashes to 29*0 + 55
      // = 55.
      result = 29 * result + (controllerID != null ? controllerID.hashCode() : 0);
      return result;
    }


    @Override
    public int compareTo(Key otherKey)
    {
      // Orders by controller ID first, in plain string order, so "10" sorts before "9". The
      // cluster key only breaks ties, and both fields must be non-null here.
      int i = controllerID.compareTo(otherKey.controllerID);
      if (i != 0)
      {
        return i;
      }
      return clusterKey.compareTo(otherKey.clusterKey);
    }
  }
}
