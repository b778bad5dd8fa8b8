/*
 * Holds the inventory record of a volume inside a storage array: links to its storage, pool and
 * clone source, capacity figures in MB, efficiency flags and savings, snapshot statistics and
 * descriptive strings. Id and time range are passed to HistoryObject. Values arrive through the
 * long constructor or the setters and are read back unchanged. The exceptions are
 * getRawAllocatedCapacityMB, which scales allocated capacity by the raw-to-usable ratio on every
 * call, and getLastSnapshotDate, which builds a Date from the snapshot time once and keeps it in
 * cachedLastSnapshotDate. equals and hashCode cover the inherited state and every field except
 * that cached date, while toString also prints it.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A volume inside a storage array, kept as a history record. Capacity values are stored exactly as
 * the caller sets them. The class derives only two values itself: the raw allocated capacity and
 * the last snapshot date.
 */
public class InternalVolume extends HistoryObject implements StorageElement, Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Full name of the volume; simpleName is a separate string, and the two are compared and
     * hashed independently.
     */
    private String name;
    /**
     * Ids linking the volume to its storage, pool and clone source; boxed so each can be null, and
     * compared with Objects.equals, so two nulls match.
     */
    private Long storageId;
    private Long storagePoolId;
    private Long cloneSourceId;
    /**
     * The value -1 makes getRawAllocatedCapacityMB report unknown; any other value, including 0 or
     * other negatives, is multiplied by the ratio.
     */
    private long totalAllocatedCapacityMB;
    private long totalUsedCapacityMB;
    private long totalUsedCapacity2MB;
    private long totalCloneSavedCapacityMB;
    private long totalFreeCapacityMB;
    private long otherUsedCapacityMB;
    private long otherAllocatedCapacityMB;
    /**
     * Multiplier from usable to raw capacity; 0, the default, means not supplied. A ratio of 2.0
     * on 500 MB allocated gives a raw capacity of 1000 MB.
     */
    private float rawToUsableRatio;
    private String spaceGuarantee;
    private boolean thinProvisioned;
    private boolean dedupeEnabled;
    private boolean compressionEnabled;
    /**
     * The savings floats are compared with Float.compare in equals and hashed by bit pattern;
     * their unit or scale is not interpreted anywhere in this class.
     */
    private float dedupeSavings;
    private float compressionSavings;
    private String status;
    private String type;
    private String virtualStorage;
    private long snapshotAllocatedCapacityMB;
    private long snapshotUsedCapacityMB;
    /**
     * Stored independently of lastSnapshotTime; nothing here checks that a positive count goes
     * with a positive time.
     */
    private int snapshotCount;
    /**
     * Milliseconds since the epoch, as taken by java.util.Date. A value of 0 or below makes
     * getLastSnapshotDate return null unless a date was supplied directly.
     */
    private long lastSnapshotTime;
    private String protectionType;
    private String flashPoolEligibility;
    private String simpleName;
    /**
     * Built from lastSnapshotTime by getLastSnapshotDate. It is left out of equals and hashCode,
     * so whether or not the getter has been called never changes equality or hashing.
     */
    private Date cachedLastSnapshotDate;

    /**
     * Leaves numbers at 0, ids and strings null and flags false. Until the ratio and snapshot time
     * are set, getRawAllocatedCapacityMB therefore returns -1 and getLastSnapshotDate returns
     * null.
     */
    public InternalVolume() {

    }

    /**
     * Arguments follow field order until the end, where cachedLastSnapshotDate comes before
     * flashPoolEligibility and simpleName. The HistoryObject state is set first through the super
     * call.
     */
    public InternalVolume(final long objId, final Date startTime, final Date endTime, final Date createTime, final String name,
            final Long storageId, final Long storagePoolId, final Long cloneSourceId, final long totalAllocatedCapacityMB,
            final long totalUsedCapacityMB, final long totalUsedCapacity2MB, final long totalCloneSavedCapacityMB,
            final long totalFreeCapacityMB, final long otherUsedCapacityMB, final long otherAllocatedCapacityMB,
            final float rawToUsableRatio, final String spaceGuarantee, final boolean thinProvisioned, final boolean dedupeEnabled,
            final boolean compressionEnabled, final float dedupeSavings, final float compressionSavings, final String status,
            final String type, final String virtualStorage, final long snapshotAllocatedCapacityMB,
            final long snapshotUsedCapacityMB, final int snapshotCount, final long lastSnapshotTime, final String protectionType,
            final Date cachedLastSnapshotDate, final String flashPoolEligibility, final String simpleName) {
        // The volume fields are assigned without checks. cachedLastSnapshotDate is stored by
        // reference and need not agree with lastSnapshotTime.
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
        this.cachedLastSnapshotDate = cachedLastSnapshotDate;
        this.flashPoolEligibility = flashPoolEligibility;
        this.simpleName = simpleName;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public Long getStorageId() {
        return this.storageId;
    }

    public void setStorageId(final Long storageId) {
        this.storageId = storageId;
    }

    public Long getStoragePoolId() {
        return this.storagePoolId;
    }

    public void setStoragePoolId(final Long storagePoolId) {
        this.storagePoolId = storagePoolId;
    }

    public Long getCloneSourceId() {
        return this.cloneSourceId;
    }

    public void setCloneSourceId(final Long cloneSourceId) {
        this.cloneSourceId = cloneSourceId;
    }

    public String getVirtualStorage() {
        return this.virtualStorage;
    }

    public void setVirtualStorage(final String virtualStorage) {
        this.virtualStorage = virtualStorage;
    }

    public long getTotalAllocatedCapacityMB() {
        return this.totalAllocatedCapacityMB;
    }

    /**
     * getRawAllocatedCapacityMB reads this field on every call, so a new value shows up there at
     * once; setting -1 makes that result -1.
     */
    public void setTotalAllocatedCapacityMB(final long totalAllocatedCapacityMB) {
        this.totalAllocatedCapacityMB = totalAllocatedCapacityMB;
    }

    public long getTotalUsedCapacityMB() {
        return this.totalUsedCapacityMB;
    }

    public void setTotalUsedCapacityMB(final long totalUsedCapacityMB) {
        this.totalUsedCapacityMB = totalUsedCapacityMB;
    }

    public long getTotalUsedCapacity2MB() {
        return this.totalUsedCapacity2MB;
    }

    public void setTotalUsedCapacity2MB(final long totalUsedCapacity2MB) {
        this.totalUsedCapacity2MB = totalUsedCapacity2MB;
    }

    public long getTotalCloneSavedCapacityMB() {
        return this.totalCloneSavedCapacityMB;
    }

    public void setTotalCloneSavedCapacityMB(final long totalCloneSavedCapacityMB) {
        this.totalCloneSavedCapacityMB = totalCloneSavedCapacityMB;
    }

    public long getOtherUsedCapacityMB() {
        return this.otherUsedCapacityMB;
    }

    public void setOtherUsedCapacityMB(final long otherUsedCapacityMB) {
        this.otherUsedCapacityMB = otherUsedCapacityMB;
    }

    public long getOtherAllocatedCapacityMB() {
        return this.otherAllocatedCapacityMB;
    }

    public void setOtherAllocatedCapacityMB(final long otherAllocatedCapacityMB) {
        this.otherAllocatedCapacityMB = otherAllocatedCapacityMB;
    }

    /**
     * @return the raw capacity, which is the consumption of the volume on the array, including array overhead,
     *         redundancy and raid level. Returns -1 if the amount cannot be determined.
     */
    public long getRawAllocatedCapacityMB() {
        // A zero ratio counts as not supplied, and -1 marks an unknown allocation; either one
        // makes the result unknown. A zero allocation with a real ratio returns 0, not -1.
        if (this.rawToUsableRatio == 0 || this.totalAllocatedCapacityMB == -1) {

            // If the data is missing, we return a default value
            return -1;
        }

        // The product is computed in float and the cast truncates toward zero. For example, a
        // ratio of 1.5 on 1001 MB gives 1501.5, which is returned as 1501. Allocations above 2^24
        // MB are rounded to float precision before the multiply.
        return (long) (this.rawToUsableRatio * this.totalAllocatedCapacityMB);
    }

    public String getSpaceGuarantee() {
        return this.spaceGuarantee;
    }

    public void setSpaceGuarantee(final String spaceGuarantee) {
        this.spaceGuarantee = spaceGuarantee;
    }

    public boolean isThinProvisioned() {
        return this.thinProvisioned;
    }

    public void setThinProvisioned(final boolean thinProvisioned) {
        this.thinProvisioned = thinProvisioned;
    }

    public float getDedupeSavings() {
        return this.dedupeSavings;
    }

    public void setDedupeSavings(final float dedupeSavings) {
        this.dedupeSavings = dedupeSavings;
    }

    public float getCompressionSavings() {
        return this.compressionSavings;
    }

    public void setCompressionSavings(final float compressionSavings) {
        this.compressionSavings = compressionSavings;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    @Override
    public String getType() {
        return this.type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public long getSnapshotAllocatedCapacityMB() {
        return this.snapshotAllocatedCapacityMB;
    }

    public void setSnapshotAllocatedCapacityMB(final long snapshotAllocatedCapacityMB) {
        this.snapshotAllocatedCapacityMB = snapshotAllocatedCapacityMB;
    }

    public long getSnapshotUsedCapacityMB() {
        return this.snapshotUsedCapacityMB;
    }

    public void setSnapshotUsedCapacityMB(final long snapshotUsedCapacityMB) {
        this.snapshotUsedCapacityMB = snapshotUsedCapacityMB;
    }

    public int getSnapshotCount() {
        return this.snapshotCount;
    }

    public void setSnapshotCount(final int snapshotCount) {
        this.snapshotCount = snapshotCount;
    }

    public long getLastSnapshotTime() {
        return this.lastSnapshotTime;
    }

    /**
     * Does not touch cachedLastSnapshotDate. Once getLastSnapshotDate has built a Date, a new time
     * here changes equals and hashCode but not the returned date or the date in toString.
     */
    public void setLastSnapshotTime(final long lastSnapshotTime) {
        this.lastSnapshotTime = lastSnapshotTime;
    }

    public Date getLastSnapshotDate() {
        // The Date is built once from the millisecond time and then kept. A time of 0 or below
        // yields null. A date passed to the constructor is returned as given, without consulting
        // lastSnapshotTime.
        if (this.cachedLastSnapshotDate == null && getLastSnapshotTime() > 0) {
            this.cachedLastSnapshotDate = new Date(getLastSnapshotTime());
        }
        // The same Date instance is returned on each call; java.util.Date is mutable, so changing
        // it through the returned reference also changes what later calls and toString show.
        return this.cachedLastSnapshotDate;
    }

    public float getRawToUsableRatio() {
        return this.rawToUsableRatio;
    }

    /**
     * Takes effect on the next getRawAllocatedCapacityMB call; setting 0 makes that call return
     * -1.
     */
    public void setRawToUsableRatio(final float rawToUsableRatio) {
        this.rawToUsableRatio = rawToUsableRatio;
    }

    public String getProtectionType() {
        return this.protectionType;
    }

    public void setProtectionType(final String protectionType) {
        this.protectionType = protectionType;
    }

    public long getTotalFreeCapacityMB() {
        return this.totalFreeCapacityMB;
    }

    public void setTotalFreeCapacityMB(final long totalFreeCapacityMB) {
        this.totalFreeCapacityMB = totalFreeCapacityMB;
    }

    public String getFlashPoolEligibility() {
        return this.flashPoolEligibility;
    }

    public void setFlashPoolEligibility(final String flashPoolEligibility) {
        this.flashPoolEligibility = flashPoolEligibility;
    }

    public boolean isDedupeEnabled() {
        return this.dedupeEnabled;
    }

    public void setDedupeEnabled(final boolean dedupeEnabled) {
        this.dedupeEnabled = dedupeEnabled;
    }

    public boolean isCompressionEnabled() {
        return this.compressionEnabled;
    }

    public void setCompressionEnabled(final boolean compressionEnabled) {
        this.compressionEnabled = compressionEnabled;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rather than a class check, so a subclass instance can compare equal to this
        // class.
        if (!(o instanceof InternalVolume)) {
            return false;
        }
        // The inherited HistoryObject state must match before any volume field is looked at.
        if (!super.equals(o)) {
            return false;
        }

        // The instanceof test above means this cast cannot fail.
        final InternalVolume that = (InternalVolume) o;

        // Float.compare rather than ==, so NaN equals NaN while 0.0f and -0.0f count as different.
        if (Float.compare(that.dedupeSavings, this.dedupeSavings) != 0) {
            return false;
        }
        if (Float.compare(that.compressionSavings, this.compressionSavings) != 0) {
            return false;
        }
        // Booleans, longs and the int count are compared with ==, so each must match exactly.
        if (this.dedupeEnabled != that.dedupeEnabled) {
            return false;
        }
        if (this.compressionEnabled != that.compressionEnabled) {
            return false;
        }
        // The stored milliseconds are compared, not the cached Date, so equality follows
        // lastSnapshotTime even after the cache is built.
        if (this.lastSnapshotTime != that.lastSnapshotTime) {
            return false;
        }
        if (this.otherAllocatedCapacityMB != that.otherAllocatedCapacityMB) {
            return false;
        }
        if (this.otherUsedCapacityMB != that.otherUsedCapacityMB) {
            return false;
        }
        if (Float.compare(that.rawToUsableRatio, this.rawToUsableRatio) != 0) {
            return false;
        }
        if (this.snapshotAllocatedCapacityMB != that.snapshotAllocatedCapacityMB) {
            return false;
        }
        if (this.snapshotCount != that.snapshotCount) {
            return false;
        }
        if (this.snapshotUsedCapacityMB != that.snapshotUsedCapacityMB) {
            return false;
        }
        if (this.thinProvisioned != that.thinProvisioned) {
            return false;
        }
        if (this.totalAllocatedCapacityMB != that.totalAllocatedCapacityMB) {
            return false;
        }
        if (this.totalCloneSavedCapacityMB != that.totalCloneSavedCapacityMB) {
            return false;
        }
        if (this.totalFreeCapacityMB != that.totalFreeCapacityMB) {
            return false;
        }
        if (this.totalUsedCapacityMB != that.totalUsedCapacityMB) {
            return false;
        }
        if (this.totalUsedCapacity2MB != that.totalUsedCapacity2MB) {
            return false;
        }
        // Reference fields go through Objects.equals, so two nulls are equal, null never equals a
        // non-null value, and neither side can raise a NullPointerException.
        if (!Objects.equals(this.cloneSourceId, that.cloneSourceId)) {
            return false;
        }
        if (!Objects.equals(this.name, that.name)) {
            return false;
        }
        if (!Objects.equals(this.simpleName, that.simpleName)) {
            return false;
        }
        if (!Objects.equals(this.protectionType, that.protectionType)) {
            return false;
        }
        if (!Objects.equals(this.spaceGuarantee, that.spaceGuarantee)) {
            return false;
        }
        if (!Objects.equals(this.status, that.status)) {
            return false;
        }
        if (!Objects.equals(this.storageId, that.storageId)) {
            return false;
        }
        if (!Objects.equals(this.storagePoolId, that.storagePoolId)) {
            return false;
        }
        if (!Objects.equals(this.type, that.type)) {
            return false;
        }
        if (!Objects.equals(this.virtualStorage, that.virtualStorage)) {
            return false;
        }
        if (!Objects.equals(this.flashPoolEligibility, that.flashPoolEligibility)) {
            return false;
        }
        // Reached only when the inherited state and all 28 volume fields match.
        return true;
    }

    /**
     * Each step multiplies the running value by 31 and adds the next field's hash, and int
     * overflow wraps silently. Field order affects the result, so reordering these lines changes
     * the hash values produced.
     */
    @Override
    public int hashCode() {
        // Must hash exactly the fields equals compares, leaving out the cached snapshot date; a
        // field added to only one of the two methods breaks hash-based collections.
        int result = super.hashCode();
        // Objects.hashCode gives 0 for null, in line with Objects.equals treating two null fields
        // as equal.
        result = 31 * result + Objects.hashCode(this.name);
        result = 31 * result + Objects.hashCode(this.storageId);
        result = 31 * result + Objects.hashCode(this.storagePoolId);
        // Each long is folded as its high 32 bits XOR its low 32 bits, the same as Long.hashCode.
        // For example, -1 folds to 0.
        result = 31 * result + Objects.hashCode(this.cloneSourceId);
        // A capacity of 4294967297 MB (2^32 + 1) has high and low halves both 1, so it folds to 0.
        // A capacity of 1000 folds to 1000.
        result = 31 * result + (int) (this.totalAllocatedCapacityMB ^ (this.totalAllocatedCapacityMB >>> 32));
        result = 31 * result + (int) (this.totalUsedCapacityMB ^ (this.totalUsedCapacityMB >>> 32));
        result = 31 * result + (int) (this.totalUsedCapacity2MB ^ (this.totalUsedCapacity2MB >>> 32));
        result = 31 * result + (int) (this.totalCloneSavedCapacityMB ^ (this.totalCloneSavedCapacityMB >>> 32));
        result = 31 * result + (int) (this.totalFreeCapacityMB ^ (this.totalFreeCapacityMB >>> 32));
        result = 31 * result + (int) (this.otherUsedCapacityMB ^ (this.otherUsedCapacityMB >>> 32));
        result = 31 * result + (int) (this.otherAllocatedCapacityMB ^ (this.otherAllocatedCapacityMB >>> 32));
        // The zero test sends both 0.0f and -0.0f to 0, because -0.0f == 0.0f. equals treats them
        // as different, and unequal objects may share a hash.
        result = 31 * result + (this.rawToUsableRatio != 0.0f ? Float.floatToIntBits(this.rawToUsableRatio) : 0);
        result = 31 * result + Objects.hashCode(this.spaceGuarantee);
        // Booleans add 1 for true and 0 for false; any fixed pair works, as long as equals also
        // compares the flag.
        result = 31 * result + (this.thinProvisioned ? 1 : 0);
        result = 31 * result + (this.dedupeEnabled ? 1 : 0);
        result = 31 * result + (this.compressionEnabled ? 1 : 0);
        // Same zero rule as the ratio. A non-zero savings value adds its bit pattern from
        // Float.floatToIntBits, which maps every NaN to one value, in line with Float.compare
        // treating NaN as equal.
        result = 31 * result + (this.dedupeSavings != 0.0f ? Float.floatToIntBits(this.dedupeSavings) : 0);
        result = 31 * result + (this.compressionSavings != 0.0f ? Float.floatToIntBits(this.compressionSavings) : 0);
        result = 31 * result + Objects.hashCode(this.status);
        result = 31 * result + Objects.hashCode(this.type);
        result = 31 * result + Objects.hashCode(this.virtualStorage);
        result = 31 * result + (int) (this.snapshotAllocatedCapacityMB ^ (this.snapshotAllocatedCapacityMB >>> 32));
        result = 31 * result + (int) (this.snapshotUsedCapacityMB ^ (this.snapshotUsedCapacityMB >>> 32));
        // The int count is added as is, since an int's hash is the int itself.
        result = 31 * result + this.snapshotCount;
        result = 31 * result + (int) (this.lastSnapshotTime ^ (this.lastSnapshotTime >>> 32));
        result = 31 * result + Objects.hashCode(this.protectionType);
        result = 31 * result + Objects.hashCode(this.flashPoolEligibility);
        result = 31 * result + Objects.hashCode(this.simpleName);
        return result;
    }

    /**
     * Most strings are wrapped in single quotes, but protectionType and flashPoolEligibility print
     * without them; null fields print as null. Inherited HistoryObject state is not included.
     */
    @Override
    public String
            toString() {
        // Unlike equals, this includes the cached snapshot date. It prints null until
        // getLastSnapshotDate has first run, unless a date was passed to the constructor.
        return "InternalVolume{" + "name='" + this.name + '\'' + ", storageId=" + this.storageId + ", storagePoolId=" + this.storagePoolId
                + ", cloneSourceId=" + this.cloneSourceId + ", totalAllocatedCapacityMB=" + this.totalAllocatedCapacityMB
                + ", totalUsedCapacityMB=" + this.totalUsedCapacityMB + ", totalUsedCapacity2MB=" + this.totalUsedCapacity2MB
                + ", totalCloneSavedCapacityMB=" + this.totalCloneSavedCapacityMB + ", totalFreeCapacityMB=" + this.totalFreeCapacityMB
                + ", otherUsedCapacityMB=" + this.otherUsedCapacityMB + ", otherAllocatedCapacityMB=" + this.otherAllocatedCapacityMB
                + ", rawToUsableRatio=" + this.rawToUsableRatio + ", spaceGuarantee='" + this.spaceGuarantee + '\'' + ", thinProvisioned="
                + this.thinProvisioned + ", dedupeEnabled=" + this.dedupeEnabled + ", compressionEnabled=" + this.compressionEnabled
                + ", dedupeSavings=" + this.dedupeSavings + ", compressionSavings=" + this.compressionSavings + ", status='" + this.status
                + '\'' + ", type='" + this.type + '\'' + ", virtualStorage='" + this.virtualStorage + '\''
                + ", snapshotAllocatedCapacityMB=" + this.snapshotAllocatedCapacityMB + ", snapshotUsedCapacityMB="
                + this.snapshotUsedCapacityMB + ", snapshotCount=" + this.snapshotCount + ", lastSnapshotTime=" + this.lastSnapshotTime
                + ", cachedLastSnapshotDate=" + this.cachedLastSnapshotDate + ", protectionType=" + this.protectionType
                + ", flashPoolEligibility=" + this.flashPoolEligibility + ", simpleName='" + this.simpleName + '\'' + '}';
    }

    /**
     * simpleName is kept apart from name, and neither getter derives one from the other.
     */
    public String getSimpleName() {
        return this.simpleName;
    }

    public void setSimpleName(final String simpleName) {
        this.simpleName = simpleName;
    }

}
