/*
 * Holds one virtual machine's NAS storage path as a JPA entity that extends HistoryObject. It
 * links the VM, its host, virtual disk, datastore, storage system, share, internal volume and HV
 * NAS share by id and by name, and adds capacity and dedupe figures. Callers fill it through plain
 * setters and read it through plain getters, with no validation or derived values. Equality and
 * hashing use the superclass state plus the fourteen id and name fields but not the three numeric
 * figures, while toString prints every field.
 */
package com.seldania.sanscreen.server.interfaces.data.validation.hostvirtualization;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;

import javax.persistence.Entity;

/**
 * This class represents the VM NAS Paths for a virtual machine.
 */
@Entity
public class VmNasPath extends HistoryObject implements Serializable {

  /**
   * Fixed serialization version; changing it makes previously serialized instances fail to
   * deserialize against this class.
   */
  private static final long serialVersionUID = 1L;

  /***********************************************************************
   * VM variables.
   **********************************************************************/
  //VM Table id
  private Long vmId;

  //Host Table id
  private Long hostId;

  /***********************************************************************
   * Virtual Disk variables.
   **********************************************************************/
  private Long virtualDiskId;

  /***********************************************************************
   * Data Store variables.
   **********************************************************************/
  private Long dataStoreId;

  /***********************************************************************
   * Storage System variables.
   **********************************************************************/
  private Long storageId;

  /***********************************************************************
   * Storage volume variables.
   **********************************************************************/
  private Long shareId;
  /**
   * Like every id field here, this is a boxed Long, so null means unset, and equals and hashCode
   * treat null as a distinct value.
   */
  private Long internalVolumeId;

  /***********************************************************************
   * HV NAS Share variables.
   **********************************************************************/
  private Long hvNasShareId;

  /***********************************************************************
   * Name and capacity variables.
   **********************************************************************/
  private String hostName;
  /**
   * The name fields count in equality alongside the ids, so two paths with the same ids but a
   * renamed share or volume compare unequal.
   */
  private String virtualDiskName;
  private String dataStoreName;
  private String storageName;
  private String shareName;
  private String internalVolumeName;
  /**
   * The three numeric fields are primitives, so an unset value reads as zero rather than null, and
   * none of them take part in equals or hashCode.
   */
  private long capacityMB;
  private long usedCapacityMB;
  private float dedupeSavings;

  /**
   * The accessors below store and return values as given, with no checks, so null ids and names
   * pass straight through.
   */
  public Long getDataStoreId() {
    return dataStoreId;
  }

  public void setDataStoreId(Long dataStoreId) {
    this.dataStoreId = dataStoreId;
  }

  public Long getHostId() {
    return hostId;
  }

  public void setHostId(Long hostId) {
    this.hostId = hostId;
  }

  public Long getHvNasShareId() {
    return hvNasShareId;
  }

  public void setHvNasShareId(Long hvNasShareId) {
    this.hvNasShareId = hvNasShareId;
  }

  public Long getStorageId() {
    return storageId;
  }

  public void setStorageId(Long storageId) {
    this.storageId = storageId;
  }

  public Long getVirtualDiskId() {
    return virtualDiskId;
  }

  public void setVirtualDiskId(Long virtualDiskId) {
    this.virtualDiskId = virtualDiskId;
  }

  public Long getVmId() {
    return vmId;
  }

  public void setVmId(Long vmId) {
    this.vmId = vmId;
  }

  public Long getShareId() {
    return shareId;
  }

  public void setShareId(Long shareId) {
    this.shareId = shareId;
  }

  public Long getInternalVolumeId() {
    return internalVolumeId;
  }

  public void setInternalVolumeId(Long internalVolumeId) {
    this.internalVolumeId = internalVolumeId;
  }

  public String getDataStoreName() {
    return dataStoreName;
  }

  public void setDataStoreName(String dataStoreName) {
    this.dataStoreName = dataStoreName;
  }

  public String getHostName() {
    return hostName;
  }

  public void setHostName(String hostName) {
    this.hostName = hostName;
  }

  public String getShareName() {
    return shareName;
  }

  public void setShareName(String shareName) {
    this.shareName = shareName;
  }

  public String getInternalVolumeName() {
    return internalVolumeName;
  }

  public void setInternalVolumeName(String internalVolumeName) {
    this.internalVolumeName = internalVolumeName;
  }

  public String getStorageName() {
    return storageName;
  }

  public void setStorageName(String storageName) {
    this.storageName = storageName;
  }

  public String getVirtualDiskName() {
    return virtualDiskName;
  }

  public void setVirtualDiskName(String virtualDiskName) {
    this.virtualDiskName = virtualDiskName;
  }

  public long getCapacityMB() {
    return capacityMB;
  }

  public void setCapacityMB(long capacityMB) {
    this.capacityMB = capacityMB;
  }

  public float getDedupeSavings() {
    return dedupeSavings;
  }

  public void setDedupeSavings(float dedupeSavings) {
    this.dedupeSavings = dedupeSavings;
  }

  public long getUsedCapacityMB() {
    return usedCapacityMB;
  }

