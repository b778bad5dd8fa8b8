package com.seldania.sanscreen.server.interfaces.data.validation.hostvirtualization;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;
import com.seldania.sanscreen.server.interfaces.data.TechnologyType;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * Stores the path holding the hardware relation for a vm on fc technologies.
 *
 * This holds the mapping between the end-to-end hardware path, i.e., from vm to host to data_store to storage and volume.
 *
 */
@Entity
public class VmFcLogicalPath extends HistoryObject implements Serializable {

   /**
    * This row holds the end-to-end path through nullable Long ids for the vm, host, virtual disk,
    * datastore, storage, volume and hv lun. Capacity, used capacity and dedupe savings are
    * primitives that default to 0.
    */
   private static final long serialVersionUID = 1L;

   /**
    * The id of the VM
    */
   private Long vmId;

   /**
    * The id of the corresponding host
    */
   private Long hostId;

   /**
    * The id of the virtual disk
    */
   private Long virtualDiskId;

   /**
    * The id of the datastore
    */
   private Long dataStoreId;

   /**
    * The id of the parent storage
    */
   private Long storageId;

   /**
    * The id of the internal volume
    */
   private Long volumeId;

   /**
    * The id of the target hv device
    */
   private Long hvLunId;

   /**
    * Name of the host
    */
   private String hostName;

   /**
    * Name of the virtualdisk
    */
   private String virtualDiskName;

   /**
    * Name of the data store
    */
   private String dataStoreName;

   /**
    * The name of the parent storage
    */
   private String storageName;
   
   /**
    * Name of the internalvolume backing the datastore
    */
   private String volumeName;

   /**
    * Size of this virtual disk
    */
   private long capacityMB;

   /**
    * Utilized space in the datastore
    */
   private long usedCapacityMB;

   /**
    * Dedupe savings for this data store
    */
   private float dedupeSavings;

   /**
    * Associated technology type for this data store
    */
   @Column(name = "type", nullable = false)
   @Enumerated(EnumType.STRING)
   private TechnologyType technologyType;

   /**
    * Returns the id of the datastore
    *
    * @return Id of the datastore
    */
   public Long getDataStoreId() {
      return dataStoreId;
   }

   /**
    * Sets the id of the datastore
    */
   public void setDataStoreId(Long dataStoreId) {
      this.dataStoreId = dataStoreId;
   }

   /**
    * Returns the id of the Host
    *
    * @return Id of the Host
    */
   public Long getHostId() {
      return hostId;
   }

   /**
    * Sets the id of the Host
    */
   public void setHostId(Long hostId) {
      this.hostId = hostId;
   }

   /**
    * Returns the id of the HvLun
    *
    * @return Id of the HvLun
    */
   public Long getHvLunId() {
      return hvLunId;
   }

   /**
    * Sets the id of the HvLun
    */
   public void setHvLunId(Long hvLunId) {
      this.hvLunId = hvLunId;
   }

   /**
    * Returns the id of the storage
    *
    * @return Id of the storage
    */
   public Long getStorageId() {
      return storageId;
   }

   /**
    * Sets the id of the storage
    * @param storageId
    */
   public void setStorageId(Long storageId) {
      this.storageId = storageId;
   }

   /**
    * Returns the id of the virtualDisk
    *
    * @return Id of the virtualDisk
    */
   public Long getVirtualDiskId() {
      return virtualDiskId;
   }

   /**
    * Sets the id of the virtualDisk
    * @param virtualDiskId
    */
   public void setVirtualDiskId(Long virtualDiskId) {
      this.virtualDiskId = virtualDiskId;
   }

   /**
    * Returns the vmId
    *
    * @return Id of the vm
    */
   public Long getVmId() {
      return vmId;
   }

   /**
    * Sets the id of the vm
    *
    * @param vmId
    */
   public void setVmId(Long vmId) {
      this.vmId = vmId;
   }

   /**
    * Returns the id of the internal volume
    *
    * @return Id of the internal volume
    */
   public Long getVolumeId() {
      return volumeId;
   }

   /**
    * Sets the id of the internal volume
    *
    * @param volumeId
    */
   public void setVolumeId(Long volumeId) {
      this.volumeId = volumeId;
   }

   /**
    * @return Name of the Datastore
    */
   public String getDataStoreName() {
      return dataStoreName;
   }

   /**
    * @param dataStoreName The dataStoreName to be set
    */
   public void setDataStoreName(String dataStoreName) {
      this.dataStoreName = dataStoreName;
   }

   /**
    * @return Name of the host
    */
   public String getHostName() {
      return hostName;
   }

   /**
    * @param hostName The hostName to be set
    */
   public void setHostName(String hostName) {
      this.hostName = hostName;
   }

   /**
    * @return Name of the Parent Storage
    */
   public String getStorageName() {
      return storageName;
   }

   /**
    * @param storageName The storage name to be set
    */
   public void setStorageName(String storageName) {
      this.storageName = storageName;
   }

   /**
    * @return Name of VM's virtual Disk
    */
   public String getVirtualDiskName() {
      return virtualDiskName;
   }

   /**
    * @param virtualDiskName The virtual disk name to be set
    */
   public void setVirtualDiskName(String virtualDiskName) {
      this.virtualDiskName = virtualDiskName;
   }

   /**
    *
    * @return Name of the internal volume backing the datastore
    */
   public String getVolumeName() {
      return volumeName;
   }

   /**
    *
    * @param volumeName The volume name to be set
    */
   public void setVolumeName(String volumeName) {
      this.volumeName = volumeName;
   }

   /**
    * @return Size of the Datastore
    */
   public long getCapacityMB() {
      return capacityMB;
   }

