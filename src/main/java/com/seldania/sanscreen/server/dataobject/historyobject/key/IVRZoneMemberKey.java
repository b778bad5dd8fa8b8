/*
 * Identifies an IVRZoneMember history object by the owning zone's id and the member WWN. compareTo
 * sorts by zone id, then by WWN. equals and hashCode use the same pair, so ordering agrees with
 * equality.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.IVRZoneMember;

public class IVRZoneMemberKey extends Key<IVRZoneMember> {
    private static final long serialVersionUID = 1L;

    private Long ivrZoneId;
    private String wwn;

    public IVRZoneMemberKey(Long ivrZoneId, String wwn) {
        super(IVRZoneMember.class);
        this.ivrZoneId = ivrZoneId;
        this.wwn = wwn;
    }

    public int compareTo(Key o) {
        IVRZoneMemberKey other = (IVRZoneMemberKey) o;
        // The zone id decides first: (5,"A") sorts before (7,"0") since 5 < 7. WWN strings are
        // compared, case-sensitively, only when the zone ids are equal.
        int zoneIdCompare = ivrZoneId.compareTo(other.ivrZoneId);
        if (zoneIdCompare != 0) {
            return zoneIdCompare;
        }
        return wwn.compareTo(other.wwn);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IVRZoneMemberKey)) return false;

        IVRZoneMemberKey otherIvrZoneMemberKey = (IVRZoneMemberKey) o;

        return ivrZoneId.equals(otherIvrZoneMemberKey.ivrZoneId) &&
                wwn.equals(otherIvrZoneMemberKey.wwn);
    }

    @Override
    public int hashCode() {
        int result = ivrZoneId.hashCode();
        // The hash is 29 * hash(zone id) + hash(WWN) in int arithmetic, where overflow simply
        // wraps.
        result = 29 * result + wwn.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "IVRZoneMemberKey{" +
                "ivrZoneId='" + ivrZoneId + '\'' +
                ", wwn=" + wwn +
                '}';
    }
}
