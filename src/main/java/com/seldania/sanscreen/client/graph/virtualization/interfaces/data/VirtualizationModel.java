/*
 * Collects storage virtualization paths together with volume access paths, and keeps one shared
 * copy of each storage, volume, internal volume and disk they refer to. Callers add a path by
 * passing its seven parts to addVirtualVolumeInfo, which wraps them in the inner
 * VirtualVolumeModel; that wrapper keeps only the ids and registers each non-null object in the
 * outer caches keyed by id. Every getter on a path then reads back from those caches, so paths
 * sharing a device id all return the same cached object, the one registered last. The path set
 * rejects duplicates by comparing the seven ids, and getAccessedStroageIds derives the distinct
 * frontend and backend storage ids from it.
 */
package com.seldania.sanscreen.client.graph.virtualization.interfaces.data;

import com.seldania.sanscreen.client.graph.replica.interfaces.data.VolumeAccessInfo;
import com.seldania.sanscreen.server.interfaces.data.inventory.Disk;
import com.seldania.sanscreen.server.interfaces.data.inventory.InternalVolume;
import com.seldania.sanscreen.server.interfaces.data.inventory.Storage;
import com.seldania.sanscreen.server.interfaces.data.inventory.Volume;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Contains current storage virtualization information.
 */
public class VirtualizationModel implements Serializable {
   private static final long serialVersionUID = 1L;

   /** virtual volume paths */
   private Collection<VirtualVolumeInfo> virtualVolumeInfos = new HashSet<VirtualVolumeInfo>();

   /** volume access paths */
   private Collection<VolumeAccessInfo> volumeAccessInfos;

   /** cache storages. key=storage id */
   private final Map<Long, Storage> storages = new HashMap<Long, Storage>();

   /** cached volumes. key=volume id */
   private final Map<Long, Volume> volumes = new HashMap<Long, Volume>();

   /** cached internal volumes. key=internal volume id */
   private final Map<Long, InternalVolume> internalVolumes = new HashMap<Long, InternalVolume>();
   
   /** cached disks. key=disk id */
   private final Map<Long, Disk> disks = new HashMap<Long, Disk>();

   /** 
    * Constructor 
    */
   public VirtualizationModel() {
      volumeAccessInfos = new HashSet<VolumeAccessInfo>();
   }
   

   /**
    * @return virtual volume paths
    */
   public Collection<VirtualVolumeInfo> getVirtualVolumeInfos() {
      // Returns the live set, not a copy, so a caller that adds or removes entries changes the
      // model directly and skips the cache registration that addVirtualVolumeInfo performs.
      return virtualVolumeInfos;
   }
   
   /**
    * @return volume access paths
    */
   public Collection<VolumeAccessInfo> getVolumeAccessInfos() {
      return volumeAccessInfos;
   }

   /**
    * @param volumeAccessInfos volume access paths
    */
   public void setVolumeAccessInfos(Collection<VolumeAccessInfo> volumeAccessInfos) {
      // Replaces the collection reference; later calls to addVolumeAccessInfo add into this same
      // object, and passing null makes those calls throw NullPointerException.
      this.volumeAccessInfos = volumeAccessInfos;
   }

   /**
    * Adds new virtual volume path
    * @param frontendStorage
    * @param virtualVolume
    * @param virtualInternalVolume
    * @param virtualDisk
    * @param backendStorage
    * @param backendVolume
    * @param backendInternalVolume
    * @return true if new path, false if same path exists
    */
   public boolean addVirtualVolumeInfo(Storage frontendStorage, Volume virtualVolume, InternalVolume virtualInternalVolume, Disk virtualDisk, Storage backendStorage, Volume backendVolume, InternalVolume backendInternalVolume) {
      // The wrapper's constructor registers each non-null part in the caches before the set
      // decides on duplication, so even a call that returns false refreshes the cached objects for
      // those ids. Example: adding a path whose seven ids match an existing one returns false, yet
      // its Storage object now answers getFrontendStorage on the old path too.
      return virtualVolumeInfos.add(new VirtualVolumeModel(frontendStorage, virtualVolume, virtualInternalVolume, virtualDisk, backendStorage, backendVolume, backendInternalVolume));
   }
   
