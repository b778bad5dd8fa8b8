/*
 * Records one host's access to one volume on one storage as a history object, and exposes the
 * three ids through PathBase. Subclasses set the kind of path. Equality needs the same concrete
 * class, the same inherited state and all three ids, and any of those ids may be null.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path;

import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;

/**
 * A logical path: the access of a host to a volume of a storage.
 */
public abstract class LogicalPath extends HistoryObject implements PathBase
{
   private static final long serialVersionUID = 1L;

   private Long hostId;
   private Long storageId;
   private Long volumeId;

   protected LogicalPath(Long id, Long hostId, Long storageId, Long volumeId)
   {
      super(id);
      this.hostId = hostId;
      this.storageId = storageId;
      this.volumeId = volumeId;
   }

   protected LogicalPath(Long id, Long hostId, Long storageId, Long volumeId, int changeId, long startTime, long endTime,
         long createTime, boolean isCreate, boolean isTerminate)
   {
      super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);
      this.hostId = hostId;
      this.storageId = storageId;
      this.volumeId = volumeId;
   }

   @Override
   public Long getHostId()
   {
      return hostId;
   }

   @Override
   public Long getStorageId()
   {
      return storageId;
   }

   @Override
   public Long getVolumeId()
   {
      return volumeId;
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o) return true;
      // This uses getClass rather than instanceof, so two different subclasses with the same ids
      // are never equal.
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;
      LogicalPath that = (LogicalPath) o;
      // Each id is compared with Objects.equals, so two null ids in the same position match.
      return java.util.Objects.equals(hostId, that.hostId) && java.util.Objects.equals(storageId, that.storageId)
            && java.util.Objects.equals(volumeId, that.volumeId);
   }

   @Override
   public int hashCode()
   {
      // Objects.hash combines the parent hash with host, storage and volume id in that order and
      // counts a null id as 0.
      return java.util.Objects.hash(super.hashCode(), hostId, storageId, volumeId);
   }
}
