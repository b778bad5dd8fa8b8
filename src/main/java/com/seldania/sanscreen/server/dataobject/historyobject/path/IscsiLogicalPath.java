/*
 * Holds an iSCSI logical path between a host, a storage and a volume, together with its session
 * and connection counts. As with the other logical paths, the key uses only the host, storage and
 * volume ids, so a change in either count keeps the same key. The class does not override equals
 * or hashCode, so comparison is left entirely to its parent.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path;

import com.seldania.sanscreen.server.dataobject.historyobject.key.IscsiLogicalPathKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class IscsiLogicalPath extends LogicalPath
{
   private static final long serialVersionUID = 1L;

   private int numberOfSessions;
   private int numberOfConnections;

   /**
    * Copies the ids, both counts and the history fields through the full constructor.
    */
   public IscsiLogicalPath(IscsiLogicalPath path)
   {
      this(path.getId(), path.getHostId(), path.getStorageId(), path.getVolumeId(), path.getNumberOfSessions(),
           path.getNumberOfConnections(),
           path.getChangeId(), path.getStartTime(), path.getEndTime(), path.getCreateTime(),
           path.isCreateRecord(), path.isTerminateRecord());
   }

   public IscsiLogicalPath(Long id,
                           Long hostId,
                           Long storageId,
                           Long volumeId,
                           int numberOfSessions,
                           int numberOfConnections)
   {
      // No history bookkeeping is passed here, unlike in the constructor below.
      super(id, hostId, storageId, volumeId);

      this.numberOfSessions = numberOfSessions;
      this.numberOfConnections = numberOfConnections;
   }

   public IscsiLogicalPath(Long id,
                           Long hostId,
                           Long storageId,
                           Long volumeId,
                           int numberOfSessions,
                           int numberOfConnections,
                           int changeId, long startTime, long endTime, long createTime,
                           boolean isCreate, boolean isTerminate)
   {
      super(id, hostId, storageId, volumeId, changeId, startTime, endTime, createTime, isCreate, isTerminate);

      this.numberOfSessions = numberOfSessions;
      this.numberOfConnections = numberOfConnections;
   }

   @Override
   public Key getKey()
   {
      // Session and connection counts are excluded, so a change in either count does not yield a
      // new key.
      return new IscsiLogicalPathKey(getHostId(), getStorageId(), getVolumeId());
   }

   public int getNumberOfSessions()
   {
      return numberOfSessions;
   }

   public void setNumberOfSessions(int numberOfSessions)
   {
      this.numberOfSessions = numberOfSessions;
   }

   public int getNumberOfConnections()
   {
      return numberOfConnections;
   }

   public void setNumberOfConnections(int numberOfConnections)
   {
      this.numberOfConnections = numberOfConnections;
   }
}
