/*
 * Holds one storage volume's inventory record as a persistent JPA entity, with an object ID and
 * start, end and create times passed to its superclass constructor. Callers fill it either through
 * the all-fields constructor or through the no-arg constructor followed by setters, and most
 * accessors just read or write one field. Two methods derive values: getRawAllocatedCapacityMB
 * scales the allocated capacity by the raw-to-usable ratio, and getLastSnapshotDate lazily turns
 * the millisecond snapshot time into a cached Date. equals and hashCode cover the inherited state
 * and every other field except that cached Date, so two instances with the same stored values
 * compare equal whether or not either has built its Date yet.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public class InternalVolume extends HistoryObject implements StorageElement, Serializable
{
    /**
     * Declared explicitly so Java serialization does not compute an ID from the class shape;
     * fields can then be added without making earlier serialized instances unreadable, while
     * changing this value makes them unreadable.
     */
    private static final long serialVersionUID = 1L;

    // The name is unique on the storage device but not necessarily unique in
    // the database. So
    // we need the storageId in addition to insure uniqueness.
    private String name;

    // The SanScreen ID of the storage this belongs to.
    private Long storageId;

    // The storage pool it belongs to (i.e., the NetApp aggregate).
    private Long storagePoolId;

    // The storageElement used as the clone source for this volume.
    private Long cloneSourceId;

    /**
     * A value of -1 marks the allocation as unknown to getRawAllocatedCapacityMB, which then
     * returns -1 instead of scaling it.
     */
    private long totalAllocatedCapacityMB;

    private long totalUsedCapacityMB;

    private long totalUsedCapacity2MB;

    private long totalCloneSavedCapacityMB;

    private long totalFreeCapacityMB;

    private long otherUsedCapacityMB;

    private long otherAllocatedCapacityMB;

    /**
     * Multiplier from usable to raw capacity used by getRawAllocatedCapacityMB; 0, the default
     * after the no-arg constructor, makes that method return -1.
     */
    private float rawToUsableRatio;

    private String spaceGuarantee;

    private boolean thinProvisioned;

    private boolean dedupeEnabled;

    private boolean compressionEnabled;

    // expressed as a percentage in which an outcome of 1.2 means the volume is 120%
    // its real size on disk
    private float dedupeSavings;

    private float compressionSavings;

    private String status;

    private String type;

    private String virtualStorage;

    private long snapshotAllocatedCapacityMB;

    private long snapshotUsedCapacityMB;

    private int snapshotCount;

    // The time of the last snapshot in milliseconds since 1/1/1970.
    private long lastSnapshotTime;

    // The type of storage protection in place
    private String protectionType;

    // Determines whether the volume is eligible for FlashPool caching.
    private String flashPoolEligibility;

    // No arg constructor required by Hibernate.
    public InternalVolume()
    {
        super();
    }

    /**
     * Set only through the full constructor or setSimpleName; like the fields above it, it takes
     * part in equals, hashCode and toString.
     */
    private String simpleName;

    // Date form of lastSnapshotTime, built lazily for reports.
    @Transient
    private Date cachedLastSnapshotDate;

    /**
     * Copies every argument into its field with no checks, so nulls and -1 values are stored
     * exactly as passed.
     */
    public InternalVolume(long objId, Date startTime, Date endTime, Date createTime,
        String name, Long storageId, Long storagePoolId,
        Long cloneSourceId,  long totalAllocatedCapacityMB,
        long totalUsedCapacityMB, long totalUsedCapacity2MB,
        long totalCloneSavedCapacityMB, long totalFreeCapacityMB,
        long otherUsedCapacityMB,
        long otherAllocatedCapacityMB, float rawToUsableRatio,
        String spaceGuarantee, boolean thinProvisioned,
        boolean dedupeEnabled, boolean compressionEnabled,
        float dedupeSavings, float compressionSavings, String status,
        String type, String virtualStorage,
        long snapshotAllocatedCapacityMB, long snapshotUsedCapacityMB,
        int snapshotCount, long lastSnapshotTime, String protectionType,
        Date cachedLastSnapshotDate, String flashPoolEligibility,
        String simpleName)
        {
        // Must come first in a Java constructor; passes the object ID and the three times to the
        // superclass, whose equals and hashCode are consulted before this class's own fields.
        super(objId, startTime, endTime, createTime);
        this.name = name;
        this.storageId = storageId;
        this.storagePoolId = storagePoolId;
        this.cloneSourceId = cloneSourceId;
        this.totalAllocatedCapacityMB = totalAllocatedCapacityMB;
        this.totalUsedCapacityMB = totalUsedCapacityMB;
        this.totalUsedCapacity2MB = totalUsedCapacity2MB;
        this.totalCloneSavedCapacityMB = totalCloneSavedCapacityMB;
        this.totalFreeCapacityMB = totalFreeCapacityMB;
        this.otherUsedCapacityMB = otherUsedCapacityMB;
        this.otherAllocatedCapacityMB = otherAllocatedCapacityMB;
        this.rawToUsableRatio = rawToUsableRatio;
        this.spaceGuarantee = spaceGuarantee;
        this.thinProvisioned = thinProvisioned;
        this.dedupeEnabled = dedupeEnabled;
        this.compressionEnabled = compressionEnabled;
        this.dedupeSavings = dedupeSavings;
        this.compressionSavings = compressionSavings;
        this.status = status;
        this.type = type;
        this.virtualStorage = virtualStorage;
        this.snapshotAllocatedCapacityMB = snapshotAllocatedCapacityMB;
        this.snapshotUsedCapacityMB = snapshotUsedCapacityMB;
        this.snapshotCount = snapshotCount;
        this.lastSnapshotTime = lastSnapshotTime;
        this.protectionType = protectionType;
        // A non-null date given here is what getLastSnapshotDate returns, even if it does not
        // match lastSnapshotTime, because that method builds a Date only while this field is null.
        this.cachedLastSnapshotDate = cachedLastSnapshotDate;
        this.flashPoolEligibility = flashPoolEligibility;
        this.simpleName = simpleName;
        }

    /**
     * Return the name.
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * Set the name.
     *
     * @param name
     *            name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Return the ID of the storage system the volume resides on
     */
    @Override
    public Long getStorageId()
    {
        return storageId;
    }

    /**
     * Set the ID of the storage system the volume resides on
     *
     * @param storageId
     */
    public void setStorageId(Long storageId)
    {
        this.storageId = storageId;
    }

    /**
     * Return the ID of the aggregate
     */
    public Long getStoragePoolId()
    {
        return storagePoolId;
    }

    /**
     * Set the ID of the storage pool
     *
     * @param storagePoolId
     */
    public void setStoragePoolId(Long storagePoolId)
    {
        this.storagePoolId = storagePoolId;
    }

    public Long getCloneSourceId()
    {
        return cloneSourceId;
    }

    public void setCloneSourceId(Long cloneSourceId)
    {
        this.cloneSourceId = cloneSourceId;
    }

    public String getVirtualStorage() {
        return virtualStorage;
    }

    public void setVirtualStorage(String virtualStorage) {
        this.virtualStorage = virtualStorage;
    }

    /**
     * @return the totalAllocatedCapacityMB
     */
    public long getTotalAllocatedCapacityMB()
    {
        return totalAllocatedCapacityMB;
    }

    /**
     * @param totalAllocatedCapacityMB
     *            the totalAllocatedCapacityMB to set
     */
    public void setTotalAllocatedCapacityMB(long totalAllocatedCapacityMB)
    {
        this.totalAllocatedCapacityMB = totalAllocatedCapacityMB;
    }

    public long getTotalUsedCapacityMB()
    {
        return totalUsedCapacityMB;
    }

    public void setTotalUsedCapacityMB(long totalUsedCapacityMB)
    {
        this.totalUsedCapacityMB = totalUsedCapacityMB;
    }

    public long getTotalUsedCapacity2MB()
    {
        return totalUsedCapacity2MB;
    }

    public void setTotalUsedCapacity2MB(long totalUsedCapacity2MB)
    {
        this.totalUsedCapacity2MB = totalUsedCapacity2MB;
    }

    public long getTotalCloneSavedCapacityMB()
    {
        return totalCloneSavedCapacityMB;
    }

    public void setTotalCloneSavedCapacityMB(long totalCloneSavedCapacityMB)
    {
        this.totalCloneSavedCapacityMB = totalCloneSavedCapacityMB;
    }

    public long getOtherUsedCapacityMB()
    {
        return otherUsedCapacityMB;
    }

    public void setOtherUsedCapacityMB(long otherUsedCapacityMB)
    {
        this.otherUsedCapacityMB = otherUsedCapacityMB;
    }

    public long getOtherAllocatedCapacityMB()
    {
        return otherAllocatedCapacityMB;
    }

    public void setOtherAllocatedCapacityMB(long otherAllocatedCapacityMB)
    {
        this.otherAllocatedCapacityMB = otherAllocatedCapacityMB;
    }

    /**
     * @return the raw allocated capacity in MB (computed as an approximation), or -1 if unknown
     */
    public long getRawAllocatedCapacityMB()
    {
        long result = -1L;
        // Both checks are needed: a 0 ratio would otherwise give 0, and an unknown allocation of
        // -1 would be scaled into a negative, for example -2 for ratio 2.0. Other negative
        // allocations are not filtered and are scaled like any value.
        if (this.rawToUsableRatio != 0 && this.totalAllocatedCapacityMB != -1L)
        {
            // A float times a long is evaluated in float, and the cast truncates toward zero:
            // ratio 1.25 with 800 MB gives 1000, and ratio 1.3 with 7 MB gives 9.1, stored as 9. A
            // float holds about seven significant digits, so very large allocations come back
            // rounded.
            result = (long) (this.rawToUsableRatio * this.totalAllocatedCapacityMB);
        }
        return result;
    }

    /**
     * @return the spaceGuarantee
     */
    public String getSpaceGuarantee()
    {
        return spaceGuarantee;
    }

    /**
     * @param spaceGuarantee
     *            the spaceGuarantee to set
     */
    public void setSpaceGuarantee(String spaceGuarantee)
    {
        this.spaceGuarantee = spaceGuarantee;
    }

    /**
     * @return the thinProvisioned
     */
    public boolean isThinProvisioned()
    {
        return thinProvisioned;
    }

    /**
     * @param thinProvisioned
     *            the thinProvisioned to set
     */
    public void setThinProvisioned(boolean thinProvisioned)
    {
        this.thinProvisioned = thinProvisioned;
    }

    /**
     * @return the dedupe savings expressed as a percentage in which an outcome of 1.2 means
     * that the volume is 120% its real size on disk
     */
    public float getDedupeSavings()
    {
        return dedupeSavings;
    }

    /**
     * @param dedupeSavings the dedupe savings expressed as a percentage in which an outcome of 1.2 means
     * that the volume is 120% its real size on disk
     */
    public void setDedupeSavings(float dedupeSavings)
    {
        this.dedupeSavings = dedupeSavings;
    }

    /**
     * @return the compression savings expressed as a percentage in which an outcome of 1.2 means
     * that the volume is 120% its real size on disk
     */
    public float getCompressionSavings()
    {
        return compressionSavings;
    }

    /**
     * @param compressionSavings the compression savings expressed as a percentage in which an outcome of 1.2 means
     * that the volume is 120% its real size on disk
     */
    public void setCompressionSavings(float compressionSavings)
    {
        this.compressionSavings = compressionSavings;
    }

    /**
     * @return the status
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(String status)
    {
        this.status = status;
    }

    /**
     * @return the type
     */
    @Override
    public String getType()
    {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * @return the snapshotAllocatedCapacityMB
     */
    public long getSnapshotAllocatedCapacityMB()
    {
        return snapshotAllocatedCapacityMB;
    }

    /**
     * @param snapshotAllocatedCapacityMB
     *            the snapshotAllocatedCapacityMB to set
     */
    public void setSnapshotAllocatedCapacityMB(long snapshotAllocatedCapacityMB)
    {
        this.snapshotAllocatedCapacityMB = snapshotAllocatedCapacityMB;
    }

    /**
     * @return the snapshotUsedCapacityMB
     */
    public long getSnapshotUsedCapacityMB()
    {
        return snapshotUsedCapacityMB;
    }

    /**
     * @param snapshotUsedCapacityMB
     *            the snapshotUsedCapacityMB to set
     */
    public void setSnapshotUsedCapacityMB(long snapshotUsedCapacityMB)
    {
        this.snapshotUsedCapacityMB = snapshotUsedCapacityMB;
    }

    /**
     * @return the snapshotCount
     */
    public int getSnapshotCount()
    {
        return snapshotCount;
    }

    /**
     * @param snapshotCount
     *            the snapshotCount to set
     */
    public void setSnapshotCount(int snapshotCount)
    {
        this.snapshotCount = snapshotCount;
    }

    /**
     * @return the lastSnapshotTime
     */
    public long getLastSnapshotTime()
    {
        return lastSnapshotTime;
    }

    /**
     * @param lastSnapshotTime
     *            the lastSnapshotTime to set
     */
    public void setLastSnapshotTime(long lastSnapshotTime)
    {
        this.lastSnapshotTime = lastSnapshotTime;
    }

    public Date getLastSnapshotDate()
    {
        // Fills the cache only while it is null and the time is positive. A zero or negative time
        // leaves it null, so the method returns null until a positive time is set. Once the cache
        // is filled, later setLastSnapshotTime calls do not change what this method returns.
        if (cachedLastSnapshotDate == null && getLastSnapshotTime() > 0)
        {
            cachedLastSnapshotDate = new Date(getLastSnapshotTime());
        }
        // Returns the cached instance itself, so a caller that mutates the Date changes what every
        // later call sees.
        return cachedLastSnapshotDate;
    }

    public float getRawToUsableRatio()
    {
        return rawToUsableRatio;
    }

    public void setRawToUsableRatio(float rawToUsableRatio)
    {
        this.rawToUsableRatio = rawToUsableRatio;
    }

    public String getProtectionType()
    {
        return protectionType;
    }

    public void setProtectionType(String protectionType)
    {
        this.protectionType = protectionType;
    }

    public long getTotalFreeCapacityMB() {
        return totalFreeCapacityMB;
    }

    public void setTotalFreeCapacityMB(long totalFreeCapacityMB) {
        this.totalFreeCapacityMB = totalFreeCapacityMB;
    }

    public String getFlashPoolEligibility() {
        return flashPoolEligibility;
    }

    public void setFlashPoolEligibility(String flashPoolEligibility) {
        this.flashPoolEligibility = flashPoolEligibility;
    }

    public boolean isDedupeEnabled() {
        return dedupeEnabled;
    }

    public void setDedupeEnabled(boolean dedupeEnabled) {
        this.dedupeEnabled = dedupeEnabled;
    }

    public boolean isCompressionEnabled() {
        return compressionEnabled;
    }

    public void setCompressionEnabled(boolean compressionEnabled) {
        this.compressionEnabled = compressionEnabled;
    }

    /**
     * @return a <code>boolean</code> indicating if the object being compared is equal to this object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test rejects null and accepts subclasses of this class.
        if (!(o instanceof InternalVolume)) return false;
        // Inherited state must match before any field declared here is compared.
        if (!super.equals(o)) return false;

        InternalVolume that = (InternalVolume) o;

        // Float.compare treats two NaNs as equal, which keeps equal objects hashing alike because
        // floatToIntBits maps every NaN to one value. It also tells 0.0f from -0.0f, which
        // hashCode maps to the same 0; that is still consistent, because unequal objects may share
        // a hash.
        if (Float.compare(that.dedupeSavings, dedupeSavings) != 0) return false;
        if (Float.compare(that.compressionSavings, compressionSavings) != 0) return false;
        if (dedupeEnabled != that.dedupeEnabled) return false;
        if (compressionEnabled != that.compressionEnabled) return false;
        if (lastSnapshotTime != that.lastSnapshotTime) return false;
        if (otherAllocatedCapacityMB != that.otherAllocatedCapacityMB) return false;
        if (otherUsedCapacityMB != that.otherUsedCapacityMB) return false;
        if (Float.compare(that.rawToUsableRatio, rawToUsableRatio) != 0) return false;
        if (snapshotAllocatedCapacityMB != that.snapshotAllocatedCapacityMB) return false;
        if (snapshotCount != that.snapshotCount) return false;
        if (snapshotUsedCapacityMB != that.snapshotUsedCapacityMB) return false;
        if (thinProvisioned != that.thinProvisioned) return false;
        if (totalAllocatedCapacityMB != that.totalAllocatedCapacityMB) return false;
        if (totalCloneSavedCapacityMB != that.totalCloneSavedCapacityMB) return false;
        if (totalFreeCapacityMB != that.totalFreeCapacityMB) return false;
        if (totalUsedCapacityMB != that.totalUsedCapacityMB) return false;
        if (totalUsedCapacity2MB != that.totalUsedCapacity2MB) return false;
        // The reference fields are compared with Objects.equals, so two nulls match and a null
        // never matches a value; cachedLastSnapshotDate is left out, so building the Date never
        // changes equality.
        if (!Objects.equals(cloneSourceId, that.cloneSourceId)) return false;
        if (!Objects.equals(name, that.name)) return false;
        if (!Objects.equals(simpleName, that.simpleName)) return false;
        if (!Objects.equals(protectionType, that.protectionType)) return false;
        if (!Objects.equals(spaceGuarantee, that.spaceGuarantee)) return false;
        if (!Objects.equals(status, that.status)) return false;
        if (!Objects.equals(storageId, that.storageId)) return false;
        if (!Objects.equals(storagePoolId, that.storagePoolId)) return false;
        if (!Objects.equals(type, that.type)) return false;
        if (!Objects.equals(virtualStorage, that.virtualStorage)) return false;
        if (!Objects.equals(flashPoolEligibility, that.flashPoolEligibility)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the inherited hash and folds in the same 28 fields that equals compares,
        // each step multiplying by 31. Because all of these fields have setters, changing one
        // while the object is in a hash-based collection leaves it stored under its old hash.
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(name);
        result = 31 * result + Objects.hashCode(storageId);
        result = 31 * result + Objects.hashCode(storagePoolId);
        // Folds the 64-bit ID into 32 bits by XORing its two halves, the same result Long.hashCode
        // gives, and null adds 0; for 4294967297 both halves are 1, so the ID adds 0.
        result = 31 * result + (cloneSourceId != null ? (int) (cloneSourceId ^ (cloneSourceId >>> 32)) : 0);
        result = 31 * result + (int) (totalAllocatedCapacityMB ^ (totalAllocatedCapacityMB >>> 32));
        result = 31 * result + (int) (totalUsedCapacityMB ^ (totalUsedCapacityMB >>> 32));
        result = 31 * result + (int) (totalUsedCapacity2MB ^ (totalUsedCapacity2MB >>> 32));
        result = 31 * result + (int) (totalCloneSavedCapacityMB ^ (totalCloneSavedCapacityMB >>> 32));
        result = 31 * result + (int) (totalFreeCapacityMB ^ (totalFreeCapacityMB >>> 32));
        result = 31 * result + (int) (otherUsedCapacityMB ^ (otherUsedCapacityMB >>> 32));
        result = 31 * result + (int) (otherAllocatedCapacityMB ^ (otherAllocatedCapacityMB >>> 32));
        // -0.0f compares equal to +0.0f here, so both zeros add 0, and any other value adds its
        // floatToIntBits pattern; the two savings fields below are hashed the same way.
        result = 31 * result + (rawToUsableRatio != +0.0f ? Float.floatToIntBits(rawToUsableRatio) : 0);
        result = 31 * result + Objects.hashCode(spaceGuarantee);
        result = 31 * result + (thinProvisioned ? 1 : 0);
        result = 31 * result + (dedupeEnabled ? 1 : 0);
        result = 31 * result + (compressionEnabled ? 1 : 0);
        result = 31 * result + (dedupeSavings != +0.0f ? Float.floatToIntBits(dedupeSavings) : 0);
        result = 31 * result + (compressionSavings != +0.0f ? Float.floatToIntBits(compressionSavings) : 0);
        result = 31 * result + Objects.hashCode(status);
        result = 31 * result + Objects.hashCode(type);
        result = 31 * result + Objects.hashCode(virtualStorage);
        result = 31 * result + (int) (snapshotAllocatedCapacityMB ^ (snapshotAllocatedCapacityMB >>> 32));
        result = 31 * result + (int) (snapshotUsedCapacityMB ^ (snapshotUsedCapacityMB >>> 32));
        result = 31 * result + snapshotCount;
        result = 31 * result + (int) (lastSnapshotTime ^ (lastSnapshotTime >>> 32));
        result = 31 * result + Objects.hashCode(protectionType);
        result = 31 * result + Objects.hashCode(flashPoolEligibility);
        result = 31 * result + Objects.hashCode(simpleName);
        return result;
    }

    @Override
    public String toString() {
        // Includes cachedLastSnapshotDate, which equals and hashCode ignore, so the text for one
        // volume shows null for it before getLastSnapshotDate has built a date and shows a date
        // afterwards.
        return "InternalVolume{" +
            "name='" + name + '\'' +
            ", storageId=" + storageId +
            ", storagePoolId=" + storagePoolId +
            ", cloneSourceId=" + cloneSourceId +
            ", totalAllocatedCapacityMB=" + totalAllocatedCapacityMB +
            ", totalUsedCapacityMB=" + totalUsedCapacityMB +
            ", totalUsedCapacity2MB=" + totalUsedCapacity2MB +
            ", totalCloneSavedCapacityMB=" + totalCloneSavedCapacityMB +
            ", totalFreeCapacityMB=" + totalFreeCapacityMB +
            ", otherUsedCapacityMB=" + otherUsedCapacityMB +
            ", otherAllocatedCapacityMB=" + otherAllocatedCapacityMB +
            ", rawToUsableRatio=" + rawToUsableRatio +
            ", spaceGuarantee='" + spaceGuarantee + '\'' +
            ", thinProvisioned=" + thinProvisioned +
            ", dedupeEnabled=" + dedupeEnabled +
            ", compressionEnabled=" + compressionEnabled +
            ", dedupeSavings=" + dedupeSavings +
            ", compressionSavings=" + compressionSavings +
            ", status='" + status + '\'' +
            ", type='" + type + '\'' +
            ", virtualStorage='" + virtualStorage + '\'' +
            ", snapshotAllocatedCapacityMB=" + snapshotAllocatedCapacityMB +
            ", snapshotUsedCapacityMB=" + snapshotUsedCapacityMB +
            ", snapshotCount=" + snapshotCount +
            ", lastSnapshotTime=" + lastSnapshotTime +
            ", cachedLastSnapshotDate=" + cachedLastSnapshotDate +
            ", protectionType=" + protectionType +
            ", flashPoolEligibility=" + flashPoolEligibility +
            ", simpleName='" + simpleName + '\'' +
            '}';
    }

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }
}
