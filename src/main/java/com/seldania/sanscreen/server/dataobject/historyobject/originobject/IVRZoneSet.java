/*
 * Tracks an IVR zone set as an OriginObject, identified by physical fabric id, name and active
 * flag together. None of the three fields has a setter, so update only resets the change state and
 * returns it. The two constructors take the fabric id and the name in opposite orders, and the
 * copy constructor delegates to the full one.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.IVRZoneSetKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class IVRZoneSet extends OriginObject {
    private static final long serialVersionUID = 1L;

    private String ivrZoneSetName;
    private boolean active;
    private Long ivrPhysicalFabricId;
    
    @SuppressWarnings("unused")
    private IVRZoneSet() {
    }
    
    /**
     * The order here is fabric id, then name. The full constructor takes name, then fabric id; the
     * types differ, so mixing them up fails to compile.
     */
    public IVRZoneSet(Long id, Long originId, Long ivrPhysicalFabricId,
                       String ivrZoneSetName, boolean active) {
        super(id, originId);
        this.ivrPhysicalFabricId = ivrPhysicalFabricId;
        this.ivrZoneSetName = ivrZoneSetName;
        this.active = active;
    }

    public IVRZoneSet(Long id, Long originId, String ivrZoneSetName,
            Long ivrPhysicalFabricId, boolean active, int changeId,
            long startTime, long endTime, long createTime, boolean isCreate,
            boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime,
                isCreate, isTerminate);
        this.ivrPhysicalFabricId = ivrPhysicalFabricId;
        this.ivrZoneSetName = ivrZoneSetName;
        this.active = active;
    }

    public IVRZoneSet(IVRZoneSet other) {
        // Copies in the full constructor's order, name before fabric id, along with every base
        // field.
        this(other.getId(), other.getOriginId(), other.getIvrZoneSetName(),
                other.getIvrPhysicalFabricId(), other.isActive(),
                other.getChangeId(), other.getStartTime(), other.getEndTime(),
                other.getCreateTime(), other.isCreate(), other.isTerminate());
    }
    
    @Override
    public boolean update(OriginObject arg) {
        // No updatable values for object
        setUnchanged();
        return isUpdate();
    }

    @Override
    public Key getKey() {
        // active is part of the key. An active and an inactive zone set with the same name in one
        // fabric therefore get different keys.
        return new IVRZoneSetKey(ivrPhysicalFabricId, ivrZoneSetName, active);
    }

    public boolean isActive() {
        return active;
    }

    public Long getIvrPhysicalFabricId() {
        return ivrPhysicalFabricId;
    }

    public String getIvrZoneSetName() {
        return ivrZoneSetName;
    }
}