   /**
    * @param capacityMB The CapacityInMB to be set
    */
   public void setCapacityMB(long capacityMB) {
      this.capacityMB = capacityMB;
   }

   /**
    * @return The dedupe save
    */
   public float getDedupeSavings() {
      return dedupeSavings;
   }

   /**
    * @param dedupeSavings The dedupe savings of this data store
    */
   public void setDedupeSavings(float dedupeSavings) {
      this.dedupeSavings = dedupeSavings;
   }

   /**
    * @return The used capacity of the data store
    */
   public long getUsedCapacityMB() {
      return usedCapacityMB;
   }

   /**
    * @param usedCapacityMB The used capacity of the data store
    */
   public void setUsedCapacityMB(long usedCapacityMB) {
      this.usedCapacityMB = usedCapacityMB;
   }

   /**
    * The technology type is written to the non-null "type" column as the enum constant name. It
    * must be set before the row is stored. Renaming a TechnologyType constant stops existing rows
    * from mapping back to it.
    */
   public TechnologyType getTechnologyType() {
      return technologyType;
   }

   public void setTechnologyType(TechnologyType technologyType) {
      this.technologyType = technologyType;
   }

   /**
    * Two paths are equal when the HistoryObject part is equal and every id, every name and the
    * technology type match, with null matching only null. Capacity, used capacity and dedupe
    * savings are ignored.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      // This check runs before the cast, so the cast cannot fail. The exact class comparison means
      // a subclass instance is never equal to this class.
      if (o == null || getClass() != o.getClass()) return false;
      // This defers to HistoryObject first, so whatever that class compares must match before any
      // field here is looked at.
      if (!super.equals(o)) return false;

      VmFcLogicalPath that = (VmFcLogicalPath) o;

      if (dataStoreId != null ? !dataStoreId.equals(that.dataStoreId) : that.dataStoreId != null) return false;
      if (dataStoreName != null ? !dataStoreName.equals(that.dataStoreName) : that.dataStoreName != null) return false;
      if (hostId != null ? !hostId.equals(that.hostId) : that.hostId != null) return false;
      if (hostName != null ? !hostName.equals(that.hostName) : that.hostName != null) return false;
      if (hvLunId != null ? !hvLunId.equals(that.hvLunId) : that.hvLunId != null) return false;
      if (storageId != null ? !storageId.equals(that.storageId) : that.storageId != null) return false;
      if (storageName != null ? !storageName.equals(that.storageName) : that.storageName != null) return false;
      if (virtualDiskId != null ? !virtualDiskId.equals(that.virtualDiskId) : that.virtualDiskId != null) return false;
      if (virtualDiskName != null ? !virtualDiskName.equals(that.virtualDiskName) : that.virtualDiskName != null)
         return false;
      if (vmId != null ? !vmId.equals(that.vmId) : that.vmId != null) return false;
      if (volumeId != null ? !volumeId.equals(that.volumeId) : that.volumeId != null) return false;
      if (volumeName != null ? !volumeName.equals(that.volumeName) : that.volumeName != null) return false;
      if (technologyType != null ? !technologyType.equals(that.technologyType) : that.technologyType != null)
         return false;

      return true;
   }

   /**
    * The hash is seeded with the superclass hash because equals also consults the superclass;
    * dropping either side would let equal paths hash differently. The fields here must stay in
    * step with equals. Changing one while the object is a hash key loses it.
    */
   @Override
   public int hashCode() {
      // With super.hashCode() = h and every field null, the result is h times 31 to the thirteenth
      // power, wrapping on int overflow. For h = 0 that is 0.
      int result = super.hashCode();
      result = 31 * result + (vmId != null ? vmId.hashCode() : 0);
      result = 31 * result + (hostId != null ? hostId.hashCode() : 0);
      result = 31 * result + (virtualDiskId != null ? virtualDiskId.hashCode() : 0);
      result = 31 * result + (dataStoreId != null ? dataStoreId.hashCode() : 0);
      result = 31 * result + (storageId != null ? storageId.hashCode() : 0);
      result = 31 * result + (volumeId != null ? volumeId.hashCode() : 0);
      result = 31 * result + (hvLunId != null ? hvLunId.hashCode() : 0);
      result = 31 * result + (hostName != null ? hostName.hashCode() : 0);
      result = 31 * result + (virtualDiskName != null ? virtualDiskName.hashCode() : 0);
      result = 31 * result + (dataStoreName != null ? dataStoreName.hashCode() : 0);
      result = 31 * result + (storageName != null ? storageName.hashCode() : 0);
      result = 31 * result + (volumeName != null ? volumeName.hashCode() : 0);
      result = 31 * result + (technologyType != null ? technologyType.hashCode() : 0);
      return result;
   }

   /**
    * This prints capacityMB first and includes the capacity figures that equals ignores, so equal
    * paths can print differently.
    */
   @Override
   public String toString() {
      return "VmFcLogicalPath{" +
            "capacityMB=" + capacityMB +
            ", vmId=" + vmId +
            ", hostId=" + hostId +
            ", virtualDiskId=" + virtualDiskId +
            ", dataStoreId=" + dataStoreId +
            ", storageId=" + storageId +
            ", volumeId=" + volumeId +
            ", hvLunId=" + hvLunId +
            ", hostName='" + hostName + '\'' +
            ", virtualDiskName='" + virtualDiskName + '\'' +
            ", dataStoreName='" + dataStoreName + '\'' +
            ", storageName='" + storageName + '\'' +
            ", volumeName='" + volumeName + '\'' +
            ", technologyType='" + technologyType + '\'' +
            ", usedCapacityMB=" + usedCapacityMB +
            ", dedupeSavings=" + dedupeSavings +
            '}';
   }
}
