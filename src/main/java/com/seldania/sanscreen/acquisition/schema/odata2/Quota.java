/*
 * Represents one user, group or tree quota on a storage, tied to an internal volume and optionally
 * to a qtree, and marshals its limits and usage as XML attributes. The key is either derived from
 * the storage key, type, volume id, qtree name and target, or taken from a supplied GUID source.
 * Setting hard or soft capacity limits on a tree quota with a qtree copies them onto that qtree.
 * Setting used capacity on any quota with a qtree forwards it, either as the qtree's tree value or
 * as an addition to its user and group value, so the qtree's quota attributes depend on these
 * setters being called. Unlimited values are stored as sentinels and written as -1.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.seldania.sanscreen.acquisition.schema.GuidSupplier;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;

/**
 * Quota: maps to a Quota in the xml schema.
 * contains:  			nothing
 */
public class Quota extends XMLNode<Storage> {

    /**
     * Sentinel for an unlimited file count; marshalling compares against it and writes -1 instead
     * of the number.
     */
    static final Long UNLIMITED_LONG = Long.MAX_VALUE;

    private final QuotaType type;
    private final InternalVolume internalVolume;
    private final Qtree qtree;
    /**
     * Non-null only for user and group quotas with a non-empty target; see toUserOrGroupTarget.
     */
    private final String userOrGroupTarget;
    /**
     * Null means the value was never set; the long getters report 0 in that case, while
     * marshalling passes the null on to addAttribute.
     */
    private Long hardFileLimit = null;
    private Long softFileLimit = null;
    private Capacity hardCapacityLimit = null;
    private Capacity softCapacityLimit = null;
    private Capacity threshold = null;
    private Long usedFiles = null;
    private Capacity usedCapacity = null;
    private Long quotaPhysicalUsedCapacity = null;

    private final QuotaKey key;

    Quota(Storage parent, QuotaType type, InternalVolume internalVolume, Qtree qtree, String target, GuidSupplier guidSupplier) {
		super(parent, "Quota");
        this.type = Preconditions.checkNotNull(type);
        this.internalVolume = Preconditions.checkNotNull(internalVolume);
        this.qtree = qtree;
        this.userOrGroupTarget = toUserOrGroupTarget(type, target);
        // Without a GUID supplier the key is derived from the hierarchy; for example, a tree quota
        // on volume v1 with qtree q1 combines the storage key, tree, v1, q1 and a null target.
        if (guidSupplier == null) {
            this.key = new QuotaKey(parent.getKey(), type, internalVolume.getKey().getInternalVolumeId(), qtree == null ? null : qtree.getName(), this.userOrGroupTarget);
        } else {
            this.key = new QuotaKey(guidSupplier.get());
        }
	}

    /**
     * Keeps the target only for user and group quotas and turns an empty string into null. For any
     * other type the target is dropped, so (tree, "staff") yields null.
     */
    public static String toUserOrGroupTarget(QuotaType type, String target) {
        switch (type) {
            case user:
            case group:
                return Strings.emptyToNull(target);
            default:
                return null;
        }
    }

    @Override
	public final QuotaKey getKey() {
		return key;
	}

    @Override
    protected boolean supportsGuidKeyVersioning() {
        return true;
    }

    public QuotaType getType() {
        return type;
    }

    public InternalVolume getInternalVolume() {
        return internalVolume;
    }

    public Qtree getQtree() {
        return qtree;
    }

    public String getUserOrGroupTarget() {
        return userOrGroupTarget;
    }

    /**
     * An unset limit reads as 0 here, which cannot be told apart from an explicit 0.
     */
    public long getHardFileLimit() {
        return hardFileLimit == null ? 0 : hardFileLimit;
    }

    public void setHardFileLimit(long hardFileLimit) {
        this.hardFileLimit = hardFileLimit;
    }

    /**
     * Stores Long.MAX_VALUE, which getHardFileLimit returns unchanged and marshalling turns into
     * -1.
     */
    public void setHardFileUnlimited() {
        this.hardFileLimit = UNLIMITED_LONG;
    }

    public long getSoftFileLimit() {
        return softFileLimit == null ? 0 : softFileLimit;
    }

    public void setSoftFileLimit(long softFileLimit) {
        this.softFileLimit = softFileLimit;
    }

    public void setSoftFileUnlimited() {
        this.softFileLimit = UNLIMITED_LONG;
    }

    public Capacity getHardCapacityLimit() {
        return hardCapacityLimit;
    }

    /**
     * Only a tree quota with a qtree passes the limit on, so the qtree reports its tree quota's
     * limit; user and group quota limits stay on the quota.
     */
    public void setHardCapacityLimit(Capacity hardCapacityLimit) {
        this.hardCapacityLimit = hardCapacityLimit;
        if (type == QuotaType.tree && qtree != null) {
            this.qtree.setQuotaHardCapacityLimit(hardCapacityLimit);
        }
    }

    public void setHardCapacityUnlimited() {
        this.hardCapacityLimit = Capacity.UNLIMITED_CAPACITY;
        if (type == QuotaType.tree && qtree != null) {
            this.qtree.setQuotaHardCapacityUnlimited();
        }
    }

    public Capacity getSoftCapacityLimit() {
        return softCapacityLimit;
    }

