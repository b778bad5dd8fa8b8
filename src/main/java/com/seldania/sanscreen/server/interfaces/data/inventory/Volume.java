/*
 * Holds one storage volume's inventory record as a serializable HistoryObject, covering naming,
 * capacity figures in megabytes, replica and snapshot flags, ids and tiering settings. An instance
 * is either built empty and filled through setters, or built all at once through the full
 * constructor, which hands the id and three timestamps to HistoryObject and stores the rest.
 * Nothing is derived or validated here. equals and hashCode cover every field declared here
 * together with the inherited state. toString prints the declared fields but not the inherited
 * ones.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;
import java.util.Date;

public class Volume extends HistoryObject implements StorageElement, Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String label;
    private String type;
    /**
     * The three capacity figures are stored independently and are never computed from one another
     * inside this class; the setters accept any long.
     */
    private long capacityMB;
    private long rawCapacityMB;
    private long actualCapacityMB;
    private long cylinders;
    private String diskGroup;
    private boolean replicaSource;
    private boolean replicaTarget;
    private boolean snapshot;
    /**
     * The field is named isVirtual but is exposed through isVirtual() and setVirtual, so
     * bean-style tools see a property named virtual.
     */
    private boolean isVirtual;
    private long storageId;
    private long internalVolumeId;
    private long qtreeId;
    private boolean thinProvisioned;
    private String  virtualStorage;
    private String  head;
    private String  protectionType;
    /**
     * Stored independently of autoTiering; nothing in this class ties the policy id to the flag.
     */
    private long autoTierPolicyId;
    private boolean autoTiering;
    /**
     * Compared and hashed like every other string field; it does not replace the field-by-field
     * equality.
     */
    private String uuid;

    /**
     * Leaves every field at its Java default (0, false or null) and leaves HistoryObject in the
     * state its no-argument constructor sets; fill the record through the setters.
     */
    public Volume()
    {
    }

    /**
     * Takes every field in declaration order after the four HistoryObject values. Many
     * neighbouring parameters share a type, such as capacityMB, rawCapacityMB, actualCapacityMB
     * and cylinders, or the four replica, snapshot and virtual flags. A swapped argument therefore
     * still compiles, so callers must match the order exactly.
     */
    public Volume(
            long objId,
            Date startTime,
            Date endTime,
            Date createTime,
            String name,
            String label,
            String type,
            long capacityMB,
            long rawCapacityMB,
            long actualCapacityMB,
            long cylinders,
            String diskGroup,
            boolean replicaSource,
            boolean replicaTarget,
            boolean snapshot,
            boolean isVirtual,
            long storageId,
            long internalVolumeId,
            long qtreeId,
            boolean thinProvisioned,
            String virtualStorage,
            String head,
            String protectionType,
            long autoTierPolicyId,
            boolean autoTiering,
            String uuid)
    {
        // Java requires this super call before any field is assigned; it passes the id and the
        // three timestamps to HistoryObject.
        super(objId, startTime, endTime, createTime);
        this.name = name;
        this.label = label;
        this.type = type;
        this.capacityMB = capacityMB;
        this.rawCapacityMB = rawCapacityMB;
        this.actualCapacityMB = actualCapacityMB;
        this.cylinders = cylinders;
        this.diskGroup = diskGroup;
        this.replicaSource = replicaSource;
        this.replicaTarget = replicaTarget;
        this.snapshot = snapshot;
        this.isVirtual = isVirtual;
        this.storageId = storageId;
        this.internalVolumeId = internalVolumeId;
        this.qtreeId = qtreeId;
        this.thinProvisioned = thinProvisioned;
        this.virtualStorage = virtualStorage;
        this.head = head;
        this.protectionType = protectionType;
        this.autoTierPolicyId = autoTierPolicyId;
        this.autoTiering = autoTiering;
        this.uuid = uuid;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    @Override
    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public long getCapacityMB()
    {
        return capacityMB;
    }

    public void setCapacityMB(long capacity)
    {
        this.capacityMB = capacity;
    }

    public long getRawCapacityMB()
    {
        return rawCapacityMB;
    }

    public void setRawCapacityMB(long rawCapacityMB)
    {
        this.rawCapacityMB = rawCapacityMB;
    }

    public long getActualCapacityMB()
    {
        return actualCapacityMB;
    }

    public void setActualCapacityMB(long actualCapacityMB)
    {
        this.actualCapacityMB = actualCapacityMB;
    }

    public long getCylinders()
    {
        return cylinders;
    }

    public void setCylinders(long cylinders)
    {
        this.cylinders = cylinders;
    }

    public String getDiskGroup()
    {
        return diskGroup;
    }

    public void setDiskGroup(String diskGroup)
    {
        this.diskGroup = diskGroup;
    }

    public boolean isReplicaSource()
    {
        return replicaSource;
    }

    public void setReplicaSource(boolean replicaSource)
    {
        this.replicaSource = replicaSource;
    }

    public boolean isReplicaTarget()
    {
        return replicaTarget;
    }

    public void setReplicaTarget(boolean replicaTarget)
    {
        this.replicaTarget = replicaTarget;
    }

    public boolean isSnapshot()
    {
        return snapshot;
    }

    public void setSnapshot(boolean snapshot)
    {
        this.snapshot = snapshot;
    }

    public boolean isVirtual()
    {
        return isVirtual;
    }

    public void setVirtual( boolean isVirtual )
    {
        this.isVirtual = isVirtual;
    }

    /**
     * Autoboxes the primitive field into a Long for the overridden signature, so an unset volume
     * reports 0 rather than null.
     */
    @Override
    public Long getStorageId()
    {
        return storageId;
    }

    public void setStorageId(long storageId)
    {
        this.storageId = storageId;
    }

    public long getInternalVolumeId()
    {
        return internalVolumeId;
    }

    public void setInternalVolumeId(long internalVolumeId)
    {
        this.internalVolumeId = internalVolumeId;
    }

    public long getQtreeId()
    {
        return qtreeId;
    }

    public void setQtreeId(long qtreeId)
    {
        this.qtreeId = qtreeId;
    }

    public boolean isThinProvisioned()
    {
        return thinProvisioned;
    }

    public void setThinProvisioned(boolean thinProvisioned)
    {
        this.thinProvisioned = thinProvisioned;
    }

    public String getVirtualStorage()
    {
        return virtualStorage;
    }

    public void setVirtualStorage(String virtualStorage)
    {
        this.virtualStorage = virtualStorage;
    }

    public String getHead()
    {
        return head;
    }

    public void setHead(String head)
    {
        this.head = head;
    }

    public String getProtectionType()
    {
        return protectionType;
    }

    public void setProtectionType(String protectionType)
    {
        this.protectionType = protectionType;
    }

    public long getAutoTierPolicyId()
    {
        return autoTierPolicyId;
    }

    public void setAutoTierPolicyId(long autoTierPolicyId)
    {
        this.autoTierPolicyId = autoTierPolicyId;
    }

    public boolean isAutoTiering()
    {
        return autoTiering;
    }

    public void setAutoTiering(boolean autoTiering)
    {
        this.autoTiering = autoTiering;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    /**
     * Accepts only an object of exactly the same runtime class, then requires HistoryObject.equals
     * to pass before comparing the 22 fields declared here. Primitives compare by value, and
     * strings are compared null-safely, with two nulls counting as equal. A field added to Volume
     * must be added both here and in hashCode so the two stay in step.
     */
    @Override
    public boolean equals( Object o )
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals( o ))
            return false;

        Volume volume = (Volume) o;

        if (actualCapacityMB != volume.actualCapacityMB)
            return false;
        if (capacityMB != volume.capacityMB)
            return false;
        if (cylinders != volume.cylinders)
            return false;
        if (internalVolumeId != volume.internalVolumeId)
            return false;
        if (qtreeId != volume.qtreeId)
            return false;
        if (rawCapacityMB != volume.rawCapacityMB)
            return false;
        if (replicaSource != volume.replicaSource)
            return false;
        if (replicaTarget != volume.replicaTarget)
            return false;
        if (snapshot != volume.snapshot)
            return false;
        if (isVirtual != volume.isVirtual)
            return false;
        if (storageId != volume.storageId)
            return false;
        if (thinProvisioned != volume.thinProvisioned)
            return false;
        if (diskGroup != null ? !diskGroup.equals( volume.diskGroup ) : volume.diskGroup != null)
            return false;
        if (head != null ? !head.equals( volume.head ) : volume.head != null)
            return false;
        if (label != null ? !label.equals( volume.label ) : volume.label != null)
            return false;
        if (name != null ? !name.equals( volume.name ) : volume.name != null)
            return false;
        if (protectionType != null ? !protectionType.equals( volume.protectionType )
                        : volume.protectionType != null)
            return false;
        if (type != null ? !type.equals( volume.type ) : volume.type != null)
            return false;
        if(virtualStorage != null ? !virtualStorage.equals( volume.virtualStorage ) : volume.virtualStorage != null)
        	return false;
        if(autoTierPolicyId != volume.autoTierPolicyId)
        	return false;
        if(autoTiering != volume.autoTiering)
        	return false;
        if(uuid != null ? !uuid.equals( volume.getUuid() ) : volume.getUuid() != null)
        	return false;

        return true;
    }

    /**
     * Starts from the inherited hash and applies the multiply-by-31 step once per field, in
     * declaration order. Longs fold as high word XOR low word, so a qtreeId of 3 adds 3. Booleans
     * add 1 or 0 here, unlike the 1231 and 1237 used in StoragePool, and a null string adds 0. For
     * example, starting from an inherited hash of 7, a null name gives 31 * 7 + 0 = 217.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (int) (capacityMB ^ (capacityMB >>> 32));
        result = 31 * result + (int) (rawCapacityMB ^ (rawCapacityMB >>> 32));
        result = 31 * result + (int) (actualCapacityMB ^ (actualCapacityMB >>> 32));
        result = 31 * result + (int) (cylinders ^ (cylinders >>> 32));
        result = 31 * result + (diskGroup != null ? diskGroup.hashCode() : 0);
        result = 31 * result + (replicaSource ? 1 : 0);
        result = 31 * result + (replicaTarget ? 1 : 0);
        result = 31 * result + (snapshot ? 1 : 0);
        result = 31 * result + (isVirtual ? 1 :0);
        result = 31 * result + (int) (storageId ^ (storageId >>> 32));
        result = 31 * result + (int) (internalVolumeId ^ (internalVolumeId >>> 32));
        result = 31 * result + (int) (qtreeId ^ (qtreeId >>> 32));
        result = 31 * result + (thinProvisioned ? 1 : 0);
        result = 31 * result + (virtualStorage != null ? virtualStorage.hashCode() : 0);
        result = 31 * result + (head != null ? head.hashCode() : 0);
        result = 31 * result + (protectionType != null ? protectionType.hashCode() : 0);
        result = 31 * result + (int) (autoTierPolicyId ^ (autoTierPolicyId >>> 32));
        result = 31 * result + (autoTiering ? 1 : 0);
        result = 31 * result + (uuid != null ? uuid.hashCode() : 0);

        return result;
    }

    /**
     * Prints each declared field. name, label, type and diskGroup are wrapped in single quotes,
     * while virtualStorage, head, protectionType and uuid are not, so a null in one of those
     * prints as the bare word null. Inherited state, such as the id and timestamps passed to the
     * constructor, is not printed.
     */
    @Override
    public String toString()
    {
        return "Volume{" + "name='" + name + '\'' + ", label='" + label + '\''
                        + ", type='" + type + '\'' + ", capacityMB=" + capacityMB
                        + ", rawCapacityMB=" + rawCapacityMB
                        + ", actualCapacityMB=" + actualCapacityMB
                        + ", cylinders=" + cylinders + ", diskGroup='" + diskGroup
                        + '\'' + ", replicaSource=" + replicaSource
                        + ", replicaTarget=" + replicaTarget
                        + ", snapshot=" + snapshot
                        + ", isVirtual=" + isVirtual
                        + ", storageId=" + storageId
                        + ", internalVolumeId=" + internalVolumeId
                        + ", qtreeId=" + qtreeId + ", thinProvisioned=" + thinProvisioned
                        + ", virtualStorage=" + virtualStorage
                        + ", head=" + head + ", protectionType=" + protectionType
                        + ", autoTierPolicyId=" + autoTierPolicyId
                        + ", autoTiering=" + autoTiering
                        + ", uuid=" + uuid + '}';
    }
}
