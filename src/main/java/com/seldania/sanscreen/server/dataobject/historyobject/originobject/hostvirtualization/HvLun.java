/*
 * Models a history-tracked LUN seen from host virtualization: number, tid, policy, disk name,
 * volume UUID and the ids of its data store and host, identified by an oid. update compares seven
 * mutable values with another LUN's; if any differs it overwrites them all and marks the object
 * updated. It clears the flag first, so the result covers just that call. The oid is left out of
 * update and serves the typed key and, through setOid, the base id. equals and hashCode
 * dereference every reference field without null checks, so a LUN with any null field throws when
 * compared or hashed.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization;

import com.seldania.sanscreen.server.dataobject.historyobject.key.OidKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.tables.idgenerator.OidIdGenerator;

public class HvLun extends OriginObject {
    private static final long serialVersionUID = 1L;
    private String oid;
    private String number;
    private long tid;
    private String policy;
    private String diskName;
    private String volumeUuid;
    private Long dataStoreId;
    private Long hostId;

    private HvLun() {
    }

    /**
     * Full form that passes the change id, the start, end and create times and the
     * create/terminate flags to the base class.
     */
    public HvLun(Long id, Long originId, String oid, String number, long tid, String policy, String diskName,
        String volumeUuid, Long dataStoreId, Long hostId, int changeId, long startTime, long endTime, long createTime,
        boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.oid = oid;
        this.number = number;
        this.tid = tid;
        this.policy = policy;
        this.diskName = diskName;
        this.volumeUuid = volumeUuid;
        this.dataStoreId = dataStoreId;
        this.hostId = hostId;
    }

    /**
     * Short form that gives the base class only id and origin id.
     */
    public HvLun(Long id, Long originId, String oid, String number, long tid, String policy, String diskName,
        String volumeUuid, Long dataStoreId, Long hostId) {
        super(id, originId);
        this.oid = oid;
        this.number = number;
        this.tid = tid;
        this.policy = policy;
        this.diskName = diskName;
        this.volumeUuid = volumeUuid;
        this.dataStoreId = dataStoreId;
        this.hostId = hostId;
    }

    /**
     * Copies all eight own fields, in a different order than they are declared, but takes only id
     * and origin id from the base.
     */
    public HvLun(HvLun other) {
        super(other.getId(), other.getOriginId());
        this.policy = other.getPolicy();
        this.diskName = other.getDiskName();
        this.volumeUuid = other.getVolumeUuid();
        this.dataStoreId = other.getDataStoreId();
        this.hostId = other.getHostId();
        this.tid = other.getTid();
        this.number = other.getNumber();
        this.oid = other.getOid();
    }

    public String getOid() {
        return oid;
    }

    /**
     * Also rederives the base id from the new oid through OidIdGenerator.
     */
    public void setOid(String oid) {
        this.oid = oid;
        setId(OidIdGenerator.getObjId(oid));
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getDiskName() {
        return diskName;
    }

    public void setDiskName(String diskName) {
        this.diskName = diskName;
    }

    public String getVolumeUuid() {
        return volumeUuid;
    }

    public void setVolumeUuid(String volumeUuid) {
        this.volumeUuid = volumeUuid;
    }

    public Long getDataStoreId() {
        return dataStoreId;
    }

    public void setDataStoreId(Long dataStoreId) {
        this.dataStoreId = dataStoreId;
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    /**
     * other must be an HvLun, otherwise the cast throws ClassCastException. The seven values are
     * passed in update's parameter order, which differs from the field declaration order.
     */
    @Override
    public boolean update(OriginObject other) {
        final HvLun hvLun = (HvLun) other;
        return update(hvLun.getPolicy(), hvLun.getDiskName(), hvLun.getVolumeUuid(), hvLun.getDataStoreId(),
            hvLun.getHostId(), hvLun.getTid(), hvLun.getNumber());
    }

    /**
     * Example: stored tid 2 and number "5", new tid 3 with everything else equal; tid != newTid
     * fires, all seven fields are rewritten, setUpdated runs and true is returned. Every stored
     * reference field is dereferenced, so each must be non-null. The setters used for volume UUID,
     * data store and host only assign, so they act like the direct assignments.
     */
    public boolean update(String newPolicy, String newDiskName, String newVolumeUuid, Long newDataStoreId,
        Long newHostId, long newTid, String newNumber) {
        setUnchanged();
        if (!policy.equals(newPolicy) || !diskName.equals(newDiskName) || !volumeUuid.equals(newVolumeUuid)
            || !dataStoreId.equals(newDataStoreId) || !hostId.equals(newHostId) || tid != newTid
            || !number.equals(newNumber)) {
            policy = newPolicy;
            diskName = newDiskName;
            setVolumeUuid(newVolumeUuid);
            setDataStoreId(newDataStoreId);
            setHostId(newHostId);
            tid = newTid;
            number = newNumber;
            setUpdated();
        }
        return isUpdate();
    }

    @Override
    public HvLunKey getKey() {
        return getKey(oid);
    }

    /**
     * Checks base state first, then tid, then each reference field in turn.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        HvLun lun = (HvLun) o;

        if (tid != lun.tid) return false;
        if (!dataStoreId.equals(lun.dataStoreId)) return false;
        if (!diskName.equals(lun.diskName)) return false;
        if (!volumeUuid.equals(lun.volumeUuid)) return false;
        if (!hostId.equals(lun.hostId)) return false;
        if (!number.equals(lun.number)) return false;
        if (!oid.equals(lun.oid)) return false;
        return policy.equals(lun.policy);

    }

    /**
     * Covers the same fields as equals and folds the long tid into an int.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + oid.hashCode();
        result = 31 * result + number.hashCode();
        result = 31 * result + (int) (tid ^ (tid >>> 32));
        result = 31 * result + policy.hashCode();
        result = 31 * result + diskName.hashCode();
        result = 31 * result + volumeUuid.hashCode();
        result = 31 * result + dataStoreId.hashCode();
        result = 31 * result + hostId.hashCode();
        return result;
    }

    public static HvLunKey getKey(String oid) {
        return new HvLunKey(oid);
    }

    /**
     * Passes HvLun.class to OidKey along with the oid.
     */
    public static class HvLunKey extends OidKey<HvLun> {

        private static final long serialVersionUID = 1L;

        public HvLunKey(String oid) {
            super(oid, HvLun.class);
        }
    }
}
