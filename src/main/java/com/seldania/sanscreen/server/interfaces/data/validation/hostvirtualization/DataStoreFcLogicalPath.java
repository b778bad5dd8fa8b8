package com.seldania.sanscreen.server.interfaces.data.validation.hostvirtualization;

import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.TechnologyType;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * Stores the hardware level path for a datastore on fc technology
 *
 * This holds the mapping between the data store, the corresponding hv lun, the internal volume, and the parent storage.
 *
 */
@Entity
public class DataStoreFcLogicalPath extends DataObject implements Serializable {

   /**
    * Ids are nullable Long values. Capacity, used capacity and dedupe savings are primitives that
    * default to 0 and are never null.
    */
   private static final long serialVersionUID = 1L;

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
    * Name of the data store
    */
   private String dataStoreName;

   /**
    * The name of the parent storage
    */
   private String storageName;
   
   /**
    * Name of the internal volume backing the datastore
    */
   private String volumeName;

   /**
    * Size of the datastore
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
    * Returns the id of the internal volume
    *
    * @return Id of the internal volume
    */
   public Long getVolumeId() {
      return volumeId;
   }

   /**
    * Sets the id of the internal volume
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
    * Two paths are equal when their ids, names, technology type and hv lun id all match, with null
    * matching only null. Capacity, used capacity and dedupe savings are ignored. The superclass is
    * not consulted, so state inherited from DataObject plays no part.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      // The exact class comparison means an instance of a subclass is never equal to this class,
      // which keeps equals symmetric.
      if (o == null || getClass() != o.getClass()) return false;

      DataStoreFcLogicalPath that = (DataStoreFcLogicalPath) o;

      if (dataStoreId != null ? !dataStoreId.equals(that.dataStoreId) : that.dataStoreId != null) return false;
      if (dataStoreName != null ? !dataStoreName.equals(that.dataStoreName) : that.dataStoreName != null) return false;
      if (storageId != null ? !storageId.equals(that.storageId) : that.storageId != null) return false;
      if (storageName != null ? !storageName.equals(that.storageName) : that.storageName != null) return false;
      if (volumeId != null ? !volumeId.equals(that.volumeId) : that.volumeId != null) return false;
      if (volumeName != null ? !volumeName.equals(that.volumeName) : that.volumeName != null) return false;
      if (technologyType != null ? !technologyType.equals(that.technologyType) : that.technologyType != null)
         return false;
      if (hvLunId != null ? !hvLunId.equals(that.hvLunId) : that.hvLunId != null) return false;

      return true;
   }

   /**
    * This must hash exactly the fields equals compares, or equal paths could land in different
    * hash buckets. Every field is mutable, so changing one while the object is a hash set member
    * or map key loses it there.
    */
   @Override
   public int hashCode() {
      // Null fields contribute 0, and all-null gives 0. With only hvLunId = 7 set the result is 7.
      // Each earlier field's hash is multiplied by 31 once per later field, wrapping on int
      // overflow.
      int result = dataStoreId != null ? dataStoreId.hashCode() : 0;
      result = 31 * result + (storageId != null ? storageId.hashCode() : 0);
      result = 31 * result + (volumeId != null ? volumeId.hashCode() : 0);
      result = 31 * result + (dataStoreName != null ? dataStoreName.hashCode() : 0);
      result = 31 * result + (storageName != null ? storageName.hashCode() : 0);
      result = 31 * result + (volumeName != null ? volumeName.hashCode() : 0);
      result = 31 * result + (technologyType != null ? technologyType.hashCode() : 0);
      result = 31 * result + (hvLunId != null ? hvLunId.hashCode() : 0);
      return result;
   }

   /**
    * This lists every field, including those equals ignores, so two equal paths can print
    * differently. The names and the technology type are quoted.
    */
   @Override
   public String toString() {
      return "DataStoreFcLogicalPath{" +
            "capacityMB=" + capacityMB +
            ", dataStoreId=" + dataStoreId +
            ", storageId=" + storageId +
            ", volumeId=" + volumeId +
            ", hvLunId=" + hvLunId +
            ", dataStoreName='" + dataStoreName + '\'' +
            ", storageName='" + storageName + '\'' +
            ", volumeName='" + volumeName + '\'' +
            ", technologyType='" + technologyType + '\'' +
            ", usedCapacityMB=" + usedCapacityMB +
            ", dedupeSavings=" + dedupeSavings +
            '}';
   }
}
