/*
 * Holds one history record of a host-virtualization NAS path, which ties a VM, host, virtual disk,
 * data store, storage, share, internal volume and a virtual-cluster NAS share id together. The
 * short constructor rejects null ids. The full constructor also takes the change and time fields
 * and copies ids without checks. The copy constructor reuses the full one. getKey builds a fresh
 * HvNasPathKey from six of the eight ids, so internalVolumeId and hvNasShareId play no part in
 * identity, and the setters change what later keys contain.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path.hostvirtualization;

import com.google.common.base.Preconditions;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class HvNasPath extends HistoryObject{

    private static final long serialVersionUID = 1L;

    private Long vmId;
    private Long hostId;
    private Long virtualDiskId;
    private Long dataStoreId;
    private Long storageId;
    private Long shareId;
    private Long internalVolumeId;
    private Long hvNasShareId;//ID of nas share in virtualcluster
	
	/**
	 * Each id passes through Preconditions.checkNotNull, so a null argument throws
	 * NullPointerException before any later field is set.
	 */
	public HvNasPath(final Long id, final Long vmId, final Long hostId, final Long virtualDiskId, final Long dataStoreId,
			final Long storageId, final Long shareId, final Long internalVolumeId,final Long hvNasShareId) {
		
		super(id);
		this.vmId = Preconditions.checkNotNull(vmId);
		this.hostId = Preconditions.checkNotNull(hostId);
		this.virtualDiskId = Preconditions.checkNotNull(virtualDiskId);
		this.dataStoreId = Preconditions.checkNotNull(dataStoreId);
		this.storageId = Preconditions.checkNotNull(storageId);
		this.shareId = Preconditions.checkNotNull(shareId);
		this.internalVolumeId = Preconditions.checkNotNull(internalVolumeId);
		this.hvNasShareId = Preconditions.checkNotNull(hvNasShareId);
	}
	
	/**
	 * Unlike the short constructor, this one does no null checks, so any id may end up null; the
	 * key's equals and hashCode tolerate nulls.
	 */
	public HvNasPath(final Long id, final Long vmId, final Long hostId, final Long virtualDiskId, final Long dataStoreId,
			final Long storageId, final Long shareId, final Long internalVolumeId, final Long hvNasShareId,
			int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
		
		super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);
		this.vmId = vmId;
		this.hostId = hostId;
		this.virtualDiskId = virtualDiskId;
		this.dataStoreId = dataStoreId;
		this.storageId = storageId;
		this.shareId = shareId;
		this.internalVolumeId = internalVolumeId;
		this.hvNasShareId = hvNasShareId;
	}
	
	/**
	 * Copies both the ids and the history fields through the full constructor, so a source with
	 * null ids copies without error; the Long references are shared, which is harmless because
	 * Long is immutable.
	 */
	public HvNasPath(HvNasPath hvNasPath) {
		this(hvNasPath.getId(), 
			 hvNasPath.getVmId(), 
			 hvNasPath.getHostId(), 
			 hvNasPath.getVirtualDiskId(), 
			 hvNasPath.getDataStoreId(),
			 hvNasPath.getStorageId(), 
			 hvNasPath.getShareId(), 
			 hvNasPath.getInternalVolumeId(),
			 hvNasPath.getHvNasShareId(),			 
			 hvNasPath.getChangeId(), 
			 hvNasPath.getStartTime(), 
			 hvNasPath.getEndTime(), 
			 hvNasPath.getCreateTime(), 
			 hvNasPath.isCreate(), 
			 hvNasPath.isTerminate());
	}
	
	public Long getDataStoreId() {
		return dataStoreId;
	}

	public void setDataStoreId(final Long dataStoreId) {
		this.dataStoreId = dataStoreId;
	}

	public Long getHostId() {
		return hostId;
	}

	public void setHostId(final Long hostId) {
		this.hostId = hostId;
	}

	public Long getHvNasShareId() {
		return hvNasShareId;
	}

	public void setHvNasShareId(final Long hvNasShareId) {
		this.hvNasShareId = hvNasShareId;
	}

	public Long getStorageId() {
		return storageId;
	}

	public void setStorageId(final Long storageId) {
		this.storageId = storageId;
	}

	public Long getVirtualDiskId() {
		return virtualDiskId;
	}

	public void setVirtualDiskId(final Long virtualDiskId) {
		this.virtualDiskId = virtualDiskId;
	}

	public Long getVmId() {
		return vmId;
	}

	public void setVmId(final Long vmId) {
		this.vmId = vmId;
	}

	public Long getShareId() {
		return shareId;
	}

	public void setShareId(final Long shareId) {
		this.shareId = shareId;
	}

	public Long getInternalVolumeId() {
		return internalVolumeId;
	}

	public void setInternalVolumeId(final Long internalVolumeId) {
		this.internalVolumeId = internalVolumeId;
	}

	@Override
	public HvNasPathKey getKey() {
		// A new key is built on every call from the current field values. Two paths that differ
		// only in internalVolumeId or hvNasShareId give equal keys.
		return new HvNasPathKey(vmId, hostId, virtualDiskId, dataStoreId, storageId, shareId);
	}
    
    /**
     * Equality and hashing cover exactly the six ids given to the constructor, with null treated
     * as a value that equals only null.
     */
    public static class HvNasPathKey extends Key<HvNasPath> {

	    private static final long serialVersionUID = 1L;

	    private Long vmId;
	    private Long hostId;
	    private Long virtualDiskId;
	    private Long dataStoreId;
	    private Long storageId;
	    private Long shareId;

	    public HvNasPathKey(final Long vmId, final Long hostId, final Long virtualDiskId, final Long dataStoreId,
				final Long storageId, final Long shareId) {
			super(HvNasPath.class);
			this.vmId = vmId;
			this.hostId = hostId;
			this.virtualDiskId = virtualDiskId;
			this.dataStoreId = dataStoreId;
			this.storageId = storageId;
			this.shareId = shareId;
		}

		public Long getVmId() {
			return vmId;
		}

		/**
		 * Changing an id after the key has been placed in a hash-based collection changes its
		 * hashCode, so lookups for it there would then fail.
		 */
		public void setVmId(final Long vmId) {
			this.vmId = vmId;
		}

		public Long getHostId() {
			return hostId;
		}

		public void setHostId(final Long hostId) {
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

		public Long getShareId() {
			return shareId;
		}

		/**
		 * Uses getClass rather than instanceof, so an instance of a subclass never equals an
		 * HvNasPathKey.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			HvNasPathKey that = (HvNasPathKey) o;

			if (dataStoreId != null ? !dataStoreId.equals(that.dataStoreId) : that.dataStoreId != null) return false;
			if (hostId != null ? !hostId.equals(that.hostId) : that.hostId != null) return false;
			if (shareId != null ? !shareId.equals(that.shareId) : that.shareId != null) return false;
			if (storageId != null ? !storageId.equals(that.storageId) : that.storageId != null) return false;
			if (virtualDiskId != null ? !virtualDiskId.equals(that.virtualDiskId) : that.virtualDiskId != null)
				return false;
			if (vmId != null ? !vmId.equals(that.vmId) : that.vmId != null) return false;

			return true;
		}

		/**
		 * Folds the six ids with multiplier 31 and counts null as 0, which keeps the result
		 * consistent with equals; with vmId 1 and all others null the result is 1·31^5 = 28629151.
		 */
		@Override
		public int hashCode() {
			int result = vmId != null ? vmId.hashCode() : 0;
			result = 31 * result + (hostId != null ? hostId.hashCode() : 0);
			result = 31 * result + (virtualDiskId != null ? virtualDiskId.hashCode() : 0);
			result = 31 * result + (dataStoreId != null ? dataStoreId.hashCode() : 0);
			result = 31 * result + (storageId != null ? storageId.hashCode() : 0);
			result = 31 * result + (shareId != null ? shareId.hashCode() : 0);
			return result;
		}
	}
}
