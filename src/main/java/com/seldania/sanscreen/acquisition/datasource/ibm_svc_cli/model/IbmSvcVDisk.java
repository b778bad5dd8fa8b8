/*
 * Models one virtual disk of a cluster as an XML node, built from parsed CLI fields and filled in
 * later through setters before it is marshalled. Its identity is a key of cluster key plus disk
 * id, and its pool link is a second key built from the same cluster key, so pool lookup stays
 * inside the owning cluster. Marshalling writes the scalar fields as attributes in a fixed order,
 * then writes the tier nodes held in its own tier map as children. A static table maps status
 * display strings back to the Status enum.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class IbmSvcVDisk extends XMLNode<IbmSvcCluster> {

   private final String vDiskName;
   private final IbmSvcMDiskGroup.Key groupKey;
   private final Capacity capacity;
   /**
    * TreeSet keeps the disk types sorted and free of duplicates, so adding the same type twice
    * keeps one entry; it also rejects null.
    */
   private final Set<String> vDiskTypes = new TreeSet<>();
   private final Status status;
   private final Key key;
   private Capacity freeCapacity;
   private Capacity usedCapacity;
   private Capacity realCapacity;
   private int overallocation;
   private String protectionType = null;
   private Boolean replicaSource = null;
   private Boolean replicaTarget = null;
   private String uId = null;
   private String type;
   private String ioGroupId;
   private String ioGroupName;
   private String easyTier = null;
   private String easyTierStatus = null;
   /**
    * Tier children are marshalled from this map, so a tier must be put here to appear in the
    * output.
    */
   private final IbmSvcVDiskTiers ibmSvcVDiskTiers = new IbmSvcVDiskTiers(this);
   private Boolean isSpaceEfficientCopy;
   private String encrypt;

   /**
    * @param vDiskName - name of the virtual disk
    * @param vDiskID - id of the virtual disk within the cluster
    */
   IbmSvcVDisk(IbmSvcCluster parentIbmSvcCluster,
               String vDiskName,
               String vDiskID,
               String mDiskGroupID,
               Capacity capacity,
               String vDiskType,
               String ioGroupName,
               Status status) {
      super(parentIbmSvcCluster, "VDisk");
      this.vDiskName = vDiskName;
      this.capacity = capacity;
      // Goes through the TreeSet, so a null vDiskType throws NullPointerException here.
      addVDiskType(vDiskType);
      this.ioGroupName = ioGroupName;
      this.status = status;
      // Both keys reuse the parent cluster key, so the group lookup in getMDiskGroup and the
      // equality of disks stay scoped to this cluster.
      groupKey = new IbmSvcMDiskGroup.Key(parentIbmSvcCluster.getKey(), mDiskGroupID);
      key = new Key(parentIbmSvcCluster.getKey(), vDiskID);
   }

   public String getVDiskName() {
      return vDiskName;
   }

   public Capacity getCapacity() {
      return capacity;
   }

   /**
    * Further types can be added after construction; each is merged into the sorted set that
    * getVDiskType reads.
    */
   public void addVDiskType(String vDiskType) {
      vDiskTypes.add(vDiskType);
   }

   public String getVDiskType() {
      // Joins the sorted, de-duplicated types into one string, so the output does not depend on
      // the order in which types were added.
      return ParseUtils.toStringList(vDiskTypes);
   }

   public String getIOGroupName() {
      return ioGroupName;
   }

   public void setIoGroupName(String ioGroupName) {
      this.ioGroupName = ioGroupName;
   }

   public Status getStatus() {
      return status;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public Capacity getFreeCapacity() {
      return freeCapacity;
   }

   public void setFreeCapacity(Capacity freeCapacity) {
      this.freeCapacity = freeCapacity;
   }

   public Capacity getUsedCapacity() {
      return usedCapacity;
   }

   public void setUsedCapacity(Capacity usedCapacity) {
      this.usedCapacity = usedCapacity;
   }

   public Capacity getRealCapacity() {
      return realCapacity;
   }

   public void setRealCapacity(Capacity realCapacity) {
      this.realCapacity = realCapacity;
   }

   public int getOverallocation() {
      return overallocation;
   }

   public void setOverallocation(int overallocation) {
      this.overallocation = overallocation;
   }

   public String getProtectionType() {
      return protectionType;
   }

   public void setProtectionType(String protectionType) {
      this.protectionType = protectionType;
   }

   public Boolean getReplicaSource() {
      return replicaSource;
   }

   public void setReplicaSource(Boolean replicaSource) {
      this.replicaSource = replicaSource;
   }

   public Boolean getReplicaTarget() {
      return replicaTarget;
   }

   public void setReplicaTarget(Boolean replicaTarget) {
      this.replicaTarget = replicaTarget;
   }

   /**
    * Resolves the pool through the parent cluster's group map using groupKey, with one hop only: a
    * child group with zero disk capacity is swapped for its parent group, looked up by the parent
    * id under the same cluster key, and that parent is returned as is.
    */
   public IbmSvcMDiskGroup getMDiskGroup() {
      IbmSvcCluster parentCluster = getParent();
      IbmSvcMDiskGroups ibmSvcMDiskGroups = parentCluster.getIbmSvcMDiskGroups();
      IbmSvcMDiskGroup ibmSvcMDiskGroup = ibmSvcMDiskGroups.get(groupKey);

      // A child group with zero disk capacity is resolved to its parent group.
      if (ibmSvcMDiskGroup.isChildWithZeroDiskCapacity()) {
         String parentMDiskGroupId = ibmSvcMDiskGroup.getParentMDiskGroupId();
         ibmSvcMDiskGroup = ibmSvcMDiskGroups.get(new IbmSvcMDiskGroup.Key(parentCluster.getKey(), parentMDiskGroupId));
      }

      return ibmSvcMDiskGroup;
   }

   public String getUID() {
      return uId;
   }

   public void setUID(String uId) {
      this.uId = uId;
   }

   public String getEasyTier() {
      return easyTier;
   }

   public void setEasyTier(String easyTier) {
      this.easyTier = easyTier;
   }

   public String getEasyTierStatus() {
      return easyTierStatus;
   }

   public void setEasyTierStatus(String easyTierStatus) {
      this.easyTierStatus = easyTierStatus;
   }

   public Boolean isSpaceEfficientCopy() {
      return isSpaceEfficientCopy;
   }

   public void setSpaceEfficientCopy(Boolean spaceEfficientCopy) {
      isSpaceEfficientCopy = spaceEfficientCopy;
   }

   public IbmSvcVDiskTiers getIbmSvcVDiskTiers() {
      return ibmSvcVDiskTiers;
   }

   /**
    * Only constructs a tier bound to this disk; it is not added to ibmSvcVDiskTiers, so callers
    * must add it there for it to be marshalled.
    */
   public IbmSvcVDiskTier createIbmSvcVDiskTier(String tierName) {
      return new IbmSvcVDiskTier(this, tierName);
   }

   public String getIoGroupId() {
      return ioGroupId;
   }

   public void setIoGroupId(String ioGroupId) {
      this.ioGroupId = ioGroupId;
   }

   @Override
   public Key getKey() {
      return key;
   }

   @Override
   public String toString() {
      // For cluster key value C and disk id 5 this yields "IbmSvcVDisk C.5".
      return getClass().getSimpleName() + " " + key.getKeyValue();
   }

   @Override
   protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
      super.marshallAttributes(writer);
      addAttribute(writer, "type", type);
      addAttribute(writer, "id", getKey().getvDiskID());
      addAttribute(writer, "name", vDiskName);
      addAttribute(writer, "UID", uId);
      if (groupKey != null) {
         addAttribute(writer, "groupId", groupKey.getId());
      }
      addAttribute(writer, "ioGroupId", ioGroupId);
      addAttribute(writer, "ioGroupName", ioGroupName);
      addAttribute(writer, "status", status);
      addAttribute(writer, "diskType", getVDiskType());
      addAttribute(writer, "protectionType", protectionType);
      addAttribute(writer, "replicaSource", replicaSource);
      addAttribute(writer, "replicaTarget", replicaTarget);
      addAttribute(writer, "capacity", capacity);
      addAttribute(writer, "realCapacity", realCapacity);
      addAttribute(writer, "freeCapacity", freeCapacity);
      addAttribute(writer, "usedCapacity", usedCapacity);
      addAttribute(writer, "overallocation", overallocation);
      addAttribute(writer, "easyTier", easyTier);
      addAttribute(writer, "easyTierStatus", easyTierStatus);
      addAttribute(writer, "isSpaceEfficientCopy", isSpaceEfficientCopy);
      addAttribute(writer, "encrypt", encrypt);
   }

   @Override
   protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
      super.marshallChildren(writer, tabs);
      // Runs after the parent's children, so the tier nodes are written last, under the name
      // Tiers.
      addAllChildrenUnderNode(writer, "Tiers", ibmSvcVDiskTiers.values(), tabs);
   }

   /**
    * Identity of a disk: cluster key plus disk id. equals and hashCode accept null parts, and the
    * key value joins the two with a dot.
    */
   public static class Key extends KeyBase implements com.seldania.sanscreen.acquisition.schema.Key<Key> {

      private final IbmSvcCluster.Key clusterKey;
      private final String vDiskID;

      public Key(IbmSvcCluster.Key clusterKey, String vDiskID) {
         this.clusterKey = clusterKey;
         this.vDiskID = vDiskID;
      }

      public String getvDiskID() {
         return vDiskID;
      }

      @Override
      public String getKeyValue() {
         return clusterKey.getKeyValue() + "." + vDiskID;
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) {
            return true;
         }
         if (o == null || getClass() != o.getClass()) {
            return false;
         }

         final Key that = (Key) o;

         if (clusterKey != null ? !clusterKey.equals(that.clusterKey) : that.clusterKey != null) {
            return false;
         }
         if (vDiskID != null ? !vDiskID.equals(that.vDiskID) : that.vDiskID != null) {
            return false;
         }

         return true;
      }

      @Override
      public int hashCode() {
         int result = (clusterKey != null ? clusterKey.hashCode() : 0);
         result = 29 * result + (vDiskID != null ? vDiskID.hashCode() : 0);
         return result;
      }

      @Override
      public int compareTo(Key otherKey) {
         // Orders by disk id first with plain string comparison, so "10" sorts before "9"; the
         // cluster key only breaks ties between equal ids.
         int i = vDiskID.compareTo(otherKey.vDiskID);
         if (i != 0)
            return i;

         return clusterKey.compareTo(otherKey.clusterKey);
      }
   }

   /**
    * Each constant registers its display string in validStatuses as it is created, and getStatus
    * reads that table.
    */
   public enum Status {
      UNKNOWN("unknown"),
      ONLINE("online"),
      OFFLINE("offline");

      private final String displayString;

      Status(String displayString) {
         this.displayString = displayString;
         validStatuses.put(displayString, this);
      }

      public String getDisplayString() {
         return displayString;
      }
   }

   private static final Map<String, Status> validStatuses = new HashMap<>();

   /**
    * Maps a display string to its Status; any string that was not registered, including null or a
    * differently cased "Online", yields UNKNOWN.
    */
   public static Status getStatus(String displayString) {
      Status status = Status.UNKNOWN;
      if (validStatuses.containsKey(displayString)) {
         status = validStatuses.get(displayString);
      }
      return status;
   }

   public String getEncrypt() {
      return encrypt;
   }

   public void setEncrypt(String encrypt) {
      this.encrypt = encrypt;
   }
}