  public void setUsedCapacityMB(long usedCapacityMB) {
    this.usedCapacityMB = usedCapacityMB;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means an instance of any subclass never
    // equals a plain VmNasPath, which keeps equality symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // HistoryObject's own equality must hold before any field here is compared, and hashCode
    // mirrors this by seeding from the superclass hash.
    if (!super.equals(o)) {
      return false;
    }

    VmNasPath vmNasPath = (VmNasPath) o;

    // Each check is null-safe: two nulls match, null against a value fails, and two values use
    // Long or String equals, so 7L boxed twice still matches.
    if (dataStoreId != null ? !dataStoreId.equals(vmNasPath.dataStoreId) : vmNasPath.dataStoreId != null) {
      return false;
    }
    if (dataStoreName != null ? !dataStoreName.equals(vmNasPath.dataStoreName) : vmNasPath.dataStoreName != null) {
      return false;
    }
    if (hostId != null ? !hostId.equals(vmNasPath.hostId) : vmNasPath.hostId != null) {
      return false;
    }
    if (hostName != null ? !hostName.equals(vmNasPath.hostName) : vmNasPath.hostName != null) {
      return false;
    }
    if (hvNasShareId != null ? !hvNasShareId.equals(vmNasPath.hvNasShareId) : vmNasPath.hvNasShareId != null) {
      return false;
    }
    if (internalVolumeId != null ? !internalVolumeId.equals(vmNasPath.internalVolumeId)
      : vmNasPath.internalVolumeId != null) {
      return false;
    }
    if (internalVolumeName != null ? !internalVolumeName.equals(vmNasPath.internalVolumeName)
      : vmNasPath.internalVolumeName != null) {
      return false;
    }
    if (shareId != null ? !shareId.equals(vmNasPath.shareId) : vmNasPath.shareId != null) {
      return false;
    }
    if (shareName != null ? !shareName.equals(vmNasPath.shareName) : vmNasPath.shareName != null) {
      return false;
    }
    if (storageId != null ? !storageId.equals(vmNasPath.storageId) : vmNasPath.storageId != null) {
      return false;
    }
    if (storageName != null ? !storageName.equals(vmNasPath.storageName) : vmNasPath.storageName != null) {
      return false;
    }
    if (virtualDiskId != null ? !virtualDiskId.equals(vmNasPath.virtualDiskId) : vmNasPath.virtualDiskId != null) {
      return false;
    }
    if (virtualDiskName != null ? !virtualDiskName.equals(vmNasPath.virtualDiskName)
      : vmNasPath.virtualDiskName != null) {
      return false;
    }
    // This is the fourteenth and last field check; the order only decides which mismatch returns
    // first, not the result.
    if (vmId != null ? !vmId.equals(vmNasPath.vmId) : vmNasPath.vmId != null) {
      return false;
    }

    // Paths differing only in capacityMB, usedCapacityMB or dedupeSavings reach here and count as
    // equal.
    return true;
  }

  @Override
  public int hashCode() {
    // Seeding from the superclass hash keeps equal objects hashing alike, since equals also
    // requires super.equals to hold.
    int result = super.hashCode();
    // Each step multiplies the running value by 31 and adds a field hash, or zero for null, so
    // field order changes the result; with a seed of 1 and vmId 5 this gives 31*1+5 = 36, and a
    // null hostId next gives 31*36 = 1116.
    result = 31 * result + (vmId != null ? vmId.hashCode() : 0);
    result = 31 * result + (hostId != null ? hostId.hashCode() : 0);
    result = 31 * result + (virtualDiskId != null ? virtualDiskId.hashCode() : 0);
    result = 31 * result + (dataStoreId != null ? dataStoreId.hashCode() : 0);
    result = 31 * result + (storageId != null ? storageId.hashCode() : 0);
    result = 31 * result + (shareId != null ? shareId.hashCode() : 0);
    result = 31 * result + (internalVolumeId != null ? internalVolumeId.hashCode() : 0);
    result = 31 * result + (hvNasShareId != null ? hvNasShareId.hashCode() : 0);
    result = 31 * result + (hostName != null ? hostName.hashCode() : 0);
    result = 31 * result + (virtualDiskName != null ? virtualDiskName.hashCode() : 0);
    result = 31 * result + (dataStoreName != null ? dataStoreName.hashCode() : 0);
    result = 31 * result + (storageName != null ? storageName.hashCode() : 0);
    result = 31 * result + (shareName != null ? shareName.hashCode() : 0);
    result = 31 * result + (internalVolumeName != null ? internalVolumeName.hashCode() : 0);
    // Intermediate products overflow and wrap in int arithmetic, which only scrambles the value
    // and does not break the equals contract, because the same fourteen fields feed both methods.
    return result;
  }

  @Override
  public String toString() {
    // Unlike equals, the text covers all seventeen fields, capacity first and usedCapacityMB and
    // dedupeSavings last, so objects that compare equal can still print differently.
    final StringBuilder sb = new StringBuilder("VmNasPath{");
    sb.append("capacityMB=").append(capacityMB);
    sb.append(", vmId=").append(vmId);
    sb.append(", hostId=").append(hostId);
    sb.append(", virtualDiskId=").append(virtualDiskId);
    sb.append(", dataStoreId=").append(dataStoreId);
    sb.append(", storageId=").append(storageId);
    sb.append(", shareId=").append(shareId);
    sb.append(", internalVolumeId=").append(internalVolumeId);
    sb.append(", hvNasShareId=").append(hvNasShareId);
    // String fields are wrapped in single quotes, and a null name appears as the bare word null
    // inside them.
    sb.append(", hostName='").append(hostName).append('\'');
    sb.append(", virtualDiskName='").append(virtualDiskName).append('\'');
    sb.append(", dataStoreName='").append(dataStoreName).append('\'');
    sb.append(", storageName='").append(storageName).append('\'');
    sb.append(", shareName='").append(shareName).append('\'');
    sb.append(", internalVolumeName='").append(internalVolumeName).append('\'');
    sb.append(", usedCapacityMB=").append(usedCapacityMB);
    // The float is appended in Float.toString form, so a zero value prints as 0.0.
    sb.append(", dedupeSavings=").append(dedupeSavings);
    sb.append('}');
    return sb.toString();
  }
}
