/*
 * Tracks membership of one WWN in an IVR zone as an OriginObject keyed by zone id and WWN, with no
 * fields beyond those two. update only resets the change state and returns it, and the copy
 * constructor delegates to the full constructor.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.IVRZoneMemberKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class IVRZoneMember extends OriginObject {
    private static final long serialVersionUID = 1L;

    private Long ivrZoneId;
    private String wwn;

    @SuppressWarnings("unused")
    private IVRZoneMember() {
    }
    
    /**
     * This short form takes ivrZoneId before wwn, while the full constructor takes wwn first. The
     * two types differ, so swapping them fails to compile rather than passing silently.
     */
    public IVRZoneMember(Long id, Long originId, Long ivrZoneId, String wwn) {
        super(id, originId);
        this.ivrZoneId = ivrZoneId;
        this.wwn = wwn;
    }
    
    public IVRZoneMember(Long id, Long originId, String wwn, Long ivrZoneId, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.ivrZoneId = ivrZoneId;
        this.wwn = wwn;
    }
    
    public IVRZoneMember(IVRZoneMember other) {
        // Arguments follow the full constructor's order, wwn first and then the zone id, along
        // with every base field.
        this(other.getId(), other.getOriginId(), other.getWwn(), other.getIvrZoneId(), other.getChangeId(), other.getStartTime(), other.getEndTime(), other.getCreateTime(), other.isCreate(), other.isTerminate());
    }
    
    @Override
    public boolean update(OriginObject arg) {
        // No updatable values for object
        setUnchanged();
        // arg is ignored: both fields form the key, so nothing else can differ between two members
        // that share a key.
        return isUpdate();
    }

    @Override
    public Key getKey() {
        return new IVRZoneMemberKey(ivrZoneId, wwn);
    }

    public Long getIvrZoneId() {
        return ivrZoneId;
    }

    public String getWwn() {
        return wwn;
    }
}
