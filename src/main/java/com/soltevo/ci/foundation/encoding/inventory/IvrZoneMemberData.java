/*
 * Plain holder of an objid, a WWN and an ivrZoneId, all set once in the constructor and read only
 * through getters; instances compare by identity.
 */
package com.soltevo.ci.foundation.encoding.inventory;

public class IvrZoneMemberData {
    private Long objid;
    private String wwn;
    private Long ivrZoneId;

    public IvrZoneMemberData(Long objid, String wwn, Long ivrZoneId) {
        this.objid = objid;
        this.wwn = wwn;
        this.ivrZoneId = ivrZoneId;
    }

    public Long getObjid() {
        return objid;
    }

    public String getWwn() {
        return wwn;
    }

    public Long getIvrZoneId() {
        return ivrZoneId;
    }
}
