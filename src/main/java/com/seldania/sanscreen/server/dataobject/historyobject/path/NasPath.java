/*
 * Records a NAS path from a compute resource through a storage and one of its shares to an
 * internal volume. It extends HistoryObject directly rather than LogicalPath, and it takes no
 * origin id. Its key, the nested NasPathKey, is built from the compute resource, storage and share
 * ids. The internal volume id is left out, so paths that differ only in that volume share one key.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path;

import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class NasPath extends HistoryObject
{
   private static final long serialVersionUID = 1l;

   private Long computeResourceId;
   private Long storageId;
   private Long shareId;
   private Long internalVolumeId;

   public NasPath(Long id,
                  Long computeResourceId,
                  Long storageId,
                  Long shareId,
                  Long internalVolumeId,
                  int changeId, long startTime, long endTime, long createTime,
                  boolean isCreate, boolean isTerminate)
   {
      // Passes the id and the full history bookkeeping to HistoryObject.
      super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);

      this.computeResourceId = computeResourceId;
      this.storageId = storageId;
      this.shareId = shareId;
      this.internalVolumeId = internalVolumeId;
   }

   public NasPath(Long id, Long computeResourceId, Long storageId, Long shareId, Long internalVolumeId)
   {
      // Only the id reaches the parent here.
      super(id);
      this.computeResourceId = computeResourceId;
      this.storageId = storageId;
      this.shareId = shareId;
      this.internalVolumeId = internalVolumeId;
   }

   /**
    * Copies every field, along with the create and terminate flags, through the full constructor.
    */
   public NasPath(NasPath path)
   {
      this(path.getId(), path.getComputeResourceId(), path.getStorageId(), path.getShareId(), path.getInternalVolumeId(),
           path.getChangeId(), path.getStartTime(), path.getEndTime(), path.getCreateTime(),
           path.isCreate(), path.isTerminate());
   }

   @Override
   public NasPathKey getKey()
   {
      return new NasPathKey(computeResourceId, storageId, shareId);
   }

   public Long getStorageId()
   {
      return storageId;
   }

   public Long getShareId()
   {
      return shareId;
   }

   public Long getInternalVolumeId()
   {
      return internalVolumeId;
   }

   public Long getComputeResourceId()
   {
      return computeResourceId;
   }

   /**
    * Holds no internal volume id, which matches what getKey supplies.
    */
   public static class NasPathKey extends Key<NasPath>
   {
      private static final long serialVersionUID = 1L;

      private Long computeResourceId;
      private Long storageId;
      private Long shareId;

      public NasPathKey(Long computeResourceId, Long storageId, Long shareId)
      {
         super(NasPath.class);
         this.computeResourceId = computeResourceId;
         this.storageId = storageId;
         this.shareId = shareId;
      }

      public Long getStorageId()
      {
         return storageId;
      }

      public Long getShareId()
      {
         return shareId;
      }

      @Override
      public boolean equals(Object o)
      {
         if (this == o) return true;
         if (o == null || getClass() != o.getClass()) return false;
         NasPathKey that = (NasPathKey) o;
         // Each id is dereferenced directly, so all three must be non-null for equals and hashCode
         // to work.
         if (!computeResourceId.equals(that.computeResourceId)) return false;
         if (!shareId.equals(that.shareId)) return false;
         if (!storageId.equals(that.storageId)) return false;
         return true;
      }

      @Override
      public int hashCode()
      {
         // Example: ids 1, 2 and 3 give 1, then 31 * 1 + 2 = 33, then 31 * 33 + 3 = 1026.
         int result = computeResourceId.hashCode();
         result = 31 * result + storageId.hashCode();
         result = 31 * result + shareId.hashCode();
         return result;
      }
   }
}