   /**
    * Adds new volume access path 
    * @param volumeAccessInfo
    * @return true if new path, false if same path exists
    */
   public boolean addVolumeAccessInfo(VolumeAccessInfo volumeAccessInfo) {
      // Whether a duplicate is rejected depends on the current collection's add; with the default
      // HashSet an equal entry already present makes this return false.
      return volumeAccessInfos.add(volumeAccessInfo);
   }

   /**
    * @return all virtualization-related storages
    */
   public Set<Long> getAccessedStroageIds() {
      // Example: paths A to B and C to B give {A, B, C}; a storage used as frontend on one path
      // and backend on another is counted once because the result is a set.
      Set<Long> storageIds = new HashSet<Long>();
      // collect frontend and backend storages
      for (VirtualVolumeInfo virtualVolumeInfo : virtualVolumeInfos) {
         Storage frontStorage = virtualVolumeInfo.getFrontendStorage();
         // Either end of a path may be missing; null storages add nothing, so the result can be
         // empty even when paths exist.
         if (frontStorage != null) {
            storageIds.add(frontStorage.getId());
         }
         Storage backStorage = virtualVolumeInfo.getBackendStorage();
         if (backStorage != null) {
            storageIds.add(backStorage.getId());
         }
      }
      return storageIds;
   }
   
   /**
    * Eliminates duplication caused by multiple storage virtualization working together.
    * To find identical virtualization path, use frontend/backend storage/volume/internal volume/disk.
    */
   private class VirtualVolumeModel implements VirtualVolumeInfo, Serializable {
      private static final long serialVersionUID = 1L;
      
      /** virtual volume path components */
      private final Long frontendStorageId;
      /**
       * Together with frontendStorageId above, these ids are null when their part was passed as
       * null, and they alone define equality and hashing; the objects themselves live only in the
       * outer caches.
       */
      private final Long virtualVolumeId;
      private final Long virtualInternalVolumeId;
      private final Long virtualDiskId;
      private final Long backendStorageId;
      private final Long backendVolumeId;
      private final Long backendInternalVolumeId;
      
      /**
       * Constructor. Registers each device to VirtualizationModel.storages,volumes,internalVolumes,disks.
       */
      public VirtualVolumeModel(Storage frontendStorage, 
            Volume virtualVolume, 
            InternalVolume virtualInternalVolume, 
            Disk virtualDisk, 
            Storage backendStorage, 
            Volume backendVolume, 
            InternalVolume backendInternalVolume) {
         // Ids are captured first so the registration below can key the caches by them; a null
         // part yields a null id instead of a call on null.
         this.frontendStorageId = (frontendStorage!=null)? frontendStorage.getId() : null;
         this.virtualVolumeId = (virtualVolume!=null)? virtualVolume.getId() : null;
         this.virtualInternalVolumeId = (virtualInternalVolume!=null) ? virtualInternalVolume.getId() : null;
         this.virtualDiskId = (virtualDisk!=null) ? virtualDisk.getId() : null;
         this.backendStorageId = (backendStorage!=null)? backendStorage.getId() : null;
         this.backendVolumeId = (backendVolume!=null)? backendVolume.getId() : null;
         this.backendInternalVolumeId = (backendInternalVolume!=null) ? backendInternalVolume.getId() : null;
         
         // Null parts are skipped, so no entry is written for them and the matching getter later
         // looks up a null id.
         if (frontendStorage != null) {
            VirtualizationModel.this.storages.put(this.frontendStorageId, frontendStorage);
         }
         if (virtualVolume != null) {
            VirtualizationModel.this.volumes.put(this.virtualVolumeId, virtualVolume);
         }
         if (virtualInternalVolume != null) {
            VirtualizationModel.this.internalVolumes.put(this.virtualInternalVolumeId, virtualInternalVolume);
         }
         if (virtualDisk != null) {
            VirtualizationModel.this.disks.put(this.virtualDiskId, virtualDisk);
         }
         if (backendStorage != null) {
            VirtualizationModel.this.storages.put(this.backendStorageId, backendStorage);
         }
         if (backendVolume != null) {
            VirtualizationModel.this.volumes.put(this.backendVolumeId, backendVolume);
         }
         if (backendInternalVolume != null) {
            VirtualizationModel.this.internalVolumes.put(this.backendInternalVolumeId, backendInternalVolume);
         }
      }
      
