/*
 * Extends a volume record with two attribute holders, a general one and a capacity one, which are
 * attached after construction through their setters. The public constructor passes every argument
 * unchanged to the parent volume constructor and sets neither holder. The used-capacity getter and
 * setter read and write through the capacity holder, so setCapacityDynamicAttribute must be called
 * with a non-null holder before either is used, or they throw NullPointerException.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

public class VolumeEx extends Volume {

    private static final long serialVersionUID = 1L;
    private Volume.DynamicAttributes dynamicAttribute;
    private Volume.CapacityDynamicAttributes capacityDynamicAttribute;

    /**
     * Only reachable from inside the class or by reflection, and leaves both attribute holders
     * null.
     */
    private VolumeEx() {
        super();
    }

    public VolumeEx(Long id, Long originId, String name, String simpleName, String label, long capacityMB, long rawCapacityMB, long actualCapacityMB, String type, Long storageId,
                    Long internalVolumeId, Long qtreeId, boolean thinProvisioned, boolean replicaSource, boolean replicaTarget, boolean snapshot,
                    long cylinders, String diskGroup, boolean virtual, boolean meta, String virtualStorage, String head, String protectionType, Long autoTierPolicyId, boolean multiPoolTier,
                    String uuid, boolean mainframe, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {

        super(id, originId, name, simpleName, label, capacityMB, rawCapacityMB, actualCapacityMB, type, storageId, internalVolumeId, qtreeId, thinProvisioned, replicaSource, replicaTarget, snapshot,
              cylinders, diskGroup, virtual, meta, virtualStorage, head, protectionType, autoTierPolicyId, multiPoolTier, uuid, mainframe, changeId, startTime, endTime, createTime, isCreate,
              isTerminate);
    }

    public Volume.DynamicAttributes getDynamicAttribute() {
        return this.dynamicAttribute;
    }

    public void setDynamicAttribute(Volume.DynamicAttributes dynamicAttribute) {
        this.dynamicAttribute = dynamicAttribute;
    }

    public Volume.CapacityDynamicAttributes getCapacityDynamicAttribute() {
        return this.capacityDynamicAttribute;
    }

    public void setCapacityDynamicAttribute(Volume.CapacityDynamicAttributes capacityDynamicAttribute) {
        this.capacityDynamicAttribute = capacityDynamicAttribute;
    }

    /**
     * Reads from the attached capacity holder and throws NullPointerException when none has been
     * set.
     */
    public long getUsedCapacityMB() {
        return this.capacityDynamicAttribute.getUsedCapacityMB();
    }

    /**
     * Writes into the holder object itself, so any other reference to the same holder sees the new
     * value.
     */
    public void setUsedCapacityMB(long usedCapacityMB) {
        this.capacityDynamicAttribute.setUsedCapacityMB(usedCapacityMB);
    }
}
