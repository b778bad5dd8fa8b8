/*
 * Extends the disk group record with an attached capacity dynamic-attributes object, through which
 * the used capacity is read and written. The attribute is not set by the constructor, so
 * setDynamicAttribute must be called before either used-capacity accessor.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

/**
 * A DiskGroup that carries its capacity dynamic attributes.
 */
public class DiskGroupEx extends DiskGroup {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null until setDynamicAttribute is called.
     */
    private CapacityDynamicAttributes dynamicAttribute;

    public DiskGroupEx(Long objId, Long originId, String identifier, Long storageId, String name,
            String vendorDiskGroupType, String diskType, String status, String redundancy,
            boolean virtual, String vendorTier, long totalCapacityMB, long physicalDiskCapacityMB,
            int changeId, long startTime, long endTime, long createTime, boolean isCreate,
            boolean isTerminate)
    {
        // totalCapacityMB is stored as the parent's capacityMB.
        super(objId, originId, identifier, storageId, name, vendorDiskGroupType, diskType, status,
                redundancy, virtual, vendorTier, totalCapacityMB, physicalDiskCapacityMB, changeId,
                startTime, endTime, createTime, isCreate, isTerminate);
    }

    public CapacityDynamicAttributes getDynamicAttribute() {
        return dynamicAttribute;
    }

    public void setDynamicAttribute(CapacityDynamicAttributes dynamicAttribute) {
        this.dynamicAttribute = dynamicAttribute;
    }

    public long getUsedCapacityMB() {
        // Delegates to the attached object and throws NullPointerException if none has been set.
        // setUsedCapacityMB below changes that same object, so every other holder of it sees the
        // new value.
        return dynamicAttribute.getUsedCapacityMB();
    }

    public void setUsedCapacityMB(long usedCapacityMB) {
        dynamicAttribute.setUsedCapacityMB(usedCapacityMB);
    }

}
