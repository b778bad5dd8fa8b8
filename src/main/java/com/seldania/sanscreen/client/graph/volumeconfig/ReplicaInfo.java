/*
 * Immutable value describing one replication pair: a source volume on a source device and a target
 * volume on a target device, plus a flag for whether the pair exists. The capacity getters read
 * straight from the volumes, and equality and hashing cover all five fields, so instances work as
 * keys in hash-based collections.
 */
package com.seldania.sanscreen.client.graph.volumeconfig;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;

import java.io.Serializable;

public class ReplicaInfo implements Serializable
{

	private static final long serialVersionUID = 1L;
	private Device sourceStorage;
   private Volume sourceVolume;

   private Device targetStorage;
   private Volume targetVolume;

   private boolean exist;

   /**
    * Constructor.
    */
   public ReplicaInfo(Device sourceStorage, Volume sourceVolume, Device targetStorage, Volume targetVolume, boolean exist)
   {

      this.sourceStorage = sourceStorage;
      this.sourceVolume = sourceVolume;

      this.targetStorage = targetStorage;
      this.targetVolume = targetVolume;

      this.exist = exist;

   }

   public Device getSourceStorage()
   {
      return sourceStorage;
   }

   public Volume getSourceVolume()
   {
      return sourceVolume;
   }

   /**
    * Requires a non-null source volume; with null this throws NullPointerException, although the
    * constructor accepts null.
    */
   public long getSourceVolumeCapacityMB()
   {
      return sourceVolume.getCapacityMB();
   }

   public Device getTargetStorage()
   {
      return targetStorage;
   }

   public Volume getTargetVolume()
   {
      return targetVolume;
   }

   /**
    * Same precondition as the source capacity: the target volume must be non-null.
    */
   public long getTargetVolumeCapacityMB()
   {
      return targetVolume.getCapacityMB();
   }

   public boolean isExist()
   {
      return exist;
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      ReplicaInfo that = (ReplicaInfo) o;

      // The exist flag takes part in equality, so the same source and target pair with exist true
      // and with exist false are two distinct replicas.
      if (exist != that.exist) return false;
      if (sourceStorage != null ? !sourceStorage.equals(that.sourceStorage) : that.sourceStorage != null) return false;
      if (sourceVolume != null ? !sourceVolume.equals(that.sourceVolume) : that.sourceVolume != null) return false;
      if (targetStorage != null ? !targetStorage.equals(that.targetStorage) : that.targetStorage != null) return false;
      if (targetVolume != null ? !targetVolume.equals(that.targetVolume) : that.targetVolume != null) return false;

      return true;
   }

   @Override
   public int hashCode()
   {
      int result = sourceStorage != null ? sourceStorage.hashCode() : 0;
      result = 31 * result + (sourceVolume != null ? sourceVolume.hashCode() : 0);
      result = 31 * result + (targetStorage != null ? targetStorage.hashCode() : 0);
      result = 31 * result + (targetVolume != null ? targetVolume.hashCode() : 0);
      // Adds 1 for an existing pair and 0 otherwise, matching the flag's role in equals.
      result = 31 * result + (exist ? 1 : 0);
      return result;
   }
}
