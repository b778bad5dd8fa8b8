/*
 * Identifies a storage-pool-to-disk link history object by a storage pool id and a disk id. Unlike
 * the checked keys, both ids may be null and can be replaced through setters. equals and hashCode
 * treat null as an ordinary value. Changing an id after the key is stored in a hash-based
 * collection changes its hash code.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StoragePoolToDisk;

import java.io.Serializable;

public class StoragePoolToDiskKey extends Key<StoragePoolToDisk> implements Serializable { // no lint

   private static final long serialVersionUID = 1L; // no lint

   private Long storagePoolId;

   private Long diskId;

   public StoragePoolToDiskKey(Long storagePoolId, Long diskId) {

      super(StoragePoolToDisk.class);

      this.storagePoolId = storagePoolId;

      this.diskId = diskId;
   }

   public Long getStoragePoolId() {
      return storagePoolId;
   }

   public void setStoragePoolId(Long storagePoolId) {
      this.storagePoolId = storagePoolId;
   }

   public Long getDiskId() {
      return diskId;
   }

   public void setDiskId(Long diskId) {
      this.diskId = diskId;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o)
         return true;
      if (o == null || getClass() != o.getClass())
         return false;

      StoragePoolToDiskKey that = (StoragePoolToDiskKey) o;

      // A null field matches only a null field on the other key. A null and a non-null id are
      // unequal in either order.
      if (diskId != null ? !diskId.equals(that.diskId) : that.diskId != null)
         return false;
      if (storagePoolId != null ? !storagePoolId.equals(that.storagePoolId) : that.storagePoolId != null)
         return false;

      return true;
   }

   @Override
   public int hashCode() {
      // A null id contributes 0 to the hash. For example, pool 3 and disk 8 give 31*3 + 8 = 101,
      // and pool 3 with a null disk gives 93.
      int result = storagePoolId != null ? storagePoolId.hashCode() : 0;
      result = 31 * result + (diskId != null ? diskId.hashCode() : 0);
      return result;
   }

   @Override
   public String toString() {
      return "StoragePoolToDiskKey{" + "storagePoolId=" + storagePoolId + ", diskId=" + diskId + '}';
   }
}
