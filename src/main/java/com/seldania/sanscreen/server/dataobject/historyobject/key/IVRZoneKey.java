/*
 * Identifies an IVRZone history object by its zone set id plus its zone name. compareTo orders by
 * zone set id and then by name. equals and hashCode use the same two fields, so keys that compare
 * as 0 are equal.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.IVRZone;

public class IVRZoneKey extends Key<IVRZone> {
    private static final long serialVersionUID = 1L;

    private Long ivrZoneSetId;
    private String zoneName;

    public IVRZoneKey(Long ivrZoneSetId, String zoneName) {
        super(IVRZone.class);
        this.ivrZoneSetId = ivrZoneSetId;
        this.zoneName = zoneName;
    }

    public int compareTo(Key o) {
        IVRZoneKey other = (IVRZoneKey) o;
        // The zone set id leads: (1,"b") sorts before (2,"a") because 1 < 2. The name is read only
        // when the ids match.
        int zoneSetIdCompare = ivrZoneSetId.compareTo(other.ivrZoneSetId);
        if (zoneSetIdCompare != 0) {
            return zoneSetIdCompare;
        }
        return zoneName.compareTo(other.zoneName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IVRZoneKey)) return false;

        IVRZoneKey otherIvrZoneKey = (IVRZoneKey) o;

        return zoneName.equals(otherIvrZoneKey.zoneName) &&
                ivrZoneSetId.equals(otherIvrZoneKey.ivrZoneSetId);
    }

    @Override
    public int hashCode() {
        int result = zoneName.hashCode();
        // The multiplier 29 mixes the name hash with the id hash, so moving values between keys
        // usually changes the hash. Both fields must be non-null here.
        result = 29 * result + ivrZoneSetId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "IVRZoneKey{" +
                "zoneName='" + zoneName + '\'' +
                ", ivrZoneSetId=" + ivrZoneSetId +
                '}';
    }
}
