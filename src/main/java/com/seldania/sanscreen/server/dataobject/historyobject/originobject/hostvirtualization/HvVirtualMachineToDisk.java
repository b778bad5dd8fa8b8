/*
 * Holds one history record linking a virtual machine id to a virtual disk id, identified by an oid
 * string kept in this class and built on OriginObject's id, origin and change-tracking state.
 * Callers pass either the full history state (change id, times, create and terminate flags) or
 * only id and origin. update compares an incoming record's two ids with the current ones and
 * replaces both together when either differs. The instance and static getKey methods both wrap the
 * oid in the nested OidKey subclass, so a key can be built from an oid alone.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization;

import com.seldania.sanscreen.server.dataobject.historyobject.key.OidKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.tables.idgenerator.OidIdGenerator;

public class HvVirtualMachineToDisk extends OriginObject {
    private static final long serialVersionUID = 1L;
    private String oid;
    private Long virtualMachineId;
    private Long virtualDiskId;

    /**
     * Private and leaves every field null, so outside code can reach it only through reflection.
     */
    private HvVirtualMachineToDisk() {
    }

    public HvVirtualMachineToDisk(Long id, Long originId,
                                   String oid,
                                   Long virtualMachineId,
                                   Long virtualDiskId,
                                   int changeId,
                                   long startTime,
                                   long endTime,
                                   long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.oid = oid;
        this.virtualMachineId = virtualMachineId;
        this.virtualDiskId = virtualDiskId;
    }

    public HvVirtualMachineToDisk(Long id, Long originId, String oid, Long virtualMachineId, Long virtualDiskId) {
        super(id, originId);
        this.oid = oid;
        this.virtualMachineId = virtualMachineId;
        this.virtualDiskId = virtualDiskId;
    }

    /**
     * Goes through the two-argument super constructor, so only id, origin, oid and the two link
     * ids are taken from the source; the change id, times and flags are whatever that constructor
     * sets.
     */
    public HvVirtualMachineToDisk(HvVirtualMachineToDisk other) {
        super(other.getId(), other.getOriginId());
        this.oid = other.getOid();
        this.virtualMachineId = other.getVirtualMachineId();
        this.virtualDiskId = other.getVirtualDiskId();
    }

    public String getOid() {
        return oid;
    }

    @SuppressWarnings("unused")
    public void setOid(String oid) {
        this.oid = oid;
        // Also replaces the inherited id with the value OidIdGenerator.getObjId returns for the
        // new oid, so id and oid change together.
        this.setId(OidIdGenerator.getObjId(oid));
    }

    public Long getVirtualMachineId() {
        return virtualMachineId;
    }

    public void setVirtualMachineId(Long virtualMachineId) {
        this.virtualMachineId = virtualMachineId;
    }

    public Long getVirtualDiskId() {
        return virtualDiskId;
    }

    public void setVirtualDiskId(Long virtualDiskId) {
        this.virtualDiskId = virtualDiskId;
    }

    @Override
    public boolean update(OriginObject other) {
        // Throws ClassCastException when other is not an HvVirtualMachineToDisk.
        HvVirtualMachineToDisk hvVirtualMachineToDisk = (HvVirtualMachineToDisk) other;
        return update(hvVirtualMachineToDisk.getVirtualMachineId(),
                hvVirtualMachineToDisk.getVirtualDiskId());
    }

    public boolean update(Long newVirtualMachineId, Long newVirtualDiskId) {
        // setUnchanged runs first and setUpdated only when an id differs; the result is what
        // isUpdate reports after those calls. Both current ids must be non-null, since equals is
        // called on them. Example: current (vm 7, disk 3), new (7, 4): the disk ids differ, so
        // both fields are assigned and setUpdated runs.
        setUnchanged();
        if (!this.virtualDiskId.equals(newVirtualDiskId) ||
                !this.virtualMachineId.equals(newVirtualMachineId)) {
            this.virtualDiskId = newVirtualDiskId;
            this.virtualMachineId = newVirtualMachineId;
            setUpdated();
        }
        return isUpdate();
    }

    @Override
    public HvVirtualMachineToDiskKey getKey() {
        return getKey(oid);
    }

    @Override
    public String toString() {
        return "HvVirtualMachineToDisk{" +
                "oid='" + oid + '\'' +
                ", virtualMachineId=" + virtualMachineId +
                ", virtualDiskId=" + virtualDiskId +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        HvVirtualMachineToDisk that = (HvVirtualMachineToDisk) o;

        // All three fields are dereferenced, so this object needs non-null oid and ids; the
        // getClass check keeps subclasses from matching.
        return oid.equals(that.oid) && virtualDiskId.equals(that.virtualDiskId) && virtualMachineId.equals(that.virtualMachineId);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + oid.hashCode();
        result = 31 * result + virtualMachineId.hashCode();
        result = 31 * result + virtualDiskId.hashCode();
        return result;
    }

    public static HvVirtualMachineToDiskKey getKey(String oid) {
        return new HvVirtualMachineToDiskKey(oid);
    }

    public static class HvVirtualMachineToDiskKey extends OidKey<HvVirtualMachineToDisk> {
        private static final long serialVersionUID = 1L;
        public HvVirtualMachineToDiskKey(String oid) {
            super(oid, HvVirtualMachineToDisk.class);
        }
    }
}
