/*
 * Holds the attributes of one physical drive in a cluster and writes them as a "Drive" XML
 * element. Only the key is fixed at construction, from the parent cluster's key and the drive ID.
 * Every other field starts null and is filled through setters before marshalling. The node and
 * managed disk the drive belongs to are stored as their keys rather than as objects, and
 * marshallAttributes writes only their IDs. The nested Key gives equality, hashing and ordering by
 * cluster and drive ID.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;

public class IbmSvcDrive extends XMLNode<IbmSvcCluster> {
  private final Key key;
  private String uID;
  private Capacity capacity;
  private String status;
  private String use;
  private String techType;
  private String vendorId;
  private String productId;
  private String fruPartNumber;
  private String fruIdentity;
  private String rpm;
  private String firmwareLevel;
  private String enclosureId;
  private String slotId;
  /**
   * Optional link to a node, held as a key; when it is null no nodeId attribute is written.
   */
  private IbmSvcNode.Key nodeKey;
  /**
   * Optional link to a managed disk, held as a key; when it is null no mDiskId attribute is
   * written.
   */
  private IbmSvcMDisk.Key mDiskKey;
  private Capacity physicalCapacity;



  IbmSvcDrive(IbmSvcCluster parentIbmSvcCluster, String driveId) {
    super(parentIbmSvcCluster, "Drive");
    this.key = new Key(parentIbmSvcCluster.getKey(), driveId);
  }


  @Override
  public Key getKey() {
    return key;
  }

  /**
   * The drive ID lives only in the key, so it is read back from there.
   */
  public String getId() {
    return getKey().getDiskID();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " " + key.getKeyValue();
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getUse() {
    return use;
  }

  public void setUse(String use) {
    this.use = use;
  }

  public String getUID() {
    return uID;
  }

  public void setuID(String uID) {
    this.uID = uID;
  }

  public String getTechType() {
    return techType;
  }

  public void setTechType(String techType) {
    this.techType = techType;
  }

  public Capacity getCapacity() {
    return capacity;
  }

  public void setCapacity(Capacity capacity) {
    this.capacity = capacity;
  }

  public String getVendorId() {
    return vendorId;
  }

  public void setVendorId(String vendorId) {
    this.vendorId = vendorId;
  }

  public String getProductId() {
    return productId;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public String getFruPartNumber() {
    return fruPartNumber;
  }

  public void setFruPartNumber(String fruPartNumber) {
    this.fruPartNumber = fruPartNumber;
  }

  public String getFruIdentity() {
    return fruIdentity;
  }

  public void setFruIdentity(String fruIdentity) {
    this.fruIdentity = fruIdentity;
  }

  public String getRpm() {
    return rpm;
  }

  public void setRpm(String rpm) {
    this.rpm = rpm;
  }

  public String getFirmwareLevel() {
    return firmwareLevel;
  }

  public void setFirmwareLevel(String firmwareLevel) {
    this.firmwareLevel = firmwareLevel;
  }

  public String getEnclosureId() {
    return enclosureId;
  }

  public void setEnclosureId(String enclosureId) {
    this.enclosureId = enclosureId;
  }

  public String getSlotId() {
    return slotId;
  }

  public void setSlotId(String slotId) {
    this.slotId = slotId;
  }

  public IbmSvcNode.Key getNodeKey() {
    return nodeKey;
  }

  public void setNodeKey(IbmSvcNode.Key nodeKey) {
    this.nodeKey = nodeKey;
  }

  public IbmSvcMDisk.Key getMDiskKey() {
    return mDiskKey;
  }

  public void setMDiskKey(IbmSvcMDisk.Key mDiskKey) {
    this.mDiskKey = mDiskKey;
  }

  public Capacity getPhysicalCapacity() {
    return physicalCapacity;
  }

  public void setPhysicalCapacity(Capacity physicalCapacity) {
    this.physicalCapacity = physicalCapacity;
  }


  @Override
  protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
    super.marshallAttributes(writer);
    // Attributes are written in this fixed order after whatever the base class writes. The
    // capacity values are passed as Capacity objects, not as strings.
    addAttribute(writer, "id", getId());
    addAttribute(writer, "UID", uID);
    addAttribute(writer, "capacity", capacity);
    addAttribute(writer, "status", status);
    addAttribute(writer, "use", use);
    addAttribute(writer, "techType", techType);
    addAttribute(writer, "vendorId", vendorId);
    addAttribute(writer, "productId", productId);
    addAttribute(writer, "fruPartNumber", fruPartNumber);
    addAttribute(writer, "fruIdentity", fruIdentity);
    addAttribute(writer, "rpm", rpm);
    addAttribute(writer, "firmwareLevel", firmwareLevel);
    addAttribute(writer, "enclosureId", enclosureId);
    addAttribute(writer, "slotId", slotId);
    // The guards are needed because each ID is read through the key, and a drive with no node or
    // managed disk set would otherwise dereference null.
    if (nodeKey != null) {
      addAttribute(writer, "nodeId", nodeKey.getNodeID());
    }
    if (mDiskKey != null) {
      addAttribute(writer, "mDiskId", mDiskKey.getMDiskID());
    }
    addAttribute(writer, "physicalCapacity", physicalCapacity);
  }


  public static final class Key extends KeyBase implements com.seldania.sanscreen.acquisition.schema.Key<Key> {
    private final IbmSvcCluster.Key clusterKey;
    private final String diskID;


    public Key(IbmSvcCluster.Key clusterKey, String diskID) {
      this.clusterKey = clusterKey;
      this.diskID = diskID;
    }


    @Override
    public String getKeyValue() {
      // For cluster key value "c1" and drive ID "12" this yields "c1.12".
      return clusterKey.getKeyValue() + '.' + diskID;
    }

    public IbmSvcCluster.Key getClusterKey() {
      return clusterKey;
    }


    public String getDiskID() {
      return diskID;
    }


    @Override
    public final boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      Key that = (Key) o;

      // Each field is compared null-safely, so two keys with null cluster keys and equal drive IDs
      // are equal.
      if (clusterKey != null ? !clusterKey.equals(that.clusterKey) : that.clusterKey != null) {
        return false;
      }
      if (diskID != null ? !diskID.equals(that.diskID) : that.diskID != null) {
        return false;
      }

      return true;
    }


    @Override
    public final int hashCode() {
      int result = clusterKey != null ? clusterKey.hashCode() : 0;
      // Uses the same fields as equals with a 29 multiplier, so equal keys always hash alike; a
      // null cluster key contributes 0.
      result = 29 * result + (diskID != null ? diskID.hashCode() : 0);
      return result;
    }


    @Override
    public int compareTo(Key otherKey) {
      // Drive ID is the primary sort field, in string order, so "100" sorts before "20". The
      // cluster key only breaks ties, and neither field may be null here.
      int i = diskID.compareTo(otherKey.diskID);
      if (i != 0) {
        return i;
      }
      return clusterKey.compareTo(otherKey.clusterKey);
    }
  }
}
