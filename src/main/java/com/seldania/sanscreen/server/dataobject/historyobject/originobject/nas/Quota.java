/*
 * Holds one quota's definition as a history record keyed by internal volume id and quota id, with
 * file-count limits and capacity limits in MB. Records come either from the constructors, which
 * take every field directly, or from Builder, which validates id, quotaId, internalVolumeId and
 * type before calling the longer constructor with its change and time values. update copies a new
 * quota id and limits onto an existing record and reports whether anything differed. The nested
 * CapacityDynamicAttributes carries used-file and used-capacity counts for an object id, kept
 * apart from the quota's own fields.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.nas;

import com.soltevo.oci.common.CommonConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.QuotaKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class Quota extends OriginObject  {
  private static final long serialVersionUID = 1L;

  private String quotaId;
  private String type;
  private Long internalVolumeId;  
  private Long qtreeId;  
  private String userOrGroupTarget;
  /**
   * The -1 initialisers only remain on an instance made by the private no-arg constructor; both
   * public constructors assign all five limits, and Builder goes through one of them.
   */
  private long hardFileLimit  = -1;
  private long softFileLimit  = -1;
  private long hardCapacityLimitMB = -1;
  private long softCapacityLimitMB = -1;
  private long thresholdMB         = -1;

  private Quota() { }
  
  public Quota(Long id, Long originId, String quotaId, String type, Long internalVolumeId,
      Long qtreeId, String userOrGroupTarget, long hardFileLimit, long softFileLimit,
      long hardCapacityLimitMB, long softCapacityLimitMB, long thresholdMB) {
    super(id, originId);
    this.quotaId = quotaId;
    this.type = type;
    this.internalVolumeId = internalVolumeId;
    this.qtreeId = qtreeId;
    this.userOrGroupTarget = userOrGroupTarget;
    this.hardFileLimit = hardFileLimit;
    this.softFileLimit = softFileLimit;
    this.hardCapacityLimitMB = hardCapacityLimitMB;
    this.softCapacityLimitMB = softCapacityLimitMB;
    this.thresholdMB = thresholdMB;
  }
  
  public Quota(Long id, Long originId, String quotaId, String type, Long internalVolumeId,
      Long qtreeId, String userOrGroupTarget, long hardFileLimit, long softFileLimit,
      long hardCapacityLimitMB, long softCapacityLimitMB, long thresholdMB, int changeId,
      long startTime, long endTime, long createTime, boolean isCreateRecord, boolean isTerminateRecord) {
    super(id, originId, changeId, startTime, endTime, createTime, isCreateRecord, isTerminateRecord);
    this.quotaId = quotaId;
    this.type = type;
    this.internalVolumeId = internalVolumeId;
    this.qtreeId = qtreeId;
    this.userOrGroupTarget = userOrGroupTarget;
    this.hardFileLimit = hardFileLimit;
    this.softFileLimit = softFileLimit;
    this.hardCapacityLimitMB = hardCapacityLimitMB;
    this.softCapacityLimitMB = softCapacityLimitMB;
    this.thresholdMB = thresholdMB;
  }

  @Override
  public ObjectType getObjectType() {
    return ObjectType.QUOTA;
  }

  @Override
  public boolean update(OriginObject originObject) {
    // Throws ClassCastException for any other OriginObject subtype; the incoming type,
    // internalVolumeId, qtreeId and userOrGroupTarget are not passed on, so differences there are
    // neither detected nor copied.
    Quota newQuota = (Quota) originObject;
    return update(newQuota.getQuotaId(), newQuota.getHardFileLimit(), 
    		newQuota.getSoftFileLimit(), newQuota.getHardCapacityLimitMB(), 
    		newQuota.getSoftCapacityLimitMB(), newQuota.getThresholdMB());
  }

  public boolean update(String quotaId,
		  long hardFileLimit, long softFileLimit,
          long hardCapacityLimitMB, long softCapacityLimitMB,
          long thresholdMB) {
    // Clears the change flag first so that the returned isUpdate reflects only this call's
    // comparison.
    setUnchanged();
    // This record's quotaId must be non-null because equals is called on it; a null incoming
    // quotaId simply counts as a change.
    if (!this.quotaId.equals(quotaId) ||
        this.hardFileLimit != hardFileLimit ||
        this.softFileLimit != softFileLimit ||
        this.hardCapacityLimitMB != hardCapacityLimitMB ||
        this.softCapacityLimitMB != softCapacityLimitMB ||
        this.thresholdMB != thresholdMB) {
      // Replacing quotaId here changes what getKey returns afterwards; e.g. an update from quota
      // id A to B on volume 7 moves the key from (7, A) to (7, B).
      this.quotaId = quotaId;
      this.hardFileLimit = hardFileLimit;
      this.softFileLimit = softFileLimit;
      this.hardCapacityLimitMB = hardCapacityLimitMB;
      this.softCapacityLimitMB = softCapacityLimitMB;
      this.thresholdMB = thresholdMB;

      setUpdated();
    }
    return isUpdate();
  }

  @Override
  public Key getKey() {
    // internalVolumeId is never changed by update, only by its setter, so the volume half of the
    // key stays fixed across updates.
    return new QuotaKey(internalVolumeId, quotaId);
  }

  public String getQuotaId() {
    return quotaId;
  }

  public void setQuotaId(String quotaId) {
    this.quotaId = quotaId;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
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

  public String getUserOrGroupTarget() {
    return userOrGroupTarget;
  }

  public void setUserOrGroupTarget(String userOrGroupTarget) {
    this.userOrGroupTarget = userOrGroupTarget;
  }

  public long getHardFileLimit() {
    return hardFileLimit;
  }

  public void setHardFileLimit(long hardFileLimit) {
    this.hardFileLimit = hardFileLimit;
  }

  public long getSoftFileLimit() {
    return softFileLimit;
  }

  public void setSoftFileLimit(long softFileLimit) {
    this.softFileLimit = softFileLimit;
  }

  public long getHardCapacityLimitMB() {
    return hardCapacityLimitMB;
  }

  public void setHardCapacityLimitMB(long hardCapacityLimitMB) {
    this.hardCapacityLimitMB = hardCapacityLimitMB;
  }

  public long getSoftCapacityLimitMB() {
    return softCapacityLimitMB;
  }

  public void setSoftCapacityLimitMB(long softCapacityLimitMB) {
    this.softCapacityLimitMB = softCapacityLimitMB;
  }

  public long getThresholdMB() {
    return thresholdMB;
  }

  public void setThresholdMB(long thresholdMB) {
    this.thresholdMB = thresholdMB;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Because of the getClass check, a subclass instance never equals a Quota, and superclass
    // state must match before the quota fields are compared.
    if (!super.equals(o)) return false;
    Quota quota = (Quota) o;
    return hardFileLimit == quota.hardFileLimit &&
        softFileLimit == quota.softFileLimit &&
        hardCapacityLimitMB == quota.hardCapacityLimitMB &&
        softCapacityLimitMB == quota.softCapacityLimitMB &&
        thresholdMB == quota.thresholdMB &&
        Objects.equals(internalVolumeId, quota.internalVolumeId) &&
        Objects.equals(qtreeId, quota.qtreeId) &&
        Objects.equals(userOrGroupTarget, quota.userOrGroupTarget) &&
        Objects.equals(type, quota.type) &&
        Objects.equals(quotaId, quota.quotaId);
  }

  @Override
  public int hashCode() {
    // Folds in the same ten fields equals compares, each through a null-safe Objects.hashCode or
    // Long.hashCode, so equal quotas hash alike; Long.hashCode(-1) is 0, because XOR of the high
    // and low 32-bit halves, both all ones, gives zero, so a -1 limit contributes the same as a 0
    // limit.
    int result = super.hashCode();
    result = 31 * result + Objects.hashCode(quotaId);
    result = 31 * result + Objects.hashCode(type);
    result = 31 * result + Objects.hashCode(internalVolumeId);
    result = 31 * result + Objects.hashCode(qtreeId);
    result = 31 * result + Objects.hashCode(userOrGroupTarget);
    result = 31 * result + Long.hashCode(hardFileLimit);
    result = 31 * result + Long.hashCode(softFileLimit);
    result = 31 * result + Long.hashCode(hardCapacityLimitMB);
    result = 31 * result + Long.hashCode(softCapacityLimitMB);
    result = 31 * result + Long.hashCode(thresholdMB);
    return result;
  }

  public String toString() {
    return "Quota{" +
        "quotaId='" + quotaId + '\'' +
        ", type='" + type + '\'' +
        ", internalVolumeId=" + internalVolumeId +
        ", qtreeId=" + qtreeId +
        ", userOrGroupTarget='" + userOrGroupTarget + '\'' +
        ", hardFileLimit=" + hardFileLimit +
        ", softFileLimit=" + softFileLimit +
        ", hardCapacityLimitMB=" + hardCapacityLimitMB +
        ", softCapacityLimitMB=" + softCapacityLimitMB +
        ", thresholdMB=" + thresholdMB +
        '}';
  }

  /**
   * Used file and used capacity counts attached to an object id; they take part in neither
   * Quota.equals nor Quota.update.
   */
  public static class CapacityDynamicAttributes extends AbstractDynamicAttributes
      implements Serializable {

    private static final long serialVersionUID = 1L;

    private long usedFiles;
    private long usedCapacityMB;

    
    public CapacityDynamicAttributes(Long objId, long usedFiles, long usedCapacityMB) {
      // Passes 0 as the second superclass argument, and calls calcDbHashCode last, after both
      // counts are assigned.
      super(objId, 0);
      this.usedFiles = usedFiles;
      this.usedCapacityMB = usedCapacityMB;
      calcDbHashCode();
    }

    public CapacityDynamicAttributes(Long objId, long usedFiles, long usedCapacityMB,
                                     long updateTime, int dbHashCode) {
      // Takes the supplied update time and dbHashCode as given and does not call calcDbHashCode,
      // unlike the three-argument constructor.
      super(objId, updateTime, dbHashCode);
      this.usedFiles = usedFiles;
      this.usedCapacityMB = usedCapacityMB;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      // Equality rests only on the two counts; objId and all superclass state are ignored, so
      // attributes of different objects with equal counts compare equal.
      CapacityDynamicAttributes that = (CapacityDynamicAttributes) o;
      return usedFiles == that.usedFiles &&
          usedCapacityMB == that.usedCapacityMB;
    }

    @Override
    public int hashCode() {
      // Hashes only the two counts to stay consistent with equals; e.g. usedFiles 1 and
      // usedCapacityMB 2 give 31 * 1 + 2 = 33.
      int result = Long.hashCode(usedFiles);
      result = 31 * result + Long.hashCode(usedCapacityMB);
      return result;
    }

    public long getUsedCapacityMB() {
      return usedCapacityMB;
    }

    public void setUsedCapacityMB(long usedCapacityMB) {
      this.usedCapacityMB = usedCapacityMB;
    }

    public long getUsedFiles() {
      return usedFiles;
    }

    public void setUsedFiles(int usedFiles) {
      this.usedFiles = usedFiles;
    }

    
    public String toString() {
      return "DynamicAttributes{" +
          "usedFiles=" + usedFiles +
          "usedCapacityMB=" + usedCapacityMB +
          '}';
    }
  }
  
  /**
   * Returns a fresh builder whose id is -1, so build() throws until id is set to a positive value.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private long id = -1;
    /**
     * Used as the origin id whenever originId(...) is never called.
     */
    private long originId = CommonConstant.MERGE_ORIGINATOR;
    private String quotaId;
    private String type;
    private Long internalVolumeId;
    private Long qtreeId;
    private String userOrGroupTarget;
    /**
     * Unlike the Quota field initialisers, these limits default to 0, so a built quota whose
     * limits were never set holds 0 rather than -1.
     */
    private long hardFileLimit;
    private long softFileLimit;
    private long hardCapacityLimitMB;
    private long softCapacityLimitMB;
    private long thresholdMB;

    /**
     * Change id, times and both flags default to 0 or false and go unchecked straight to the
     * superclass constructor.
     */
    private int changeId;
    private long startTimeMs;
    private long endTimeMs;
    private long createTimeMs;
    private boolean isCreate;
    private boolean isTerminate;

    private Builder() { }

    public Builder id(long id) {
      this.id = id;
      return this;
    }

    public Builder originId(long originId) {
      this.originId = originId;
      return this;
    }

    public Builder quotaId(String quotaId) {
      this.quotaId = quotaId;
      return this;
    }

    public Builder type(String type) {
      this.type = type;
      return this;
    }

    public Builder internalVolumeId(Long internalVolumeId) {
      this.internalVolumeId = internalVolumeId;
      return this;
    }

    public Builder qtreeId(Long qtreeId) {
      this.qtreeId = qtreeId;
      return this;
    }

    public Builder userOrGroupTarget(String userOrGroupTarget) {
      this.userOrGroupTarget = userOrGroupTarget;
      return this;
    }

    public Builder hardFileLimit(long hardFileLimit) {
      this.hardFileLimit = hardFileLimit;
      return this;
    }

    public Builder softFileLimit(long softFileLimit) {
      this.softFileLimit = softFileLimit;
      return this;
    }

    public Builder hardCapacityLimitMB(long hardCapacityLimitMB) {
      this.hardCapacityLimitMB = hardCapacityLimitMB;
      return this;
    }

    public Builder softCapacityLimitMB(long softCapacityLimitMB) {
      this.softCapacityLimitMB = softCapacityLimitMB;
      return this;
    }

    public Builder thresholdMB(long thresholdMB) {
      this.thresholdMB = thresholdMB;
      return this;
    }



    public Builder changeId(int changeId) {
      this.changeId = changeId;
      return this;
    }

    public Builder startTimeMs(long startTimeMs) {
      this.startTimeMs = startTimeMs;
      return this;
    }

    public Builder endTimeMs(long endTimeMs) {
      this.endTimeMs = endTimeMs;
      return this;
    }

    public Builder createTimeMs(long createTimeMs) {
      this.createTimeMs = createTimeMs;
      return this;
    }

    public Builder isCreate(boolean isCreate) {
      this.isCreate = isCreate;
      return this;
    }

    public Builder isTerminate(boolean isTerminate) {
      this.isTerminate = isTerminate;
      return this;
    }

    public Quota build() {
      // Rejects zero and negative ids, including the default -1.
      if (id <= 0) {
        throw new IllegalArgumentException("Invalid ID: " + id);
      }
      // isEmpty rejects only null and the zero-length string, so a quotaId of one space passes,
      // whereas type below must contain a non-whitespace character because isBlank also rejects
      // whitespace-only strings.
      if (StringUtils.isEmpty(quotaId)) {
        throw new IllegalArgumentException("Undefined quotaId");
      }
      // Among the Long fields only internalVolumeId is required; qtreeId and userOrGroupTarget may
      // be left null.
      if (internalVolumeId == null) {
        throw new IllegalArgumentException("Undefined internalVolumeId");
      }
      if (StringUtils.isBlank(type)) {
        throw new IllegalArgumentException("Undefined type");
      }

      // Always uses the longer constructor, so the built record carries the builder's change id,
      // times and create and terminate flags.
      return new Quota(id, originId, quotaId, type, internalVolumeId, qtreeId,
          userOrGroupTarget, hardFileLimit, softFileLimit, hardCapacityLimitMB,
          softCapacityLimitMB, thresholdMB, changeId, startTimeMs, endTimeMs,
          createTimeMs, isCreate, isTerminate);
    }
  }
}
