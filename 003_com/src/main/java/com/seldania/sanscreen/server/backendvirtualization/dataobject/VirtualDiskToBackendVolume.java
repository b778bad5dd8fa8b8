/*
 * Records a link from one virtual disk id to one backend volume id as a history object, identified
 * by a key built from that pair of ids. The first constructor hands the change id, start, end and
 * create times and the create and terminate flags to HistoryObject; the second passes only the id.
 * getKey builds a new VirtualDiskToBackendVolumeKey on each call. equals and hashCode combine the
 * superclass result with both ids.
 */
package com.seldania.sanscreen.server.backendvirtualization.dataobject;

import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class VirtualDiskToBackendVolume extends HistoryObject
{
   private static final long serialVersionUID = 1L;
   protected final Long      virtualDiskId;
   protected final Long      backendVolumeId;

   public VirtualDiskToBackendVolume(final Long id,
                                     final Long virtualDiskId,
                                     final Long backendVolumeId,
                                     final int changeId,
                                     final long startTime,
                                     final long endTime,
                                     final long createTime,
                                     final boolean isCreate,
                                     final boolean isTerminate)
   {
      // The history fields go straight to HistoryObject; this class keeps only the two ids.
      super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);
      this.virtualDiskId = virtualDiskId;
      this.backendVolumeId = backendVolumeId;
   }

   public VirtualDiskToBackendVolume(final Long id,
                                     final Long virtualDiskId,
                                     final Long backendVolumeId)
   {
      super(id);
      this.virtualDiskId = virtualDiskId;
      this.backendVolumeId = backendVolumeId;
   }

   public Long getBackendVolumeId()
   {
      return backendVolumeId;
   }

   public Long getVirtualDiskId()
   {
      return virtualDiskId;
   }

   @Override
   public VirtualDiskToBackendVolumeKey getKey()
   {
      // Two objects with the same ids yield equal keys, because the key's equals compares values
      // rather than identity.
      return new VirtualDiskToBackendVolumeKey(virtualDiskId, backendVolumeId);
   }

   /**
    * Value key over the id pair; both ids must be non-null, because compareTo, equals and hashCode
    * call methods on them directly.
    */
   public static class VirtualDiskToBackendVolumeKey extends Key<VirtualDiskToBackendVolume>
   {
      private static final long serialVersionUID = 1L;
      protected final Long      virtualDiskId;
      protected final Long      backendVolumeId;

      public VirtualDiskToBackendVolumeKey(final Long virtualDiskId, final Long backendVolumeId)
      {
         super(VirtualDiskToBackendVolume.class);
         this.virtualDiskId = virtualDiskId;
         this.backendVolumeId = backendVolumeId;
      }

      /**
       * Orders by virtual disk id first, then by backend volume id; e.g. (1,5) against (1,3) ties
       * on 1 and returns a positive value from comparing 5 with 3.
       */
      public int compareTo(VirtualDiskToBackendVolumeKey other)
      {
         final int cmp = virtualDiskId.compareTo(other.virtualDiskId);
         if (cmp != 0)
         {
            return cmp;
         }
         return backendVolumeId.compareTo(other.backendVolumeId);
      }

      @Override
      public boolean equals(Object o)
      {
         if (this == o)
         {
            return true;
         }
         if ((o == null) || (getClass() != o.getClass()))
         {
            return false;
         }
         final VirtualDiskToBackendVolumeKey that = (VirtualDiskToBackendVolumeKey) o;
         return virtualDiskId.equals(that.virtualDiskId)
                && backendVolumeId.equals(that.backendVolumeId);
      }

      @Override
      public int hashCode()
      {
         // Long.hashCode of a small non-negative value is the value itself, so ids 1 and 2 give
         // 31*1+2 = 33.
         int result = virtualDiskId.hashCode();
         result = 31 * result + backendVolumeId.hashCode();
         return result;
      }

      @Override
      public String toString()
      {
         return "VirtualDiskToBackendVolumeKey{" + "virtualDiskId=" + virtualDiskId
                + ", backendVolumeId=" + backendVolumeId + '}';
      }
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o)
      {
         return true;
      }
      if ((o == null) || (getClass() != o.getClass()))
      {
         return false;
      }
      // The HistoryObject part must also compare equal before the ids are checked.
      if (!super.equals(o))
      {
         return false;
      }
      final VirtualDiskToBackendVolume that = (VirtualDiskToBackendVolume) o;
      return (virtualDiskId.equals(that.virtualDiskId) && backendVolumeId.equals(that.backendVolumeId));
   }

   @Override
   public int hashCode()
   {
      int result = super.hashCode();
      result = 31 * result + virtualDiskId.hashCode();
      result = 31 * result + backendVolumeId.hashCode();
      return result;
   }
}
