/*
 * Carries a zone row with its fabric context: zone id, name and type, capabilities WWN, fabric id,
 * name and WWN, and the VSAN flag and id. It only stores the constructor's values and returns them
 * through getters; with no equals or hashCode, instances compare by identity.
 */
package com.soltevo.ci.foundation.encoding.inventory;

public class ZoneData {
    private Long objid;
    private String name;
    private String type;
    private String capabilitiesWwn;
    private Long fabricId;
    private String fabricName;
    private String fabricWwn;
    private boolean isVsanEnabled;
    private int vsanId;

    /**
     * The argument order differs from ZoneEncoding: capabilitiesWwn comes fourth, before the
     * fabric fields, so positional arguments cannot be copied from one constructor call to the
     * other.
     */
    public ZoneData(Long objid, String name, String type, String capabilitiesWwn, Long fabricId, String fabricName, String fabricWwn, boolean isVsanEnabled, int vsanId) {
        this.objid = objid;
        this.name = name;
        this.type = type;
        this.capabilitiesWwn = capabilitiesWwn;
        this.fabricId = fabricId;
        this.fabricName = fabricName;
        this.fabricWwn = fabricWwn;
        this.isVsanEnabled = isVsanEnabled;
        this.vsanId = vsanId;
    }

    public Long getObjid() {
        return objid;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCapabilitiesWwn() {
        return capabilitiesWwn;
    }

    public Long getFabricId() {
        return fabricId;
    }

    public String getFabricName() {
        return fabricName;
    }

    public String getFabricWwn() {
        return fabricWwn;
    }

    public boolean isVsanEnabled() {
        return isVsanEnabled;
    }

    public int getVsanId() {
        return vsanId;
    }
}
