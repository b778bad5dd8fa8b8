/*
 * Models a user, group or tree quota on a storage system as an XML node and writes it out as a
 * Quota element. Each quota is tied to an internal volume and, optionally, to a qtree. Its key
 * comes from a GUID supplier when one is given; otherwise it is built from the storage key, type,
 * volume id, qtree name and target. For tree quotas, the limit setters copy the same values onto
 * the qtree, and setUsedCapacity feeds the qtree's used figure for every type. As a result, a
 * qtree's quota attributes depend on which quotas are created over it and the order in which their
 * setters run. Unset values are held as null, and Long.MAX_VALUE marks an unlimited file count.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.seldania.sanscreen.acquisition.schema.GuidSupplier;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;

public class Quota extends XMLNode<Storage> {

    /**
     * Sentinel for unlimited file counts: it is compared with equals against the boxed fields and
     * written out as -1. A real count equal to Long.MAX_VALUE would be written the same way.
     */
    static final Long UNLIMITED_LONG = Long.MAX_VALUE;

    private final QuotaType type;
    private final InternalVolume internalVolume;
    private final Qtree qtree;
    private final String userOrGroupTarget;

    /**
     * Null means never set. The getters report it as 0, while marshalling passes the null on to
     * addAttribute.
     */
    private Long hardFileLimit = null;
    private Long softFileLimit = null;
    private Capacity hardCapacityLimit = null;
    private Capacity softCapacityLimit = null;
    private Capacity threshold = null;

    private Long usedFiles = null;
    private Capacity usedCapacity = null;

    private final QuotaKey key;

    /**
     * Type and internal volume must be non-null. The qtree may be null, in which case the key uses
     * a null qtree name and no QtreeId is written.
     */
    Quota(Storage parent, QuotaType type, InternalVolume internalVolume, Qtree qtree, String target, GuidSupplier guidSupplier) {
        super(parent, "Quota");
        this.type = Preconditions.checkNotNull(type);
        this.internalVolume = Preconditions.checkNotNull(internalVolume);
        this.qtree = qtree;
        this.userOrGroupTarget = toUserOrGroupTarget(type, target);

        // Without a supplier the key is derived from its parts, so the same storage, type, volume,
        // qtree name and target always give equal keys. With a supplier, the key is whatever GUID
        // the supplier returns.
        if (guidSupplier == null) {
            this.key = new QuotaKey(parent.getKey(), type, internalVolume.getKey().getInternalVolumeId(), qtree == null ? null : qtree.getName(), userOrGroupTarget);
        }
        else {
            this.key = new QuotaKey(guidSupplier.get());
        }
    }

    /**
     * Only user and group quotas keep a target, and an empty string becomes null. A tree quota
     * given target "x" gets null, so a target never affects a tree quota's key.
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
     * Returns 0 for an unset limit, so callers cannot tell unset from an explicit zero. An
     * unlimited limit comes back as Long.MAX_VALUE.
     */
    public long getHardFileLimit() {
        return hardFileLimit == null ? 0L : hardFileLimit;
    }

    public void setHardFileLimit(long hardFileLimit) {
        this.hardFileLimit = hardFileLimit;
    }

    public void setHardFileUnlimited() {
        this.hardFileLimit = UNLIMITED_LONG;
    }

    public long getSoftFileLimit() {
        return softFileLimit == null ? 0L : softFileLimit;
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
     * Gives the qtree the same object as its hard limit. A user or group quota leaves the qtree
     * untouched.
     */
    public void setHardCapacityLimit(Capacity hardCapacityLimit) {
        this.hardCapacityLimit = hardCapacityLimit;

        // Backport the values to the qtree if this quota is a tree quota
        if (type == QuotaType.tree && qtree != null) {
            qtree.setQuotaHardCapacityLimit(hardCapacityLimit);
        }
    }

    public void setHardCapacityUnlimited() {
        this.hardCapacityLimit = Capacity.UNLIMITED_CAPACITY;

        // Backport the values to the qtree if this quota is a tree quota
        if (type == QuotaType.tree && qtree != null) {
            qtree.setQuotaHardCapacityUnlimited();
        }
    }

    public Capacity getSoftCapacityLimit() {
        return softCapacityLimit;
    }

    public void setSoftCapacityLimit(Capacity softCapacityLimit) {
        this.softCapacityLimit = softCapacityLimit;

        // Backport the values to the qtree if this quota is a tree quota
        if (type == QuotaType.tree && qtree != null) {
            qtree.setQuotaSoftCapacityLimit(softCapacityLimit);
        }
    }

    public void setSoftCapacityUnlimited() {
        this.softCapacityLimit = Capacity.UNLIMITED_CAPACITY;

        // Backport the values to the qtree if this quota is a tree quota
        if (type == QuotaType.tree && qtree != null) {
            qtree.setQuotaSoftCapacityUnlimited();
        }
    }

    public Capacity getThreshold() {
        return threshold;
    }

    public void setThreshold(Capacity threshold) {
        this.threshold = threshold;
    }

    public void setThresholdUnlimited() {
        this.threshold = Capacity.UNLIMITED_CAPACITY;
    }

    public long getUsedFiles() {
        return usedFiles == null ? 0L : usedFiles;
    }

    public void setUsedFiles(long usedFiles) {
        this.usedFiles = usedFiles;
    }

    public Capacity getUsedCapacity() {
        return usedCapacity;
    }

    /**
     * For a tree quota, the qtree's tree figure is replaced. For user and group quotas, the value
     * is added to the qtree's running sum, so each call on such a quota adds to the qtree again.
     */
    public void setUsedCapacity(Capacity usedCapacity) {
        this.usedCapacity = usedCapacity;

        // Update used capacity on the qtree
        if (qtree != null) {
            if (type == QuotaType.tree) {
                qtree.setTreeQuotaUsedCapacity(usedCapacity);
            }
            else {
                qtree.addUserGroupQuotaUsedCapacity(usedCapacity);
            }
        }
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException {
        // Writes the key object itself, and QtreeId below writes the qtree's key object, not its
        // id string.
        addAttribute(writer, "QuotaId", getKey());
        addAttribute(writer, "Type", type);
        addAttribute(writer, "InternalVolumeId", internalVolume.getKey().getInternalVolumeId());
        if (qtree != null) {
            addAttribute(writer, "QtreeId", qtree.getKey());
        }
        addAttribute(writer, "UserOrGroupTarget", userOrGroupTarget);
        // File limits turn the MAX_VALUE sentinel into -1 and otherwise pass the boxed value,
        // which may be null.
        addAttribute(writer, "HardFileLimit", UNLIMITED_LONG.equals(hardFileLimit) ? "-1" : hardFileLimit);
        addAttribute(writer, "SoftFileLimit", UNLIMITED_LONG.equals(softFileLimit) ? "-1" : softFileLimit);
        // Unlike on Qtree, capacity limits and the threshold are always written. Unlimited becomes
        // -1, and other values are converted with valueForXML using Unit.MB_1024.
        addAttribute(writer, "HardCapacityLimitMB",
                     Capacity.isUnlimited(hardCapacityLimit) ? "-1"
                     : Capacity.valueForXML(hardCapacityLimit, Capacity.Unit.MB_1024));
        addAttribute(writer, "SoftCapacityLimitMB",
                     Capacity.isUnlimited(softCapacityLimit) ? "-1"
                     : Capacity.valueForXML(softCapacityLimit, Capacity.Unit.MB_1024));
        addAttribute(writer, "ThresholdMB",
                     Capacity.isUnlimited(threshold)? "-1"
                     : Capacity.valueForXML(threshold, Capacity.Unit.MB_1024));
        addAttribute(writer, "UsedFiles", UNLIMITED_LONG.equals(usedFiles) ? "-1" : usedFiles);
        // A null used capacity is written as -1, the same marker used for unlimited limits.
        addAttribute(writer, "UsedCapacityMB", usedCapacity == null ? "-1" : usedCapacity.value(Capacity.Unit.MB_1024));
    }

    public enum QuotaType {
        user,
        group,
        tree
    }

    public static final class QuotaKey extends GuidKey {

        /**
         * Passes the parts as objects, including the StorageKey and the enum type, with null for a
         * missing qtree name or target.
         */
        public QuotaKey(Storage.StorageKey storageKey, QuotaType type, String internalVolumeName, String qtreeName, String userOrGroupTarget) {
            super(KeyUtils.concat(storageKey, type, internalVolumeName, qtreeName, userOrGroupTarget));
        }

        public QuotaKey(String guid) {
            super(guid);
        }
    }

}
