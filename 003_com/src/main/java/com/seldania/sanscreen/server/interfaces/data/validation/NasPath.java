package com.seldania.sanscreen.server.interfaces.data.validation;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import javax.persistence.Entity;

/**
 * Class for nas path information
 */
@Entity
public class NasPath extends HistoryObject
{
   private static final long serialVersionUID = 1L;
   
   /**
    * Host Id for this path
    */
   private long hostId;
   
   /**
    * Storage Id for this path
    */
   private long storageId;
   
   /**
    * Share Id for this path
    */
   private long shareId;
   
   /**
    * Internal volume Id for this path
    */
   private long internalVolumeId;

   /**
    * Only the share id has a setter here. Host, storage and internal volume ids are primitives
    * with no setter in this class, so they read 0 unless assigned another way.
    */
   public long getShareId()
   {
      return shareId;
   }

   public void setShareId(long NasShareId)
   {
      this.shareId = NasShareId;
   }

   public long getHostId()
   {
      return hostId;
   }

   public long getStorageId()
   {
      return storageId;
   }
   
   public long getInternalVolumeId() {
      return internalVolumeId;
   }
   
}
