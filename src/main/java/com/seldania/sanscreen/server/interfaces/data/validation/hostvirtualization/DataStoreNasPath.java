package com.seldania.sanscreen.server.interfaces.data.validation.hostvirtualization;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.io.Serializable;

import javax.persistence.Entity;

/**
 * Stores the hardware level path for a datastore on nas technology
 *
 * This holds the mapping between the data store, the corresponding hv nas path, the internal volume, and the parent storage.
 *
 */
@Entity
public class DataStoreNasPath extends DataObject implements Serializable {

   /**
    * Unlike the fc path, this has no technology type. Ids are nullable Long values. Capacity, used
    * capacity and dedupe savings are primitives that default to 0.
    */
   private static final long serialVersionUID = 1L;

   /**
    * This may be null. Equals and hashCode treat null as a value of its own that matches only
    * null.
    */
   private Long dataStoreId;

   /**
    * This may be null, with the same null handling as the datastore id.
    */
   private Long storageId;

   /**
    * The id of the parent share
    */
   private Long shareId;

   /**
    * The id of the parent internal volume
    */
   private Long internalVolumeId;

   /**
    * The id of the target hv device
    */
   private Long hvNasShareId;

   /**
    * Name of the data store
    */
   private String dataStoreName;

   /**
    * The name of the parent storage
    */
   private String storageName;

   /**
    * The name of the parent share
    */
   private String shareName;

   /**
    * The name of the parent internalvolume
    */
   private String internalVolumeName;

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
    * Returns the id of the HvNasShare
    *
    * @return Id of the HvNasShare
    */
   public Long getHvNasShareId() {
      return hvNasShareId;
   }

   /**
    * Sets the id of the HvNasShare
    */
   public void setHvNasShareId(Long hvNasShareId) {
      this.hvNasShareId = hvNasShareId;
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
    * @param storageId Id of the storage
    */
   public void setStorageId(Long storageId) {
      this.storageId = storageId;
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
    * Gets the name of the parent share
    *
    * @return The name of the parent share
    */
   public String getShareName() {
      return shareName;
   }

   /**
    * Sets the name of the parent share
    *
    * @param shareName The name of the parent share
    */
   public void setShareName(String shareName) {
      this.shareName = shareName;
   }

   /**
    * Gets the name of the parent internal volume
    *
    * @return The name of the parent internal volume
    */
   public String getInternalVolumeName() {
      return internalVolumeName;
   }

   /**
    * Sets the name of the parent internal volume
    *
    * @param internalVolumeName The name of the parent internal volume
    */
   public void setInternalVolumeName(String internalVolumeName) {
      this.internalVolumeName = internalVolumeName;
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
    * Two paths are equal when the datastore, storage, share and internal volume ids and names all
    * match, with null matching only null. The hv nas share id, capacity, used capacity and dedupe
    * savings are ignored. So two paths that differ only in their hv nas share id compare equal.
    * DataObject state is not consulted.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      // The exact class comparison means subclass instances are never equal to this class.
      if (o == null || getClass() != o.getClass()) return false;

      DataStoreNasPath that = (DataStoreNasPath) o;

      if (dataStoreId != null ? !dataStoreId.equals(that.dataStoreId) : that.dataStoreId != null) return false;
      if (dataStoreName != null ? !dataStoreName.equals(that.dataStoreName) : that.dataStoreName != null) return false;
      if (internalVolumeId != null ? !internalVolumeId.equals(that.internalVolumeId) : that.internalVolumeId != null)
         return false;
      if (internalVolumeName != null ? !internalVolumeName.equals(that.internalVolumeName) : that.internalVolumeName != null)
         return false;
      if (shareId != null ? !shareId.equals(that.shareId) : that.shareId != null) return false;
      if (shareName != null ? !shareName.equals(that.shareName) : that.shareName != null) return false;
      if (storageId != null ? !storageId.equals(that.storageId) : that.storageId != null) return false;
      if (storageName != null ? !storageName.equals(that.storageName) : that.storageName != null) return false;

      return true;
   }

   /**
    * This hashes the same eight fields equals compares and leaves out the hv nas share id, as
    * equals does. Adding a field to one method needs the same change in the other. Mutating any of
    * these fields while the object is a hash key loses it.
    */
   @Override
   public int hashCode() {
      // All-null fields give 0. With only internalVolumeName set, the result is that name's String
      // hash, since it is the last field folded in. Earlier fields are multiplied by 31 once per
      // later field, wrapping on int overflow.
      int result = dataStoreId != null ? dataStoreId.hashCode() : 0;
      result = 31 * result + (storageId != null ? storageId.hashCode() : 0);
      result = 31 * result + (shareId != null ? shareId.hashCode() : 0);
      result = 31 * result + (internalVolumeId != null ? internalVolumeId.hashCode() : 0);
      result = 31 * result + (dataStoreName != null ? dataStoreName.hashCode() : 0);
      result = 31 * result + (storageName != null ? storageName.hashCode() : 0);
      result = 31 * result + (shareName != null ? shareName.hashCode() : 0);
      result = 31 * result + (internalVolumeName != null ? internalVolumeName.hashCode() : 0);
      return result;
   }

   /**
    * This includes the hv nas share id and the capacity figures even though equals ignores them,
    * so two equal paths can print differently.
    */
   @Override
   public String toString() {
      return "DataStoreNasPath{" +
            "capacityMB=" + capacityMB +
            ", dataStoreId=" + dataStoreId +
            ", storageId=" + storageId +
            ", shareId=" + shareId +
            ", internalVolumeId=" + internalVolumeId +
            ", hvNasShareId=" + hvNasShareId +
            ", dataStoreName='" + dataStoreName + '\'' +
            ", storageName='" + storageName + '\'' +
            ", shareName='" + shareName + '\'' +
            ", internalVolumeName='" + internalVolumeName + '\'' +
            ", usedCapacityMB=" + usedCapacityMB +
            ", dedupeSavings=" + dedupeSavings +
            '}';
   }
}
