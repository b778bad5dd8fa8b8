/*
 * Links a file system id to a virtual disk id as a history object, so each version of the link
 * carries a change id and a time range. FileSystemToVirtualDiskKey identifies the link by the id
 * pair alone, and getKey makes a fresh key on each call. The object's own equals and hashCode also
 * take in the superclass state. Both ids must be non-null before getKey, equals or hashCode run,
 * because the key asserts it and the other two dereference the ids.
 */
package com.soltevo.oci.server.hostcollection.dataobject;

import com.soltevo.oci.platform.common.util.Assert;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

/**
 * Object that maps a virtual disk to a filesystem.
 *
 * 
 */
public class FileSystemToVirtualDisk extends HistoryObject {
	
	private static final long serialVersionUID = 1L;
	
	private Long fileSystemId;
	private Long virtualDiskId;

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param fileSystemId
	 * @param virtualDiskId
	 * @param changeId
	 * @param startTime
	 * @param endTime
	 * @param createTime
	 * @param isCreate
	 * @param isTerminate
	 */
	public FileSystemToVirtualDisk(Long id, Long fileSystemId, Long virtualDiskId, int changeId, long startTime, long endTime,
			long createTime, boolean isCreate, boolean isTerminate) {
		// The nine-argument form sets the full history state, while the three-argument form gives
		// HistoryObject only the id.
		super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);
		
		this.fileSystemId = fileSystemId;
		this.virtualDiskId = virtualDiskId;
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param fileSystemId
	 * @param virtualDiskId
	 */
	public FileSystemToVirtualDisk(Long id, Long fileSystemId, Long virtualDiskId) {
		super(id);
		
		this.fileSystemId = fileSystemId;
		this.virtualDiskId = virtualDiskId;
	}

	@Override
	public Key getKey() {
		return new FileSystemToVirtualDiskKey(fileSystemId, virtualDiskId);
	}
	
	public Long getFileSystemId() {
		return fileSystemId;
	}
	
	public Long getVirtualDiskId() {
		return virtualDiskId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof FileSystemToVirtualDisk)) return false;
		// Compares the superclass state before the ids, so matching ids with different history are
		// unequal.
		if (!super.equals(o)) return false;

		FileSystemToVirtualDisk that = (FileSystemToVirtualDisk) o;

		if (!virtualDiskId.equals(that.virtualDiskId)) return false;
		if (!fileSystemId.equals(that.fileSystemId)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Starts from the superclass hash, then folds in fileSystemId and virtualDiskId with the
		// multiplier 31, using the same fields that equals checks.
		int result = super.hashCode();
		result = 31 * result + fileSystemId.hashCode();
		result = 31 * result + virtualDiskId.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "FileSystemToVirtualDisk{" +
				"fileSystemId=" + fileSystemId +
				", virtualDiskId=" + virtualDiskId +
				'}';
	}

	/**
	 * The key is equal for any two links with the same ids, whatever their history state, because
	 * equals and hashCode use only these two fields.
	 */
	public static class FileSystemToVirtualDiskKey extends Key<FileSystemToVirtualDisk> {

		private static final long serialVersionUID = 1L;
		
		private Long fileSystemId;
		private Long virtualDiskId;

		public FileSystemToVirtualDiskKey(Long fileSystemId, Long virtualDiskId) {
			super(FileSystemToVirtualDisk.class);
			Assert.isNotNull(fileSystemId, "fileSystemId can not be null");
			Assert.isNotNull(virtualDiskId, "virtualDiskId can not be null");
			this.fileSystemId = fileSystemId;
			this.virtualDiskId = virtualDiskId;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof FileSystemToVirtualDiskKey)) return false;

			FileSystemToVirtualDiskKey that = (FileSystemToVirtualDiskKey) o;

			if (!virtualDiskId.equals(that.virtualDiskId)) return false;
			if (!fileSystemId.equals(that.fileSystemId)) return false;

			return true;
		}

		@Override
		public int hashCode() {
			// Example: fileSystemId 3 and virtualDiskId 7 give 31 * 3 + 7 = 100.
			int result = fileSystemId.hashCode();
			result = 31 * result + virtualDiskId.hashCode();
			return result;
		}

		@Override
		public String toString() {
			return "FileSystemToVirtualDiskKey{" +
					"fileSystemId=" + fileSystemId +
					", virtualDiskId=" + virtualDiskId +
					'}';
		}
	}
}
