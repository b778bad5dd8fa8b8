/*
 * Records, as a history object, that a file system and a share are linked, identified by the pair
 * of their ids. getKey turns that pair into a FileSystemToShareKey, which ignores history state.
 * The object's own equals and hashCode add the superclass state to both ids. The constructors
 * accept any ids, but getKey, equals and hashCode all need both ids to be non-null.
 */
package com.soltevo.oci.server.hostcollection.dataobject;

import com.soltevo.oci.platform.common.util.Assert;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

/**
 * Object that maps a shareId to a fileSystemId
 * 
 */
public class FileSystemToShare extends HistoryObject {
	
	private static final long serialVersionUID = 1L;
	
	private Long fileSystemId;
	private Long shareId;

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param fileSystemId
	 * @param shareId
	 * @param changeId
	 * @param startTime
	 * @param endTime
	 * @param createTime
	 * @param isCreate
	 * @param isTerminate
	 */
	public FileSystemToShare(Long id, Long fileSystemId, Long shareId, int changeId, long startTime, long endTime,
			long createTime, boolean isCreate, boolean isTerminate) {
		super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);
		
		// Neither id is checked here, so a null id fails later, either in the key constructor's
		// assertion or when equals or hashCode dereference it.
		this.fileSystemId = fileSystemId;
		this.shareId = shareId;
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param fileSystemId
	 * @param shareId
	 */
	public FileSystemToShare(Long id, Long fileSystemId, Long shareId) {
		super(id);
		
		this.fileSystemId = fileSystemId;
		this.shareId = shareId;
	}

	@Override
	public Key getKey() {
		// Builds a new key from the two ids alone on each call, so two versions of the same link
		// with different history share one key.
		return new FileSystemToShareKey(fileSystemId, shareId);
	}
	
	public Long getFileSystemId() {
		return fileSystemId;
	}
	
	public Long getShareId() {
		return shareId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof FileSystemToShare)) return false;
		// History state from the superclass must match too, so two versions of one link are
		// unequal even when their ids are the same.
		if (!super.equals(o)) return false;

		FileSystemToShare that = (FileSystemToShare) o;

		if (!shareId.equals(that.shareId)) return false;
		if (!fileSystemId.equals(that.fileSystemId)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + fileSystemId.hashCode();
		result = 31 * result + shareId.hashCode();
		return result;
	}

	@Override
	public String toString() {
		// Shows only the two linked ids, not the object id or the history fields.
		return "FileSystemToShare{" +
				"fileSystemId=" + fileSystemId +
				", shareId=" + shareId +
				'}';
	}

	public static class FileSystemToShareKey extends Key<FileSystemToShare> {

		private static final long serialVersionUID = 1L;
		
		private Long fileSystemId;
		private Long shareId;

		public FileSystemToShareKey(Long fileSystemId, Long shareId) {
			super(FileSystemToShare.class);
			Assert.isNotNull(fileSystemId, "fileSystemId can not be null");
			Assert.isNotNull(shareId, "shareId can not be null");
			this.fileSystemId = fileSystemId;
			this.shareId = shareId;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof FileSystemToShareKey)) return false;

			FileSystemToShareKey that = (FileSystemToShareKey) o;

			if (!shareId.equals(that.shareId)) return false;
			if (!fileSystemId.equals(that.fileSystemId)) return false;

			return true;
		}

		@Override
		public int hashCode() {
			// With fileSystemId 2 and shareId 5 this gives 31 * 2 + 5 = 67, because a Long's hash
			// equals its value for small non-negative numbers.
			int result = fileSystemId.hashCode();
			result = 31 * result + shareId.hashCode();
			return result;
		}

		@Override
		public String toString() {
			return "FileSystemToShareKey{" +
					"fileSystemId=" + fileSystemId +
					", shareId=" + shareId +
					'}';
		}
	}
}
