/*
 * Base for history records that belong to an origin, adding the origin id to the inherited id and
 * change data. Subclasses must implement update, which merges a newer record into this one and
 * reports whether anything changed. The start and end element hooks do nothing by default, and the
 * extended-data methods report no support. getObjectType and the map-based update throw unless
 * overridden.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.soltevo.oci.common.data.ExtendedAttributeData;
import com.soltevo.oci.platform.originator.OriginatorUpdateException;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.originatorupdate.OriginatorWorkingSetInterface;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;

public abstract class OriginObject extends HistoryObject {
  private static final long serialVersionUID = 1;

  private Long originId;

  protected OriginObject(Long id, Long originId, int changeId, long periodStartTime, long periodEndTime, long createTime, boolean updateBit, boolean removeBit) {
    super(id, changeId, periodStartTime, periodEndTime, createTime, updateBit, removeBit);
    this.originId = originId;
  }

  protected OriginObject(Long id, Long originId) {
    super(id);
    this.originId = originId;
  }

  protected OriginObject() {
  }

  public Long getOriginId() {
    return originId;
  }

  public void setOriginId(Long originId) {
    this.originId = originId;
  }

  public void handleStartElement(OriginatorWorkingSetInterface originatorWorkingSet) throws OriginatorUpdateException {
    // Default is to do nothing
  }

  public void handleEndElement(OriginatorWorkingSetInterface originatorWorkingSet) throws OriginatorUpdateException {
    // Default is to do nothing
  }

  public boolean supportsExtendedData() {
    // Not supported
    return false;
  }

  public ExtendedAttributeData getExtendedAttributeData() {
    // Not supported
    return null;
  }

  /**
   * Subclasses that store extended data must override this, since OriginObjectWithExtendedData
   * looks up attribute metadata by this type.
   */
  public ObjectType getObjectType() {
    throw new UnsupportedOperationException();
  }

  public abstract boolean update(OriginObject object);


  public boolean update(Map<String, String> properties) {
    throw new IllegalStateException("update(properties) is not implemented");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof OriginObject)) return false;
    if (!super.equals(o)) return false;

    OriginObject that = (OriginObject) o;

    // originId is dereferenced directly here and in hashCode, so it must be set before comparing
    // or hashing.
    if (!originId.equals(that.originId)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 29 * result + originId.hashCode();
    return result;
  }
}
