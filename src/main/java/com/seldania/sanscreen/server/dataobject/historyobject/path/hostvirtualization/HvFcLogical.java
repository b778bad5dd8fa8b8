/*
 * Links a virtual machine, host, virtual disk, data store, storage, volume and hypervisor LUN id,
 * tagged with a technology type, as one history record on top of HistoryObject. Every field has a
 * setter, and getKey reads the current values of six of them into a new HvFcLogicalKey, so a key
 * taken after a setter call reflects the change. The key leaves out hvLunId and technologyType, so
 * records that differ only in those give equal keys. Unlike the other keys here, this one accepts
 * null ids in equals and hashCode.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path.hostvirtualization;

import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.TechnologyType;

public class HvFcLogical extends HistoryObject {

	private static final long serialVersionUID = 1L;

	private Long vmId;

    private Long hostId;

    private Long virtualDiskId;

    private Long dataStoreId;

    private Long storageId;

    private Long volumeId;

    private Long hvLunId;

    private TechnologyType technologyType;

    public HvFcLogical(Long id, Long vmId, Long hostId, Long virtualDiskId, Long dataStoreId, Long storageId, Long volumeId,
                       Long hvLunId, TechnologyType technologyType,
                       int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
		super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);

        this.vmId = vmId;
        this.hostId = hostId;
        this.virtualDiskId = virtualDiskId;
        this.dataStoreId = dataStoreId;
        this.storageId = storageId;
        this.volumeId = volumeId;
        this.hvLunId = hvLunId;
        this.technologyType = technologyType;
    }

    public HvFcLogical(Long id, Long vmId, Long hostId, Long virtualDiskId, Long dataStoreId, Long storageId,
                       Long volumeId, Long hvLunId, TechnologyType technologyType) {
		// Passes only the id to the superclass, leaving the history fields to HistoryObject's
		// single-argument constructor.
		super(id);

        this.vmId = vmId;
        this.hostId = hostId;
        this.virtualDiskId = virtualDiskId;
        this.dataStoreId = dataStoreId;
        this.storageId = storageId;
        this.volumeId = volumeId;
        this.hvLunId = hvLunId;
        this.technologyType = technologyType;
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

    public Long getHvLunId() {
        return hvLunId;
    }

    /**
     * Changing hvLunId or technologyType never changes what getKey returns, while the six id
     * setters do.
     */
    public void setHvLunId(Long hvLunId) {
        this.hvLunId = hvLunId;
    }

    public Long getStorageId() {
        return storageId;
    }

    public void setStorageId(Long storageId) {
        this.storageId = storageId;
    }

    public Long getVirtualDiskId() {
        return virtualDiskId;
    }

    public void setVirtualDiskId(Long virtualDiskId) {
        this.virtualDiskId = virtualDiskId;
    }

    public Long getVmId() {
        return vmId;
    }

    public void setVmId(Long vmId) {
        this.vmId = vmId;
    }

    public Long getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(Long volumeId) {
        this.volumeId = volumeId;
    }

    public TechnologyType getTechnologyType() {
        return technologyType;
    }

    public void setTechnologyType(TechnologyType technologyType) {
        this.technologyType = technologyType;
    }

    @Override
    public HvFcLogicalKey getKey() {
        // Returns a new key on each call, so a key obtained earlier does not see later setter
        // changes on this record.
        return new HvFcLogicalKey(vmId, hostId, virtualDiskId, dataStoreId, storageId, volumeId);
    }

    /**
     * Value-based identity over six ids, with a class check that rejects subclasses and other Key
     * types.
     */
    public static class HvFcLogicalKey extends Key<HvFcLogical> {
        private static final long serialVersionUID = 1L;

        private Long vmId;

        private Long hostId;

        private Long virtualDiskId;

        private Long dataStoreId;

        private Long storageId;

        private Long volumeId;

        public HvFcLogicalKey(Long vmId, Long hostId, Long virtualDiskId, Long dataStoreId, Long storageId,
                              Long volumeId) {
            super(HvFcLogical.class);
            this.vmId = vmId;
            this.hostId = hostId;
            this.virtualDiskId = virtualDiskId;
            this.dataStoreId = dataStoreId;
            this.storageId = storageId;
            this.volumeId = volumeId;
        }

        public Long getVmId() {
            return vmId;
        }

        /**
         * vmId and hostId stay settable on the key itself. Changing either one while the key sits
         * in a hash-based collection leaves it filed under its old hash.
         */
        public void setVmId(Long vmId) {
            this.vmId = vmId;
        }

        public Long getHostId() {
            return hostId;
        }

        public void setHostId(Long hostId) {
            this.hostId = hostId;
        }

        public Long getVirtualDiskId() {
            return virtualDiskId;
        }

        public Long getDataStoreId() {
            return dataStoreId;
        }

        public Long getStorageId() {
            return storageId;
        }

        public Long getVolumeId() {
            return volumeId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            HvFcLogicalKey that = (HvFcLogicalKey) o;

            // Each id is compared null-safely: two nulls match, but a null against a value does
            // not.
            if (dataStoreId != null ? !dataStoreId.equals(that.dataStoreId) : that.dataStoreId != null)
                return false;
            if (hostId != null ? !hostId.equals(that.hostId) : that.hostId != null)
                return false;
            if (storageId != null ? !storageId.equals(that.storageId) : that.storageId != null)
                return false;
            if (virtualDiskId != null ? !virtualDiskId.equals(that.virtualDiskId) : that.virtualDiskId != null)
                return false;
            if (vmId != null ? !vmId.equals(that.vmId) : that.vmId != null)
                return false;
            if (volumeId != null ? !volumeId.equals(that.volumeId) : that.volumeId != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Null ids hash as 0, in line with the null-safe equals. For example, a key with only
            // vmId 3 set hashes to 3 * 31^5 = 3 * 28629151 = 85887453.
            int result = vmId != null ? vmId.hashCode() : 0;
            result = 31 * result + (hostId != null ? hostId.hashCode() : 0);
            result = 31 * result + (virtualDiskId != null ? virtualDiskId.hashCode() : 0);
            result = 31 * result + (dataStoreId != null ? dataStoreId.hashCode() : 0);
            result = 31 * result + (storageId != null ? storageId.hashCode() : 0);
            result = 31 * result + (volumeId != null ? volumeId.hashCode() : 0);
            return result;
        }
    }
}
