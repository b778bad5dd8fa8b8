/*
 * Holds the data for one volume's configuration view: a text description, the access entries and
 * replica pairs to show, the set of selected links between them, and every id those entries touch.
 * Adding an access or replica records it and folds the ids of its endpoints into ids, while the
 * addSelected variants turn an access into a host-to-volume link and a replica into a
 * source-to-target volume link. Links are stored without direction, so isSelectedLink answers the
 * same for either argument order.
 */
package com.seldania.sanscreen.client.graph.volumeconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class VolumeConfigModel implements Serializable {
   private static final long serialVersionUID = 1L;

   private String volumeInfo;   
   /**
    * ArrayList, so the same entry can be added twice and order matters for equals.
    */
   private Collection<AccessInfo> accesses = new ArrayList<AccessInfo>();
   private Collection<ReplicaInfo> replicas = new ArrayList<ReplicaInfo>();
   private Set<Link> selectedLinks = new HashSet<Link>();
   /**
    * Union of host, storage and volume ids from all added accesses and replicas; nothing in this
    * class removes from it.
    */
   private Set<Long> ids = new HashSet<Long>();

   public boolean isEmpty() {
      // Looks only at accesses and replicas; a model with a description or selected links but no
      // entries still counts as empty.
      return replicas.isEmpty() && accesses.isEmpty();
   }
   
   public void addAccess(AccessInfo access) {
      // Requires non-null host, storage and volume on the access, since each id is read to fill
      // ids.
      accesses.add(access);
      ids.add(access.getHost().getId());
      ids.add(access.getStorage().getId());
      ids.add(access.getVolume().getId());
   }
   
   public void addReplica(ReplicaInfo replica) {
      replicas.add(replica);
      // Requires all four endpoints of the replica to be non-null for the same reason.
      ids.add(replica.getSourceStorage().getId());
      ids.add(replica.getSourceVolume().getId());
      ids.add(replica.getTargetStorage().getId());
      ids.add(replica.getTargetVolume().getId());
   }
   
   public Collection<AccessInfo> getAccesses() {
      return accesses;
   }
   
   public Collection<ReplicaInfo> getReplicas() {
      return replicas;
   }

   public String getVolumeInfo() {
      return volumeInfo;
   }

   public void setVolumeInfo(String volumeInfo) {
      this.volumeInfo = volumeInfo;
   }
   
   
   /**
    * Both ids must be non-null, because Link compares them by unboxing and would throw
    * NullPointerException.
    */
   public void addSelected(Long sourceId, Long targetId) {
      selectedLinks.add(new Link(sourceId, targetId));
   }
   
   public void addSelected(ReplicaInfo replicaInfo) {
      if (replicaInfo != null) {
         // A replica link joins the two volumes and leaves out the storages.
         addSelected(replicaInfo.getSourceVolume().getId(), replicaInfo.getTargetVolume().getId());
      }
   }

   public void addSelected(AccessInfo accessInfo) {
      if (accessInfo != null) {
         addSelected(accessInfo.getHost().getId(), accessInfo.getVolume().getId());
      }
   }
   
   public void removeSelected(AccessInfo accessInfo) {
      if (accessInfo != null) {
         // Builds the same normalized host-to-volume link that addSelected(AccessInfo) stores, so
         // it removes that selection whichever way round its ids were added.
         selectedLinks.remove(new Link(accessInfo.getHost().getId(), accessInfo.getVolume().getId()));
      }
   }

   public void addSelectedReplicaInfo(Collection<ReplicaInfo> replicaInfos) {
      // Each element goes through the null check of addSelected(ReplicaInfo), so null elements are
      // skipped; a null collection itself throws.
      for (ReplicaInfo replicaInfo : replicaInfos) {
         addSelected(replicaInfo);
      }
   }
   
   public void addSelectedAccessInfo(Collection<AccessInfo> accessInfos) {
      for (AccessInfo accessInfo : accessInfos) {
         addSelected(accessInfo);
      }
   }
   
   public Set<Long> getIds() {
      return ids;
   }
   
   public boolean isSelectedLink(Long sourceId, Long targetId) {
      return selectedLinks.contains(new Link(sourceId, targetId));
   }
   
   /**
    * Undirected link between two ids; the smaller id is always stored as the source.
    */
   public static class Link implements Serializable {
      private static final long serialVersionUID = 1L;
      Long sourceId;
      Long targetId;
      
      /**
       * Example: Link(7, 3) is stored as source 3, target 7, so it equals Link(3, 7) and
       * isSelectedLink(7, 3) finds a selection added as (3, 7). Equal ids stay as given.
       */
      Link(Long sourceId, Long targetId) {
         this.sourceId = sourceId;
         this.targetId = targetId;
         if (sourceId > targetId) {
            this.targetId = sourceId;
            this.sourceId = targetId;
         }
      }
      
      @Override
      public boolean equals(Object o) {
         if (this == o)
            return true;
         if (o == null || getClass() != o.getClass())
            return false;

         Link link = (Link) o;

         return sourceId.equals(link.sourceId) && targetId.equals(link.targetId);
      }

      @Override
      public int hashCode() {
         int result = sourceId.hashCode();
         result = 31 * result + targetId.hashCode();
         return result;
      }
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      VolumeConfigModel that = (VolumeConfigModel) o;

      // Accesses and replicas are lists, so two models with the same entries in a different order
      // are not equal, while the three sets ignore order.
      if (accesses != null ? !accesses.equals(that.accesses) : that.accesses != null) return false;
      if (ids != null ? !ids.equals(that.ids) : that.ids != null) return false;
      if (replicas != null ? !replicas.equals(that.replicas) : that.replicas != null) return false;
      if (selectedLinks != null ? !selectedLinks.equals(that.selectedLinks) : that.selectedLinks != null)
         return false;
      if (volumeInfo != null ? !volumeInfo.equals(that.volumeInfo) : that.volumeInfo != null) return false;

      return true;
   }

   @Override
   public int hashCode()
   {
      int result = volumeInfo != null ? volumeInfo.hashCode() : 0;
      result = 31 * result + (accesses != null ? accesses.hashCode() : 0);
      result = 31 * result + (replicas != null ? replicas.hashCode() : 0);
      result = 31 * result + (selectedLinks != null ? selectedLinks.hashCode() : 0);
      result = 31 * result + (ids != null ? ids.hashCode() : 0);
      return result;
   }
}
