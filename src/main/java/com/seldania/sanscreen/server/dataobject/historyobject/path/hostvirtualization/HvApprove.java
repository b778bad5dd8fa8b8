/*
 * Records, per host, three boolean flags from a host virtualization approval, alongside the
 * HistoryObject history fields. All four fields are final, so a record's values are fixed at
 * construction. getKey wraps only hostId, while equals and hashCode compare hostId and all three
 * flags but ignore the inherited history state.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path.hostvirtualization;

import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.hostvirtualization.HvApproveKey;

public class HvApprove extends HistoryObject {

	private static final long serialVersionUID = 1L;

	protected final Long hostId;

    private final boolean singleStorageProcessor;

    private final boolean identicalVolumeAccess;

    private final boolean identicalVolumeLun;

    public HvApprove(Long id, Long hostId, boolean singleStorageProcessor, boolean identicalVolumeAccess,
                     boolean identicalVolumeLun, int changeId, long startTime, long endTime, long createTime,
                     boolean isCreate, boolean isTerminate) {
		super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.hostId = hostId;
        this.singleStorageProcessor = singleStorageProcessor;
        this.identicalVolumeAccess = identicalVolumeAccess;
        this.identicalVolumeLun = identicalVolumeLun;
    }

    public HvApprove(Long id, Long hostId, boolean singleStorageProcessor, boolean identicalVolumeAccess, boolean identicalVolumeLun) {
        // Passes only the id to the superclass, leaving the history fields to HistoryObject's
        // single-argument constructor.
        super(id);
        this.hostId = hostId;
        this.singleStorageProcessor = singleStorageProcessor;
        this.identicalVolumeAccess = identicalVolumeAccess;
        this.identicalVolumeLun = identicalVolumeLun;
    }

    public Long getHostId() {
        return hostId;
    }

    public boolean isIdenticalVolumeAccess() {
        return identicalVolumeAccess;
    }

    public boolean isIdenticalVolumeLun() {
        return identicalVolumeLun;
    }

    public boolean isSingleStorageProcessor() {
        return singleStorageProcessor;
    }

    @Override
    public int hashCode() {
        // Truncates hostId to its low 32 bits, then folds in each flag as 0 or 1 with multiplier
        // 29. For example, hostId 7 with all flags true steps 7, 204, 5917, 171594. A null hostId
        // throws NullPointerException.
        int res = (int) getHostId().longValue();
        res = 29 * res + (singleStorageProcessor ? 1 : 0);
        res = 29 * res + (identicalVolumeAccess ? 1 : 0);
        res = 29 * res + (identicalVolumeLun ? 1 : 0);
        return res;
    }

    @Override
    public Key getKey() {
        return new HvApproveKey(hostId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Matches any HvApprove subclass through instanceof. hostIds are compared as primitive
        // long values, so two distinct Long objects holding the same number count as equal, and a
        // null hostId on either side throws.
        if (o instanceof HvApprove) {
            HvApprove other = (HvApprove) o;
            if (hostId.longValue() != other.hostId.longValue())
                return false;
            if (singleStorageProcessor != other.singleStorageProcessor)
                return false;
            if (identicalVolumeAccess != other.identicalVolumeAccess)
                return false;
            if (identicalVolumeLun != other.identicalVolumeLun)
                return false;

            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "HostVirtualizationApprove{" +
                "hostId=" + hostId +
                ", singleStorageProcessor=" + singleStorageProcessor +
                ", identicalVolumeAccess=" + identicalVolumeAccess +
                ", identicalVolumeLun=" + identicalVolumeLun +
                '}';
    }
}
