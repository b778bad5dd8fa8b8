/*
 * Describes a Fibre Channel logical path from a host to a storage volume. It adds hop, fabric and
 * port counts and two flags to the host, storage and volume ids kept by LogicalPath. Its key is
 * built from those three ids alone, so a path whose counts change keeps the same key and can be
 * matched against its earlier record. Three constructors cover copying, a fresh path without
 * history data, and a path with full change and time bookkeeping.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path;

import com.seldania.sanscreen.server.dataobject.historyobject.key.FcLogicalPathKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class FcLogicalPath extends LogicalPath
{
   private static final long serialVersionUID = 1L;

   /** The minimum numbers of hops between host and storage. */
   private int minHopNumber;
   /** The hops to display. */
   private String  hopsToDisplay;
   /** The number of fabrics. */
   private int numberOfFabrics;
   /** The number of host ports. */
   private int numberOfHostPorts;
   /** The number of storage ports. */
   private int numberOfStoragePorts;

   private boolean spf;

   private boolean backendPath;


   /**
    * Copies all fields, including spf, backendPath and the history flags, by delegating to the
    * full constructor.
    */
   public FcLogicalPath(FcLogicalPath path)
   {
      this(path.getId(), path.getHostId(), path.getStorageId(), path.getVolumeId(), path.getMinHopNumber(),
           path.getHopsToDisplay(),  path.getNumberOfFabrics(), path.getNumberOfHostPorts(), path.getNumberOfStoragePorts(),
           path.isSpf(),
           path.isBackendPath(),
           path.getChangeId(), path.getStartTime(), path.getEndTime(), path.getCreateTime(),
           path.isCreateRecord(), path.isTerminateRecord());
   }

   public FcLogicalPath(Long id,
                        Long hostId,
                        Long storageId,
                        Long volumeId, int minHopNumber,
                        String hopsToDisplay,
                        int numberOfFabrics,
                        int numberOfHostPorts,
                        int numberOfStoragePorts,
                        boolean spf,
                        boolean backendPath)
   {
      // Hands the three path ends to LogicalPath without any history bookkeeping.
      super(id, hostId, storageId, volumeId);

      this.minHopNumber = minHopNumber;
      this.hopsToDisplay = hopsToDisplay;
      this.numberOfFabrics = numberOfFabrics;
      this.numberOfHostPorts = numberOfHostPorts;
      this.numberOfStoragePorts = numberOfStoragePorts;
      this.spf = spf;
      this.backendPath = backendPath;
   }

   public FcLogicalPath(Long id,
                        Long hostId,
                        Long storageId,
                        Long volumeId, int minHopNumber,
                        String hopsToDisplay,
                        int numberOfFabrics,
                        int numberOfHostPorts,
                        int numberOfStoragePorts,
                        boolean spf,
                        boolean backendPath,
                        int changeId, long startTime, long endTime, long createTime,
                        boolean isCreate, boolean isTerminate)
   {
      // Same as the short form, but also passes the change id, times and create and terminate
      // flags to the parent.
      super(id, hostId, storageId, volumeId, changeId, startTime, endTime, createTime, isCreate, isTerminate);

      this.minHopNumber = minHopNumber;
      this.hopsToDisplay = hopsToDisplay;
      this.numberOfFabrics = numberOfFabrics;
      this.numberOfHostPorts = numberOfHostPorts;
      this.numberOfStoragePorts = numberOfStoragePorts;
      this.spf = spf;
      this.backendPath = backendPath;
   }

   @Override
   public Key getKey()
   {
      // Only the host, storage and volume ids form the key. Hop counts, port counts and flags do
      // not, so updated metrics still resolve to the same path.
      return new FcLogicalPathKey(getHostId(), getStorageId(), getVolumeId());
   }

   public int getMinHopNumber()
   {
      return minHopNumber;
   }

   public void setMinHopNumber(int minHopNumber)
   {
      this.minHopNumber = minHopNumber;
   }

   public String getHopsToDisplay()
   {
      return hopsToDisplay;
   }

   public void setHopsToDisplay(String hopsToDisplay)
   {
      this.hopsToDisplay = hopsToDisplay;
   }

   public int getNumberOfFabrics()
   {
      return numberOfFabrics;
   }

   public void setNumberOfFabrics(int numberOfFabrics)
   {
      this.numberOfFabrics = numberOfFabrics;
   }

   public int getNumberOfHostPorts()
   {
      return numberOfHostPorts;
   }

   public int getNumberOfStoragePorts()
   {
      return numberOfStoragePorts;
   }

   public void setNumberOfStoragePorts(int numberOfStoragePorts)
   {
      this.numberOfStoragePorts = numberOfStoragePorts;
   }

   public boolean isSpf() { return spf; }

   /**
    * backendPath has a getter but no setter, so it is fixed once the object is constructed.
    */
   public boolean isBackendPath(){return backendPath;}

   public void setSpf(boolean spf) {this.spf = spf;}

   public void setNumberOfHostPorts(int numberOfHostPorts)
   {
      this.numberOfHostPorts = numberOfHostPorts;
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o) return true;
      // The getClass comparison keeps other LogicalPath types, such as iSCSI paths, from ever
      // equalling an FC path with the same ids.
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      FcLogicalPath that = (FcLogicalPath) o;

      if (minHopNumber != that.minHopNumber) return false;
      if (numberOfFabrics != that.numberOfFabrics) return false;
      if (numberOfHostPorts != that.numberOfHostPorts) return false;
      if (numberOfStoragePorts != that.numberOfStoragePorts) return false;
      if (spf != that.spf) return false;
      // Null-safe comparison: two null display strings count as equal.
      if (hopsToDisplay != null ? !hopsToDisplay.equals(that.hopsToDisplay) : that.hopsToDisplay != null)
         return false;

      return true;
   }

   @Override
   public int hashCode()
   {
      // Starts from the parent's hash and folds in each compared field with the factor 31. spf
      // adds 1 when true and 0 when false. For example, with a parent hash of 0 and every other
      // field zero or null, a true spf gives a hash of 1.
      int result = super.hashCode();
      result = 31 * result + minHopNumber;
      result = 31 * result + (hopsToDisplay != null ? hopsToDisplay.hashCode() : 0);
      result = 31 * result + numberOfFabrics;
      result = 31 * result + numberOfHostPorts;
      result = 31 * result + numberOfStoragePorts;
      result = 31 * result + (spf ? 1 : 0);
      return result;
   }
}