    public void setSoftCapacityLimit(Capacity softCapacityLimit) {
        this.softCapacityLimit = softCapacityLimit;
        if (type == QuotaType.tree && qtree != null) {
            this.qtree.setQuotaSoftCapacityLimit(softCapacityLimit);
        }
    }

    public void setSoftCapacityUnlimited() {
        this.softCapacityLimit = Capacity.UNLIMITED_CAPACITY;
        if (type == QuotaType.tree && qtree != null) {
            this.qtree.setQuotaSoftCapacityUnlimited();
        }
    }

    public Capacity getThreshold() {
        return threshold;
    }

    /**
     * Unlike the capacity limits, the threshold is kept only on the quota and is never copied to
     * the qtree.
     */
    public void setThreshold(Capacity threshold) {
        this.threshold = threshold;
    }

    public void setThresholdUnlimited() {
        this.threshold = Capacity.UNLIMITED_CAPACITY;
    }

    public long getUsedFiles() {
        return usedFiles == null ? 0 : usedFiles;
    }

    public void setUsedFiles(long usedFiles) {
        this.usedFiles = usedFiles;
    }

    public Capacity getUsedCapacity() {
        return usedCapacity;
    }

    /**
     * When a qtree is present, a tree quota replaces the qtree's tree used value, while a user or
     * group quota calls addUserGroupQuotaUsedCapacity each time. Calling this twice on a user
     * quota therefore adds twice.
     */
    public void setUsedCapacity(Capacity usedCapacity) {
        this.usedCapacity = usedCapacity;
        if (this.qtree != null) {
            if (type == QuotaType.tree) {
                this.qtree.setTreeQuotaUsedCapacity(usedCapacity);
            } else {
                this.qtree.addUserGroupQuotaUsedCapacity(usedCapacity);
            }
        }
    }

    public Long getQuotaPhysicalUsedCapacity() {
        return quotaPhysicalUsedCapacity;
    }

    /**
     * Only stored and returned here; marshallAttributes does not write it.
     */
    public void setQuotaPhysicalUsedCapacity(Long quotaPhysicalUsedCapacity) {
        this.quotaPhysicalUsedCapacity = quotaPhysicalUsedCapacity;
    }

    @Override
    protected void marshallAttributes(final Writer out) throws IOException {
        // QuotaId and QtreeId are written from the key objects themselves, not from a string taken
        // out of them.
        addAttribute(out, "QuotaId", getKey());
        addAttribute(out, "Type", type);
        addAttribute(out, "InternalVolumeId", internalVolume.getKey().getInternalVolumeId());
        if (this.qtree != null) {
            addAttribute(out, "QtreeId", qtree.getKey());
        }
        addAttribute(out, "UserOrGroupTarget", userOrGroupTarget);
        // Sentinel values become -1, and a null limit is passed to addAttribute unchanged.
        addAttribute(out, "HardFileLimit", UNLIMITED_LONG.equals(hardFileLimit) ? "-1" : hardFileLimit);
        addAttribute(out, "SoftFileLimit", UNLIMITED_LONG.equals(softFileLimit) ? "-1" : softFileLimit);
        addAttribute(out, "HardCapacityLimitMB", Capacity.isUnlimited(hardCapacityLimit) ? "-1" : Capacity.valueForXML(hardCapacityLimit, Capacity.Unit.MB_1024));
        addAttribute(out, "SoftCapacityLimitMB",Capacity.isUnlimited(softCapacityLimit) ? "-1" : Capacity.valueForXML(softCapacityLimit, Capacity.Unit.MB_1024));
        addAttribute(out, "ThresholdMB", Capacity.isUnlimited(threshold) ? "-1" : Capacity.valueForXML(threshold, Capacity.Unit.MB_1024));
        addAttribute(out, "UsedFiles", UNLIMITED_LONG.equals(usedFiles) ? "-1" : usedFiles);
        // A null used capacity is written as -1; otherwise the whole 1024-based MB value from
        // Capacity.value is written.
        addAttribute(out, "UsedCapacityMB", usedCapacity == null ? "-1" : Long.valueOf(usedCapacity.value(Capacity.Unit.MB_1024)));
    }

    /**
     * Tree is the only type that copies its limits onto a qtree and drops the user or group
     * target.
     */
    public enum QuotaType {
        user,
        group,
        tree
    }

    /**
     * Either concatenates the key components through KeyUtils.concat or holds a GUID given
     * directly. The Quota constructor picks the form depending on whether a GuidSupplier was
     * passed.
     */
    public static final class QuotaKey extends GuidKey {
        /**
         * Construct a key from the (hierarchical) key components.
         * @param storageKey reference to the storage this quota is on.
         * @param type of the quota.
         * @param internalVolumeName of this quota.
         * @param qtreeName of this quota.
         * @param userOrGroupTarget the user/group this quota applies to.
         */
        public QuotaKey(Storage.StorageKey storageKey, QuotaType type, String internalVolumeName, String qtreeName, String userOrGroupTarget) {
            super(KeyUtils.concat(storageKey, type, internalVolumeName, qtreeName, userOrGroupTarget));
        }

        /**
         * Constructor, used when generated GUID is known upfront (explicit GUID injection).
         * @param guid for this key.
         */
        public QuotaKey(String guid) {
            super(guid);
        }
    }
}
