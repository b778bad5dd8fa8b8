/*
 * Identifies a StoragePool history object by a storage id and an identifier string. Both fields
 * may be null and are mutable through setters. The null-aware equals and hashCode handle this by
 * treating null as a comparable value. Because equals compares exact classes, a subclass instance
 * is never equal to a StoragePoolKey holding the same values.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StoragePool;

import java.io.Serializable;

public class StoragePoolKey extends Key<StoragePool> implements Serializable { // no lint
   private static final long serialVersionUID = 1L; // no lint

   private Long storageId;
   private String identifier;

   public StoragePoolKey(Long storageId, String identifier) {
      super(StoragePool.class);
      this.storageId = storageId;
      this.identifier = identifier;
   }

   public Long getStorageId() {
      return storageId;
   }

   public void setStorageId(Long storageId) {
      this.storageId = storageId;
   }

   public String getIdentifier() {
      return identifier;
   }

   public void setIdentifier(String identifier) {
      this.identifier = identifier;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) { // no lint
         return true; // no lint
      } // no lint
      if (o == null || getClass() != o.getClass()) { // no lint
         return false; // no lint
      } // no lint

      final StoragePoolKey that = (StoragePoolKey) o; // no lint

      // Compares the storage id first and then the identifier. Any mismatch, including null
      // against non-null, returns false.
      if (storageId != null ? !storageId.equals(that.storageId) : that.storageId != null) { // no lint
         return false; // no lint
      } // no lint
      if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null) { // no lint
         return false; // no lint
      } // no lint

      return true;
   }

   @Override
   public int hashCode() {
      // Null fields contribute 0 to the hash. For example, storage 10 with a null identifier
      // hashes to 31*10 + 0 = 310.
      int result = storageId != null ? storageId.hashCode() : 0;
      result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
      return result;
   }

   @Override
   public String toString() {
      // The identifier is wrapped in single quotes, so an empty identifier stays visible as ''.
      return "StoragePoolKey{" + "storageId=" + storageId + ", identifier='" + identifier + '\''
            + '}';
   }
}
