/*
 * Records zoning configuration settings within a fabric. Each record holds a fabric id, a WWN, an
 * active flag, the configuration name, the default zoning behavior and the merge control, plus the
 * id, origin and change/time fields of OriginObject. getKey identifies a record by fabric id, WWN,
 * configuration name and active flag. update replaces the default behavior, the merge control and
 * the configuration name together when any of them differs. equals and hashCode call methods
 * directly on every field of this class, so all of them must be non-null.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ZoneCapabilitiesKey;
import com.seldania.sanscreen.types.DefaultZoneBehaviorType;
import com.seldania.sanscreen.types.MergeControlType;

public class ZoneCapabilities extends OriginObject {
    private static final long serialVersionUID = 1L;
    private Long              fabricId;
    private String            wwn;
    private boolean           active;
    private String            configurationName;
    private DefaultZoneBehaviorType defaultZoningBehavior;
    private MergeControlType  mergeControl;

    /**
     * Default values offered to callers; nothing in this class reads these constants.
     */
    public static final DefaultZoneBehaviorType DEFAULT_DEFAULT_ZONING_BEHAVIOR = DefaultZoneBehaviorType.PERMIT;
    public static final int           DEFAULT_ACTIVE_CONFIGURATION   = 1;
    public static final MergeControlType DEFAULT_MARGE_CONTROL = MergeControlType.PERMIT;
    public static final String        DEFAULT_CONFIGURATION_NAME     = "DEFAULT";

    private ZoneCapabilities() {
    }

    public ZoneCapabilities(Long id, Long originId, Long fabricId, String wwn, boolean active,
                            String configurationName,
                            DefaultZoneBehaviorType defaultZoneBehavior, MergeControlType mergeControl,
                            int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.fabricId = fabricId;
        this.wwn = wwn;
        this.configurationName = configurationName;
        this.active = active;
        this.defaultZoningBehavior = defaultZoneBehavior;
        this.mergeControl = mergeControl;
    }

    public ZoneCapabilities(Long id, Long originId, Long fabricId, String wwn, boolean active,
                            String configurationName, DefaultZoneBehaviorType defaultZoneBehavior, MergeControlType mergeControl) {
        super(id, originId);
        this.fabricId = fabricId;
        this.wwn = wwn;
        this.configurationName = configurationName;
        this.active = active;
        this.defaultZoningBehavior = defaultZoneBehavior;
        this.mergeControl = mergeControl;
    }

    /**
     * Copies every field, including the change id, the times and the create/terminate flags,
     * through the full constructor.
     */
    public ZoneCapabilities(ZoneCapabilities otherData) {
        this(otherData.getId(), otherData.getOriginId(), otherData.getFabricId(), otherData.getWwn(),
             otherData.isActive(), otherData.getConfigurationName(), otherData.getDefaultZoningBehavior(),
             otherData.getMergeControl(),
             otherData.getChangeId(), otherData.getStartTime(), otherData.getEndTime(), otherData.getCreateTime(),
             otherData.isCreateRecord(), otherData.isTerminateRecord());
    }

    /**
     * The key includes configurationName, and update can replace configurationName, so the key
     * returned after such an update differs from the one returned before it.
     */
    public Key getKey() {
        return new ZoneCapabilitiesKey(fabricId, wwn, configurationName, active);
    }

    public String getWwn() {
        return wwn;
    }

    public void setWwn(String wwn) {
        this.wwn = wwn;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getConfigurationName() {
        return configurationName;
    }

    public void setConfigurationName(String configurationName) {
        this.configurationName = configurationName;
    }

    public DefaultZoneBehaviorType getDefaultZoningBehavior() {
        return defaultZoningBehavior;
    }

    public void setDefaultZoningBehavior(DefaultZoneBehaviorType defaultZoningBehavior) {
        this.defaultZoningBehavior = defaultZoningBehavior;
    }

    public MergeControlType getMergeControl() {
        return mergeControl;
    }

    public void setMergeControl(MergeControlType mergeControl) {
        this.mergeControl = mergeControl;
    }

    public Long getFabricId() {
        return fabricId;
    }

    public void setFabricId(Long fabricId) {
        this.fabricId = fabricId;
    }

    /**
     * Casts other without a check, so any other OriginObject subclass throws ClassCastException.
     */
    public boolean update(OriginObject other) {
        ZoneCapabilities zoneCapabilities = (ZoneCapabilities) other;
        return update(zoneCapabilities.getDefaultZoningBehavior(), zoneCapabilities.getMergeControl(),
                      zoneCapabilities.getConfigurationName());
    }

    /**
     * Each comparison runs even after one has found a difference, because |= does not
     * short-circuit; every current getter value must be non-null, since equals is called on it. If
     * anything differs, all three fields are overwritten, so with only merge control changed the
     * other two are reassigned equal values. The result is isUpdate after setUnchanged and, on a
     * difference, setUpdated.
     */
    public boolean update(DefaultZoneBehaviorType new_defaultZoningBehavior, MergeControlType new_margeControl,
                          String new_configurationName) {
        setUnchanged();
        boolean curIsUpdate = !getDefaultZoningBehavior().equals(new_defaultZoningBehavior);
        curIsUpdate |= !getMergeControl().equals(new_margeControl);
        curIsUpdate |= !getConfigurationName().equals(new_configurationName);
        if (curIsUpdate) {
            setDefaultZoningBehavior(new_defaultZoningBehavior);
            setMergeControl(new_margeControl);
            setConfigurationName(new_configurationName);
            setUpdated();
        }
        return isUpdate();
    }

    @Override
    public String toString() {
        return "id:" + getId() + "  " + "wwn:" + getWwn() + " name:" + getConfigurationName() + " active:" + isActive();
    }

    /**
     * Uses instanceof, so a subclass instance may compare equal; wwn, configurationName,
     * defaultZoningBehavior, fabricId and mergeControl must be non-null on this object, since
     * equals is called on each of them directly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ZoneCapabilities)) return false;
        if (!super.equals(o)) return false;

        final ZoneCapabilities zoneCapabilities = (ZoneCapabilities) o;

        if (active != zoneCapabilities.active) return false;
        if (!wwn.equals(zoneCapabilities.wwn)) return false;
        if (!configurationName.equals(zoneCapabilities.configurationName)) return false;
        if (!defaultZoningBehavior.equals(zoneCapabilities.defaultZoningBehavior)) return false;
        if (!fabricId.equals(zoneCapabilities.fabricId)) return false;
        if (!mergeControl.equals(zoneCapabilities.mergeControl)) return false;

        return true;
    }

    /**
     * Combines the inherited hash with the same six fields as equals, using multiplier 29; a null
     * field throws NullPointerException instead of adding 0.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 29 * result + fabricId.hashCode();
        result = 29 * result + wwn.hashCode();
        result = 29 * result + (active ? 1 : 0);
        result = 29 * result + configurationName.hashCode();
        result = 29 * result + defaultZoningBehavior.hashCode();
        result = 29 * result + mergeControl.hashCode();
        return result;
    }
}