      /*
       * registered devices are retrieved from VirtualizationModel, 
       * to eliminate duplication when the same device is on different virtualization paths.
       */
      @Override
      public Storage getFrontendStorage() {
         // Looks up by the stored id at call time, so the result is the object most recently
         // registered under that id by any path in the same model.
         return VirtualizationModel.this.storages.get(frontendStorageId);
      }
      @Override
      public Volume getVirtualVolume() {
         return VirtualizationModel.this.volumes.get(virtualVolumeId);
      }
      @Override
      public InternalVolume getVirtualInternalVolume() {
         return VirtualizationModel.this.internalVolumes.get(virtualInternalVolumeId);
      }
      @Override
      public Disk getVirtualDisk() {
         return VirtualizationModel.this.disks.get(virtualDiskId);
      }
      @Override
      public Storage getBackendStorage() {
         return VirtualizationModel.this.storages.get(backendStorageId);
      }
      @Override
      public Volume getBackendVolume() {
         return VirtualizationModel.this.volumes.get(backendVolumeId);
      }
      @Override
      public InternalVolume getBackendInternalVolume() {
         return VirtualizationModel.this.internalVolumes.get(backendInternalVolumeId);
      }

      @Override
      public boolean equals(Object obj) {
         if (this == obj) {
            return true;
         }
         // The exact class check keeps a VirtualVolumeModel from equalling any other
         // VirtualVolumeInfo implementation, even one with the same parts.
         if (obj == null || getClass() != obj.getClass()) {
            return false;
         }

         final VirtualVolumeModel other = (VirtualVolumeModel) obj;

         // Each id comparison treats two nulls as equal and null versus non-null as different, so
         // a path without a virtual disk never matches one that has a disk.
         if (frontendStorageId!=null ? !frontendStorageId.equals(other.frontendStorageId) : other.frontendStorageId!=null ) {
            return false;
         }
         if (virtualVolumeId!=null ? !virtualVolumeId.equals(other.virtualVolumeId) : other.virtualVolumeId!=null ) {
            return false;
         }
         if (virtualInternalVolumeId!=null ? !virtualInternalVolumeId.equals(other.virtualInternalVolumeId) : other.virtualInternalVolumeId!=null ) {
            return false;
         }
         if (virtualDiskId!=null ? !virtualDiskId.equals(other.virtualDiskId) : other.virtualDiskId!=null ) {
            return false;
         }
         if (backendStorageId!=null ? !backendStorageId.equals(other.backendStorageId) : other.backendStorageId!=null ) {
            return false;
         }
         if (backendVolumeId!=null ? !backendVolumeId.equals(other.backendVolumeId) : other.backendVolumeId!=null ) {
            return false;
         }
         if (backendInternalVolumeId!=null ? !backendInternalVolumeId.equals(other.backendInternalVolumeId) : other.backendInternalVolumeId!=null ) {
            return false;
         }
         return true;
      }
      
      @Override
      public int hashCode() {
         int result;
         // Combines the ids in the same order as equals with multiplier 31, nulls counting as 0.
         // Example: frontend storage id 1 and all others null gives 31 to the sixth power, which
         // is 887503681.
         result = (frontendStorageId != null ? frontendStorageId.hashCode() : 0);
         result = 31 * result + (virtualVolumeId != null ? virtualVolumeId.hashCode() : 0);
         result = 31 * result + (virtualInternalVolumeId != null ? virtualInternalVolumeId.hashCode() : 0);
         result = 31 * result + (virtualDiskId != null ? virtualDiskId.hashCode() : 0);
         result = 31 * result + (backendStorageId != null ? backendStorageId.hashCode() : 0);
         result = 31 * result + (backendVolumeId != null ? backendVolumeId.hashCode() : 0);
         result = 31 * result + (backendInternalVolumeId != null ? backendInternalVolumeId.hashCode() : 0);
         return result;
      }
   }
}
