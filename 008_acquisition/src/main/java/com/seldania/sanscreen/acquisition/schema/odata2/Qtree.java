/*
 * Models a qtree under an internal volume as an XML node, identified by a GUID key and written out
 * as a Qtree element with attributes. The name and type are fixed at construction, and the other
 * fields are filled in later through setters. Several of those setters are package-private and are
 * called by Quota when a tree quota's limits, or any quota's used capacity, change. Used capacity
 * is kept in two places: a tree quota's value, which replaces the previous one, and a running sum
 * of user and group quota usage. The tree value wins whenever it is present, both in the getter
 * and in the XML.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.google.common.base.Preconditions;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class Qtree extends XMLNode<InternalVolume> {

    private final String name;
    private final Type type;
    private SecurityStyle securityStyle;
    private String status;
    private Boolean oplocks;
    private Capacity quotaHardCapacityLimit;
    private Capacity quotaSoftCapacityLimit;
    private Capacity treeQuotaUsedCapacity;
    private Capacity userQuotaUsedCapacity;

    private final QtreeKey key;

    /**
     * A null or empty name fails the argument check, and a null type or GUID throws
     * NullPointerException. The key wraps the given GUID directly and is not built from the name.
     */
    Qtree(InternalVolume internalVolume, String name, Type type, String guidKey) {
        super(internalVolume, "Qtree");

        Preconditions.checkArgument(StringUtils.isNotEmpty(name));
        Objects.requireNonNull(type);
        Objects.requireNonNull(guidKey);

        this.name = name;
        this.type = type;
        this.key = new QtreeKey(guidKey);
    }

    @Override
    public final QtreeKey getKey() {
        return key;
    }

    @Override
    protected boolean supportsGuidKeyVersioning() {
        return true;
    }

    /**
     * Returns the key's value, which is the same value written out as QtreeId.
     */
    public String getId() {
        return key.get();
    }

    public String getName() {
        return name;
    }

    public SecurityStyle getSecurityStyle() {
        return securityStyle;
    }

    public void setSecurityStyle(SecurityStyle securityStyle) {
        this.securityStyle = securityStyle;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getOplocks() {
        return oplocks;
    }

    public void setOplocks(Boolean oplocks) {
        this.oplocks = oplocks;
    }

    public Capacity getQuotaHardCapacityLimit() {
        return quotaHardCapacityLimit;
    }

    void setQuotaHardCapacityLimit(Capacity quotaHardCapacityLimit) {
        this.quotaHardCapacityLimit = quotaHardCapacityLimit;
    }

    /**
     * Stores the shared UNLIMITED_CAPACITY marker. Marshalling checks it with Capacity.isUnlimited
     * and writes -1 in place of a size.
     */
    void setQuotaHardCapacityUnlimited() {
        quotaHardCapacityLimit = Capacity.UNLIMITED_CAPACITY;
    }

    public Capacity getQuotaSoftCapacityLimit() {
        return quotaSoftCapacityLimit;
    }

    void setQuotaSoftCapacityLimit(Capacity quotaSoftCapacityLimit) {
        this.quotaSoftCapacityLimit = quotaSoftCapacityLimit;
    }

    void setQuotaSoftCapacityUnlimited() {
        quotaSoftCapacityLimit = Capacity.UNLIMITED_CAPACITY;
    }

    public Capacity getQuotaUsedCapacity() {
        // A tree quota's figure takes precedence and the user/group sum is only a fallback. The
        // result is null when neither has been set.
        return Objects.isNull(treeQuotaUsedCapacity) ? userQuotaUsedCapacity : treeQuotaUsedCapacity;
    }

    /**
     * Overwrites any earlier tree value; unlike the user/group figure, repeated calls do not sum.
     */
    void setTreeQuotaUsedCapacity(Capacity treeQuotaUsedCapacity) {
        this.treeQuotaUsedCapacity = treeQuotaUsedCapacity;
    }

    /**
     * Creates the running total on first use, then adds each quota's usage into it. For example,
     * two user quotas reporting 10 and 5 leave 15 here.
     */
    void addUserGroupQuotaUsedCapacity(Capacity quotaUsedCapacity) {
        if (Objects.isNull(userQuotaUsedCapacity)) {
            userQuotaUsedCapacity = Capacity.create();
        }
        userQuotaUsedCapacity.add(quotaUsedCapacity);
    }

    public Type getType() {
        return type;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException {
        addAttribute(writer, "QtreeId", getId());
        // A default qtree is marshalled with a dash instead of its name.
        final String marshaledName = type == Type.DEFAULT ? "-" : name;
        addAttribute(writer, "Name", marshaledName);
        addAttribute(writer, "SecurityStyle", securityStyle);
        addAttribute(writer, "Status", status);
        addAttribute(writer, "Oplocks", oplocks);
        addAttribute(writer, "Type", type);
        // Quota limits are optional attributes: they are omitted when never set, written as -1
        // when unlimited, and otherwise converted with valueForXML using Unit.MB_1024.
        if (quotaHardCapacityLimit != null) {
            addAttribute(writer, "QuotaHardCapacityLimitMB",
                         Capacity.isUnlimited(quotaHardCapacityLimit) ? "-1"
                         : Capacity.valueForXML(quotaHardCapacityLimit, Capacity.Unit.MB_1024));
        }
        if (quotaSoftCapacityLimit != null) {
            addAttribute(writer, "QuotaSoftCapacityLimitMB",
                         Capacity.isUnlimited(quotaSoftCapacityLimit) ? "-1"
                         : Capacity.valueForXML(quotaSoftCapacityLimit, Capacity.Unit.MB_1024));
        }
        // Uses the same precedence as getQuotaUsedCapacity: the tree figure if present, otherwise
        // the user/group sum, otherwise no attribute at all.
        if (treeQuotaUsedCapacity != null) {
            addAttribute(writer, "QuotaUsedCapacityMB", treeQuotaUsedCapacity.value(Capacity.Unit.MB_1024));
        }
        else if (userQuotaUsedCapacity != null) {
            addAttribute(writer, "QuotaUsedCapacityMB", userQuotaUsedCapacity.value(Capacity.Unit.MB_1024));
        }
    }

    /**
     * Resolved through the parent node's getStoragePool, so the result depends on the internal
     * volume this qtree was created under.
     */
    public StoragePool getStoragePool() {
        return getParent().getStoragePool();
    }

    public enum SecurityStyle {
        unix,
        ntfs,
        mixed
    }

    public enum Type {
        DEFAULT,
        EXPLICIT
    }

    /**
     * The three-argument constructor concatenates the storage key string, internal volume id and
     * name through KeyUtils. Qtree's own constructor uses the single-GUID form.
     */
    public static final class QtreeKey extends GuidKey {

        public QtreeKey(Storage.StorageKey storageKey, String internalVolumeId, String name) {
            super(KeyUtils.concat(storageKey.toString(), internalVolumeId, name));
        }

        public QtreeKey(String guid) {
            super(guid);
        }
    }

}
