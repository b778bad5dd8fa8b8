/*
 * Models one qtree under an internal volume as an XML node. The constructor fixes the name, type
 * and a GUID-based key, while security style, status, oplocks and the quota capacities are filled
 * in later, the quota ones through package-private setters. Quota objects that target this qtree
 * push their hard and soft limits and their used capacity into it. A tree quota sets its own used
 * value, while user and group quotas feed one lazily created Capacity through Capacity.add.
 * marshallAttributes writes all of this, preferring the tree quota's used value over the user and
 * group value.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.google.common.base.Preconditions;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Qtree: maps to a Qtree in the xml schema.
 * contains:  			nothing
 */
public class Qtree extends XMLNode<InternalVolume> {

	/**
	 * Built only from the GUID string passed to the constructor, so getId returns that GUID rather
	 * than a value derived from the name.
	 */
	private final QtreeKey key;
	private final String name;
    private final Type type;
    private SecurityStyle securityStyle;
    private String status;
    private Boolean oplocks;
    /**
     * Stays null until a tree quota sets it, and marshallAttributes omits the attribute while it
     * is null; Capacity.UNLIMITED_CAPACITY is written as -1.
     */
    private Capacity quotaHardCapacityLimit;
    private Capacity quotaSoftCapacityLimit;
    /**
     * Set only from a tree quota, and it takes precedence over userQuotaUsedCapacity in both
     * getQuotaUsedCapacity and marshalling.
     */
    private Capacity treeQuotaUsedCapacity;
    /**
     * Used capacity fed from user and group quotas, created empty on the first addition.
     */
    private Capacity userQuotaUsedCapacity;

    Qtree(InternalVolume internalVolume, String name, Type type, String guidKey) {
        super(internalVolume, "Qtree");
        // A null or empty name throws IllegalArgumentException; a null type or guidKey throws
        // NullPointerException.
        Preconditions.checkArgument(StringUtils.isNotEmpty(name));
        this.name = name;
        this.type = Objects.requireNonNull(type);
        this.key = new QtreeKey(Objects.requireNonNull(guidKey));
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
     * Returns the GUID held in the key, which is also what marshallAttributes writes as QtreeId.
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

    void setQuotaHardCapacityUnlimited() {
        this.quotaHardCapacityLimit = Capacity.UNLIMITED_CAPACITY;
    }

    public Capacity getQuotaSoftCapacityLimit() {
        return quotaSoftCapacityLimit;
    }

    void setQuotaSoftCapacityLimit(Capacity quotaSoftCapacityLimit) {
        this.quotaSoftCapacityLimit = quotaSoftCapacityLimit;
    }

    void setQuotaSoftCapacityUnlimited() {
        this.quotaSoftCapacityLimit = Capacity.UNLIMITED_CAPACITY;
    }

    /**
     * Uses the user and group value only when no tree quota value has been set, so once a tree
     * value exists, user quota additions no longer affect the result.
     */
    public Capacity getQuotaUsedCapacity() {
        return Objects.isNull(this.treeQuotaUsedCapacity) ? this.userQuotaUsedCapacity : this.treeQuotaUsedCapacity;
    }

    void setTreeQuotaUsedCapacity(Capacity quotaUsedCapacity) {
        this.treeQuotaUsedCapacity = quotaUsedCapacity;
    }

    /**
     * The first call creates an empty Capacity so that later calls go through add on that same
     * object. Each user or group Quota that names this qtree calls this from setUsedCapacity.
     */
    void addUserGroupQuotaUsedCapacity(Capacity quotaUsedCapacity) {
        if (Objects.isNull(this.userQuotaUsedCapacity)) {
            this.userQuotaUsedCapacity = Capacity.create();
        }
        this.userQuotaUsedCapacity.add(quotaUsedCapacity);
    }

    public Type getType() {
        return type;
    }

    /**
     * Holds either a key derived by concatenating the storage key text, internal volume id and
     * name, or a GUID given directly. Qtree's own constructor uses only the GUID form.
     */
    public static final class QtreeKey extends GuidKey {
		/**
		 * Construct a key from the (hierarchical) key components.
		 * Note that the 'name' parameter has to correspond with the Qtree's name.
         *
		 * @param storageKey reference to the storage this qtree is on.
		 * @param internalVolumeId key of the internal volume this qtree is on.
		 * @param name the name of the qtree.
		 */
		public QtreeKey(Storage.StorageKey storageKey, String internalVolumeId, String name) {
			super(KeyUtils.concat(storageKey.toString(), internalVolumeId, name));
		}

		/**
		 * Constructor, used when generated GUID is known upfront (explicit GUID injection).
		 * @param guid for this key.
		 */
		public QtreeKey(String guid) {
			super(guid);
		}
	}

    /**
     * Delegates to the parent internal volume, so the pool is whatever that volume reports.
     */
    public StoragePool getStoragePool() {
        return getParent().getStoragePool();
    }

    @Override
    protected void marshallAttributes(final Writer out) throws IOException {
        addAttribute(out, "QtreeId", getId());
        // Default-type qtrees are written with the name "-" whatever name was given; for example,
        // a DEFAULT qtree named "vol0" marshals Name as "-".
        String marshaledName = type == Type.DEFAULT ? "-" : name;
        addAttribute(out, "Name", marshaledName);
        addAttribute(out, "SecurityStyle", securityStyle);
        addAttribute(out, "Status", status);
        addAttribute(out, "Oplocks", oplocks);
        addAttribute(out, "Type", type);
        if (quotaHardCapacityLimit != null) {
            // An unlimited limit is written as -1; otherwise the value is formatted in 1024-based
            // MB by Capacity.valueForXML.
            addAttribute(out, "QuotaHardCapacityLimitMB", Capacity.isUnlimited(quotaHardCapacityLimit) ? "-1" : Capacity.valueForXML(quotaHardCapacityLimit, Capacity.Unit.MB_1024));
        }
        if (quotaSoftCapacityLimit != null) {
            addAttribute(out, "QuotaSoftCapacityLimitMB", Capacity.isUnlimited(quotaSoftCapacityLimit) ? "-1" : Capacity.valueForXML(quotaSoftCapacityLimit, Capacity.Unit.MB_1024));
        }
        // The tree quota's used value wins, the user and group value is written only when no tree
        // value exists, and the attribute is left out when both are null.
        if (treeQuotaUsedCapacity != null) {
            addAttribute(out, "QuotaUsedCapacityMB", Long.valueOf(treeQuotaUsedCapacity.value(Capacity.Unit.MB_1024)));
        } else if (userQuotaUsedCapacity != null) {
            addAttribute(out, "QuotaUsedCapacityMB", Long.valueOf(userQuotaUsedCapacity.value(Capacity.Unit.MB_1024)));
        }
    }

    public enum SecurityStyle {
        unix,
        ntfs,
        mixed
    }

	/**
	 * DEFAULT changes the marshalled Name to "-", while EXPLICIT keeps the real name.
	 */
	public enum Type {
	    DEFAULT,
		EXPLICIT
    }

}
