/*
 * Tracks an IVR zone as an OriginObject, identified by its zone set id and zone name. Neither
 * field has a setter, so update only resets the change state and reports it. The copy constructor
 * rebuilds the object through the full constructor.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.IVRZoneKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class IVRZone extends OriginObject {
    private static final long serialVersionUID = 1L;

    private String zoneName;
    private Long ivrZoneSetId;

    @SuppressWarnings("unused")
    private IVRZone() {
    }
    
    public IVRZone(Long id, Long originId, String zoneName, Long ivrZoneSetId) {
        super(id, originId);
        this.zoneName = zoneName;
        this.ivrZoneSetId = ivrZoneSetId;
    }
    
    public IVRZone(Long id, Long originId, String zoneName, Long ivrZoneSetId, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.zoneName = zoneName;
        this.ivrZoneSetId = ivrZoneSetId;
    }
    
    public IVRZone(IVRZone other) {
        // Passes every base field from other, so the copy has the same history and change flags.
        this(other.getId(), other.getOriginId(), other.getZoneName(), other.getIvrZoneSetId(), other.getChangeId(), other.getStartTime(), other.getEndTime(), other.getCreateTime(), other.isCreate(), other.isTerminate());
    }
    
    @Override
    public boolean update(OriginObject arg) {
        // No updatable values for object
        setUnchanged();
        // arg is ignored, and the result is whatever isUpdate gives right after setUnchanged.
        return isUpdate();
    }

    @Override
    public Key getKey() {
        // The key is zone set id plus zone name, so two zones get distinct keys as long as their
        // names differ within one zone set.
        return new IVRZoneKey(ivrZoneSetId, zoneName);
    }

    public Long getIvrZoneSetId() {
        return ivrZoneSetId;
    }

    public String getZoneName() {
        return zoneName;
    }
}
