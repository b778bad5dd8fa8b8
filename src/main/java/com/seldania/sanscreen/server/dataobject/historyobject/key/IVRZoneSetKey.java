/*
 * Identifies an IVRZoneSet history object by physical fabric id, zone set name and an active flag.
 * Unlike its sibling keys it defines no compareTo, only equality and hashing. It therefore
 * supports hash-based lookup but offers no ordering.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.IVRZoneSet;

public class IVRZoneSetKey extends Key<IVRZoneSet> {
    private static final long serialVersionUID = 1L;

    private Long ivrPhysicalFabricId;
    private String ivrZoneSetName;
    /**
     * The flag is part of identity: an active and an inactive zone set with the same fabric id and
     * name are two different keys.
     */
    private boolean active;

    public IVRZoneSetKey(Long ivrPhysicalFabricId, String ivrZoneSetName, boolean active) {
        super(IVRZoneSet.class);
        this.ivrPhysicalFabricId = ivrPhysicalFabricId;
        this.ivrZoneSetName = ivrZoneSetName;
        this.active = active;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IVRZoneSetKey)) return false;

        IVRZoneSetKey ivrZoneSetKey = (IVRZoneSetKey) o;

        return active == ivrZoneSetKey.active &&
                ivrZoneSetName.equals(ivrZoneSetKey.ivrZoneSetName) &&
                ivrPhysicalFabricId.equals(ivrZoneSetKey.ivrPhysicalFabricId);
    }

    @Override
    public int hashCode() {
        int result = ivrPhysicalFabricId.hashCode();
        result = 29 * result + ivrZoneSetName.hashCode();
        // The flag adds 1 or 0 after the final multiply, so two keys that differ only in active
        // have hashes one apart, such as h and h+1.
        result = 29 * result + (active ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "IVRZoneSetKey{" +
                "ivrPhysicalFabricId='" + ivrPhysicalFabricId + '\'' +
                ", ivrZoneSetName='" + ivrZoneSetName + '\'' +
                ", active=" + active +
                '}';
    }
}
