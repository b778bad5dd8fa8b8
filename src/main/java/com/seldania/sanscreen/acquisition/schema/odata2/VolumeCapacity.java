package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.util.Capacity;

import java.io.Serializable;

/**
 * Capacity figures for one volume or volume member. Raw capacity is derived on each call and never
 * stored.
 */
public class VolumeCapacity implements Serializable {

    private final BaseVolume parent;

    private Capacity capacity;
    private Capacity usedCapacity;
    private Capacity writtenCapacity;
    private String redundancy;

    /**
     * Once set, this flag cannot be cleared. It forces both used and raw capacity to zero.
     */
    private boolean rawCapacityInExternalPool = false;

    protected VolumeCapacity(BaseVolume parent) {
        this.parent = parent;
    }

    public Capacity getCapacity() {

        return capacity;
    }

    public void setCapacity(Capacity capacity) {
        this.capacity = Capacity.create(capacity);
    }

    public Capacity getUsedCapacity() {
        if(isRawCapacityInExternalPool()) {
            /**
             * When volume is in external pool we must not return usedcapacity for it,
             * even if passed to us from acquisition.
             */
            return Capacity.create();
        }
        return usedCapacity;
    }

    public void setUsedCapacity(Capacity usedCapacity) {
        this.usedCapacity = Capacity.create(usedCapacity);
    }

    public Capacity getWrittenCapacity() {
        return writtenCapacity;
    }

    public void setWrittenCapacity(Capacity writtenCapacity) {
        this.writtenCapacity = Capacity.create(writtenCapacity);
    }

    public String getRedundancy() {
        return redundancy;
    }

    public void setRedundancy(String redundancy) {
        this.redundancy = redundancy;
    }

    /**
     * Zero when the volume is virtual or in an external pool. A MetaVolume returns the sum of its
     * members' raw capacities. Any other volume returns capacity times the pool's raw-to-usable
     * ratio, for example 1000 bytes at ratio 1.25 gives 1250 bytes.
     */
    public final Capacity getRawCapacity() {
        // When volume is mapped to an external pool, we must not return any raw capacity.
        // Additionally, if it is a virtual volume, we can return no raw capacity also.
        if (parent.isVirtual() || isRawCapacityInExternalPool()) {
            return Capacity.create();
        }

        if (parent instanceof MetaVolume) {
            Capacity rawCapacity = Capacity.create();
            MetaVolume meta = MetaVolume.class.cast(parent);
            // Each member applies these rules itself, so a virtual member or one in an external
            // pool adds zero.
            for (VolumeMember member : meta.getMembers().values()) {
                rawCapacity.add(member.getCapacity().getRawCapacity());
            }
            return rawCapacity;

        } else {
            float ratio = parent.getUnderlyingStoragePool().getCapacity().getRawToUsableRatio();
            // Requires capacity to be set and an underlying storage pool. The cast truncates, so
            // 1000 bytes at ratio 1.3333 gives 1333 bytes.
            long rawCapacity = (long) (this.capacity.value(Capacity.Unit.BYTE) * ratio);

            return Capacity.create(rawCapacity, Capacity.Unit.BYTE);
        }
    }

    /**
     * Marks the volume as residing in an external pool.
     */
    public final void setRawCapacityInExternalPool() {
        this.rawCapacityInExternalPool = true;
    }

    /**
     * Shows if volume is reported to reside in an external pool
     * @return
     *      true in case it is reported to reside in an external pool, i.e. no raw capacity
     *      should be returned for volume, and its members if it resides in an externally
     *      located metavolume.
     */
    public final boolean isRawCapacityInExternalPool() {
        return this.rawCapacityInExternalPool;
    }
}
