/*
 * Represents, as a history object, the link between one file system and one volume by their ids.
 * Lookup identity comes from FileSystemToVolumeKey, which getKey builds from the id pair only. The
 * object's own equals and hashCode also weigh the history state from HistoryObject. The
 * constructors store the ids unchecked, yet the key's assertions and the dereferences in equals
 * and hashCode need both ids to be non-null.
 */
package com.soltevo.oci.server.hostcollection.dataobject;

import com.soltevo.oci.platform.common.util.Assert;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

/**
 * Object that maps a volume to a filesystem.
 *
 * 
 */
public class FileSystemToVolume extends HistoryObject {
	
	private static final long serialVersionUID = 1L;
	
	private Long fileSystemId;
	private Long volumeId;

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param fileSystemId
	 * @param volumeId
	 * @param changeId
	 * @param startTime
	 * @param endTime
	 * @param createTime
	 * @param isCreate
	 * @param isTerminate
	 */
	public FileSystemToVolume(Long id, Long fileSystemId, Long volumeId, int changeId, long startTime, long endTime,
			long createTime, boolean isCreate, boolean isTerminate) {
		// Passes the full history state up, while the short constructor below gives HistoryObject
		// only the id.
		super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);
		
		this.fileSystemId = fileSystemId;
		this.volumeId = volumeId;
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param fileSystemId
	 * @param volumeId
	 */
	public FileSystemToVolume(Long id, Long fileSystemId, Long volumeId) {
		super(id);
		
		this.fileSystemId = fileSystemId;
		this.volumeId = volumeId;
	}

	@Override
	public Key getKey() {
		// Builds a new key on each call, and since the key ignores history state, every version of
		// the same file system and volume link maps to an equal key.
		return new FileSystemToVolumeKey(fileSystemId, volumeId);
	}
	
	public Long getFileSystemId() {
		return fileSystemId;
	}
	
	public Long getVolumeId() {
		return volumeId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof FileSystemToVolume)) return false;
		if (!super.equals(o)) return false;

		FileSystemToVolume that = (FileSystemToVolume) o;

		if (!volumeId.equals(that.volumeId)) return false;
		if (!fileSystemId.equals(that.fileSystemId)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + fileSystemId.hashCode();
		result = 31 * result + volumeId.hashCode();
		return result;
	}

	@Override
	public String toString() {
		// Shows only the two ids; the object id and the history fields do not appear.
		return "FileSystemToVolume{" +
				"fileSystemId=" + fileSystemId +
				", volumeId=" + volumeId +
				'}';
	}

	public static class FileSystemToVolumeKey extends Key<FileSystemToVolume> {

		private static final long serialVersionUID = 1L;
		
		private Long fileSystemId;
		private Long volumeId;

		public FileSystemToVolumeKey(Long fileSystemId, Long volumeId) {
			super(FileSystemToVolume.class);
			// Asserting both ids here lets equals and hashCode below dereference them without null
			// checks.
			Assert.isNotNull(fileSystemId, "fileSystemId can not be null");
			Assert.isNotNull(volumeId, "volumeId can not be null");
			this.fileSystemId = fileSystemId;
			this.volumeId = volumeId;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof FileSystemToVolumeKey)) return false;

			FileSystemToVolumeKey that = (FileSystemToVolumeKey) o;

			if (!volumeId.equals(that.volumeId)) return false;
			if (!fileSystemId.equals(that.fileSystemId)) return false;

			return true;
		}

		@Override
		public int hashCode() {
			// Example: fileSystemId 1 and volumeId 4 hash to 31 * 1 + 4 = 35.
			int result = fileSystemId.hashCode();
			result = 31 * result + volumeId.hashCode();
			return result;
		}

		@Override
		public String toString() {
			return "FileSystemToVolumeKey{" +
					"fileSystemId=" + fileSystemId +
					", volumeId=" + volumeId +
					'}';
		}
	}
}
