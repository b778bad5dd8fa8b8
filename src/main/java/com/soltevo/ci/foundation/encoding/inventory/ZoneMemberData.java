/*
 * Holds one zone member: its objid, the zoneId it belongs to, its WWN and an isWwnType flag, all
 * fixed at construction. The flag is stored as given, and nothing here checks it against the WWN.
 */
package com.soltevo.ci.foundation.encoding.inventory;

public class ZoneMemberData {
    private Long objid;
    private Long zoneId;
    private String wwn;
    private boolean isWwnType;

    public ZoneMemberData(Long objid, Long zoneId, String wwn, boolean isWwnType) {
        this.objid = objid;
        this.zoneId = zoneId;
        this.wwn = wwn;
        this.isWwnType = isWwnType;
    }

    public Long getObjid() {
        return objid;
    }

    public Long getZoneId() {
        return zoneId;
    }

    public String getWwn() {
        return wwn;
    }

    public boolean isWwnType() {
        return isWwnType;
    }
}
