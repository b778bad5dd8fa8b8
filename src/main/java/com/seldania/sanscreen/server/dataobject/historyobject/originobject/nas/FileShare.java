/*
 * Holds one file share's attributes as a history record whose identity, from getKey, is its
 * internal volume id plus path. Either public constructor fills the share fields, and the longer
 * one also hands change id, start, end and create times and the create and terminate flags to
 * OriginObject. The copy constructor routes another share's getters through that longer form. Both
 * update methods funnel into updateFields, which clears the change flag, overwrites the six
 * compared fields only when one differs, and reports the outcome through isUpdate. equals and
 * hashCode cover the superclass state plus every share field.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.nas;

import com.seldania.sanscreen.server.dataobject.historyobject.key.FileShareKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;

import java.io.Serializable;

public class FileShare extends OriginObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String name;
  private Long internalVolumeId;
  private Long qtreeId;
  private boolean isInternalVolume;
  private boolean isShared;
  private String path;
  private String status;
  private String securityType;
  private boolean isOplocksEnabled;

  /**
   * Leaves every reference field null and every flag false, and it can only be called from inside
   * this class.
   */
  private FileShare() { }
  
  public FileShare(Long id, Long originId, String path, Long internalVolumeId, Long qtreeId,
      String name, boolean isInternalVolume, boolean isShared, String status,
      String securityType, boolean isOplocksEnabled) {
    super(id, originId);
    this.path = path;
    this.internalVolumeId = internalVolumeId;
    this.qtreeId = qtreeId;
    this.name = name;
    this.isInternalVolume = isInternalVolume;
    this.isShared = isShared;
    this.status = status;
    this.securityType = securityType;
    this.isOplocksEnabled = isOplocksEnabled;
  }
  
  public FileShare(Long id, Long originId, String path, Long internalVolumeId, Long qtreeId,
      String name, boolean isInternalVolume, boolean isShared, String status,
      String securityType, boolean isOplocksEnabled, int changeId, long startTime, long endTime,
      long createTime, boolean isCreateRecord, boolean isTerminateRecord) {
    super(id, originId, changeId, startTime, endTime, createTime, isCreateRecord, isTerminateRecord);
    this.path = path;
    this.internalVolumeId = internalVolumeId;
    this.qtreeId = qtreeId;
    this.name = name;
    this.isInternalVolume = isInternalVolume;
    this.isShared = isShared;
    this.status = status;
    this.securityType = securityType;
    this.isOplocksEnabled = isOplocksEnabled;
  }

  /**
   * Carries over the history fields (change id, times, create and terminate flags) as well, rather
   * than starting a fresh record; Strings and Longs are shared by reference, which is harmless
   * since both types are immutable.
   */
  public FileShare(FileShare original) {
    this(original.getId(), original.getOriginId(), original.getPath(), original.getInternalVolumeId(),
        original.getQtreeId(), original.getName(), original.isInternalVolume(), original.isShared(),
        original.getStatus(), original.getSecurityType(), original.isOplocksEnabled(),
        original.getChangeId(), original.getStartTime(), original.getEndTime(),
        original.getCreateTime(), original.isCreateRecord(), original.isTerminateRecord());
  }
  
  @Override
  public boolean update(OriginObject originObject) {
	// Throws ClassCastException when given any OriginObject that is not a FileShare.
	FileShare newFileShare = (FileShare) originObject;
	// getQtreeId() is passed on as a Long, so a null qtree id on the incoming share is compared
	// and copied as null.
	return updateFields(newFileShare.getQtreeId(), newFileShare.getStatus(), newFileShare.getSecurityType(), newFileShare.isInternalVolume(), newFileShare.isShared(), newFileShare.isOplocksEnabled());
  }
  
  /**
   * The primitive qtreeId is boxed to a Long, so this overload cannot set the qtree id to null;
   * only update(OriginObject) can pass a null one through.
   */
  public boolean update(long qtreeId, String status, String securityType, boolean isInternalVolume, boolean isShared, boolean isOplocksEnabled) {
	return updateFields(qtreeId, status, securityType, isInternalVolume, isShared, isOplocksEnabled);
  }

  private boolean updateFields(Long qtreeId, String status, String securityType, boolean isInternalVolume, boolean isShared, boolean isOplocksEnabled) {
	// setUnchanged runs before the comparison so that only a setUpdated call made during this
	// invocation decides what isUpdate returns.
	setUnchanged();
	// This record's status and securityType must be non-null. Name, path and
	// internalVolumeId are not compared, so a change in any of them alone marks nothing.
	if (!(this.qtreeId == null ? qtreeId == null : this.qtreeId.equals(qtreeId)) ||
	    !this.status.equals(status) ||
	    !this.securityType.equals(securityType) ||
	    this.isInternalVolume != isInternalVolume ||
	    this.isShared != isShared ||
	    this.isOplocksEnabled != isOplocksEnabled) {
	  // All six values are overwritten together once any one differs; e.g. if only isShared flips
	  // from true to false, status and securityType are still reassigned with the equal values
	  // they already held.
	  this.qtreeId = qtreeId;
	  this.status = status;
	  this.securityType = securityType;
	  this.isInternalVolume = isInternalVolume;
	  this.isShared = isShared;
	  this.isOplocksEnabled = isOplocksEnabled;
	  setUpdated();
	}
	return isUpdate();
  }

  @Override
  public Key getKey() {
    // Built from internalVolumeId and path, neither of which updateFields touches, so an update
    // leaves the key unchanged; only setPath or setInternalVolumeId alter it.
    return new FileShareKey(internalVolumeId, path);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Long getInternalVolumeId() {
    return internalVolumeId;
  }

  public void setInternalVolumeId(Long internalVolumeId) {
    this.internalVolumeId = internalVolumeId;
  }

  public Long getQtreeId() {
    return qtreeId;
  }

  public void setQtreeId(Long qtreeId) {
    this.qtreeId = qtreeId;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getSecurityType() {
    return securityType;
  }

  public void setSecurityType(String securityType) {
    this.securityType = securityType;
  }

  public boolean isInternalVolume() {
    return isInternalVolume;
  }

  public void setInternalVolume(boolean internalVolume) {
    isInternalVolume = internalVolume;
  }

  public boolean isShared() {
    return isShared;
  }

  public void setShared(boolean shared) {
    isShared = shared;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public boolean isOplocksEnabled() {
    return isOplocksEnabled;
  }

  public void setOplocksEnabled(boolean oplocksEnabled) {
    isOplocksEnabled = oplocksEnabled;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    // Comparing getClass() rather than using instanceof means an instance of a subclass never
    // equals a plain FileShare, and superclass state must match before any share field is checked.
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;

    FileShare fileShare = (FileShare) o;

    if (isInternalVolume != fileShare.isInternalVolume)
      return false;
    if (isOplocksEnabled != fileShare.isOplocksEnabled)
      return false;
    if (isShared != fileShare.isShared)
      return false;
    // Each reference field is compared null-safely: two nulls match, while a null against a value
    // does not.
    if (internalVolumeId != null ? !internalVolumeId.equals(fileShare.internalVolumeId) :
        fileShare.internalVolumeId != null)
      return false;
    if (qtreeId != null ? !qtreeId.equals(fileShare.qtreeId) : fileShare.qtreeId != null)
      return false;
    if (name != null ? !name.equals(fileShare.name) : fileShare.name != null)
      return false;
    if (path != null ? !path.equals(fileShare.path) : fileShare.path != null)
      return false;
    if (securityType != null ? !securityType.equals(fileShare.securityType) :
        fileShare.securityType != null)
      return false;
    if (status != null ? !status.equals(fileShare.status) : fileShare.status != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Folds in the same fields equals compares with the factor 31, booleans adding 1 or 0 and null
    // fields 0, so equal shares hash alike; e.g. flipping only isShared from false to true adds
    // 31^4 = 923521 to the result, wrapping on int overflow, because four more multiplications
    // follow that step.
    int result = super.hashCode();
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (internalVolumeId != null ? internalVolumeId.hashCode() : 0);
    result = 31 * result + (qtreeId != null ? qtreeId.hashCode() : 0);
    result = 31 * result + (isInternalVolume ? 1 : 0);
    result = 31 * result + (isShared ? 1 : 0);
    result = 31 * result + (path != null ? path.hashCode() : 0);
    result = 31 * result + (status != null ? status.hashCode() : 0);
    result = 31 * result + (securityType != null ? securityType.hashCode() : 0);
    result = 31 * result + (isOplocksEnabled ? 1 : 0);
    return result;
  }

  public String toString() {
    return "FileShare{" + "name='" + name + '\'' + ", internalVolumeId=" + internalVolumeId +
           ", qtreeId=" + qtreeId + ", isInternalVolume=" + isInternalVolume + ", isShared=" +
           isShared + ", path='" + path + '\'' + ", status='" + status + '\'' + ", securityType='" +
           securityType + '\'' + ", isOplocksEnabled=" + isOplocksEnabled + '}';
  }

}
