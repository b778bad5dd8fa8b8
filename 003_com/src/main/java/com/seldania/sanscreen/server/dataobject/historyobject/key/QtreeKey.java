/*
 * Identifies a Qtree history object by the id of its storage and an identifier string. Both values
 * are required. Equality and hashing use exactly these two values, so equal keys always produce
 * the same GUID string.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import static com.google.common.base.Preconditions.checkNotNull;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Qtree;

import java.util.Objects;

public class QtreeKey extends Key<Qtree> {

   private static final long serialVersionUID = 1L;
   private final Long storageId;
   private final String identifier;

   /**
    * checkNotNull throws NullPointerException on a null argument, so a key never holds null and
    * equals can dereference both fields without checks.
    */
   public QtreeKey(Long storageId, String identifier) {
      super(Qtree.class);
      this.storageId = checkNotNull(storageId);
      this.identifier = checkNotNull(identifier);
   }

   public Long getStorageId() {
      return storageId;
   }

   public String getIdentifier() {
      return identifier;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o)
         return true;
      if (o == null || getClass() != o.getClass())
         return false;
      QtreeKey key = (QtreeKey) o;
      return storageId.equals(key.storageId) && identifier.equals(key.identifier);
   }

   @Override
   public int hashCode() {
      return Objects.hash(storageId, identifier);
   }

   @Override
   public String toGuid() {
      return toGuid(storageId, identifier);
   }

   /**
    * Static, so a GUID can be built from raw values without creating a key. For example, storage
    * 42 and identifier "q1" give "42:q1". The leading "" forces string concatenation, since Long
    * plus the ':' char would otherwise be numeric addition.
    */
   public static String toGuid(Long storageId, String identifier) {
      checkNotNull(storageId);
      checkNotNull(identifier);
      return "" + storageId + ':' + identifier;
   }
}
