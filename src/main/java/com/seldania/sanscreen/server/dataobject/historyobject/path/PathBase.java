package com.seldania.sanscreen.server.dataobject.historyobject.path;

/** This interface defines the key methods available to paths. */
public interface PathBase
{
   /** The id of the path */
   public Long getId();

   /** The id of the device that the logical path starts from. */
   public Long getHostId();

   /** The id of the storage device that the logical path connects to. */
   public Long getStorageId();

   /** The id of the volume that the logical path connects to. */
   public Long getVolumeId();
}
