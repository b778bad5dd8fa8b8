/*
 * Represents a logical path of a given transport type between a host, a storage and a volume. Like
 * the other logical paths, it is keyed by those three ids alone; the type is plain data and takes
 * no part in the key.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path;

import com.seldania.sanscreen.server.dataobject.historyobject.key.GenericLogicalPathKey;

public class GenericLogicalPath extends LogicalPath
{
   private static final long serialVersionUID = 1L;

   public static enum Type {FC, ISCSI, NAS, UNKNOWN};

   private Type type;

   public GenericLogicalPath(Long id,
                             Long hostId,
                             Long storageId,
                             Long volumeId, Type type,
                             int changeId, long startTime, long endTime, long createTime,
                             boolean isCreate, boolean isTerminate)
   {
      super(id, hostId, storageId, volumeId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
      this.type =type;
   }

   public GenericLogicalPath(Long id, Long hostId, Long storageId, Long volumeId, Type type)
   {
      super(id, hostId, storageId, volumeId);
      this.type = type;
   }

   /**
    * Copies the type and the history fields through the full constructor.
    */
   public GenericLogicalPath(GenericLogicalPath path)
   {
      this(path.getId(), path.getHostId(), path.getStorageId(), path.getVolumeId(), path.getType(),
           path.getChangeId(), path.getStartTime(), path.getEndTime(), path.getCreateTime(),
           path.isCreateRecord(), path.isTerminateRecord());
   }

   @Override
   public GenericLogicalPathKey getKey()
   {
      // Narrows the return type to GenericLogicalPathKey, so callers get the concrete key without
      // a cast.
      return new GenericLogicalPathKey(getHostId(), getStorageId(), getVolumeId());
   }

   public Type getType()
   {
      return type;
   }

   public void setType(Type type)
   {
      this.type = type;
   }
}
