package com.seldania.sanscreen.server.dataobject.historyobject.key.application;

import com.soltevo.oci.common.CommonConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

/**
 * Generic application to entity key.
 * <p/>
 * Use this as the primary key base class for generic application to FP entities.
 */
public abstract class ApplicationToObjectKey<T extends HistoryObject> extends Key<T> {
   private static final long serialVersionUID = 1L;
   private Long applicationId = CommonConstant.LONG_NULL_ID;
   private Long sourceObjectId = CommonConstant.LONG_NULL_ID;

   /**
    * Both ids must be non-null, because equals, hashCode and compareTo dereference them directly.
    */
   public ApplicationToObjectKey(Class<T> hoClass, Long sourceObjectId, Long applicationId) {
      super(hoClass);
      this.applicationId = applicationId;
      this.sourceObjectId = sourceObjectId;
   }

   /**
    * Orders by application id, then by source object id. Any key that is not an
    * ApplicationToObjectKey throws ClassCastException.
    */
   public int compareTo(Key o) {
      ApplicationToObjectKey other = (ApplicationToObjectKey) o;
      int cmp = applicationId.compareTo(other.applicationId);
      if (cmp == 0) {
         cmp = sourceObjectId.compareTo(other.sourceObjectId);
      }
      return cmp;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      // Equality depends on the key class and the two ids. An exact class check is used here
      // rather than an instanceof check.
      if (o == null || getClass() != o.getClass()) {
         return false;
      }

      ApplicationToObjectKey applicationToObjectKey = (ApplicationToObjectKey) o;

      if (!applicationId.equals(applicationToObjectKey.applicationId)) {
         return false;
      }
      if (!sourceObjectId.equals(applicationToObjectKey.sourceObjectId)) {
         return false;
      }

      return true;
   }

   @Override
   public int hashCode() {
      // Example: applicationId 1 and sourceObjectId 2 give 29*1 + 2 = 31.
      int result = applicationId.hashCode();
      result = 29 * result + sourceObjectId.hashCode();
      return result;
   }
}
