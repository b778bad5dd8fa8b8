/*
 * Plain holder for an objid, a name and an ivrPhysicalFabricId, all set in the constructor and
 * exposed only through getters; it defines no equals, so instances compare by identity.
 */
package com.soltevo.ci.foundation.encoding.inventory;

public class IvrZoneData {
    private Long objid;
    private String name;
    private Long ivrPhysicalFabricId;

    public IvrZoneData(Long objid, String name, Long ivrPhysicalFabricId) {
        this.objid = objid;
        this.name = name;
        this.ivrPhysicalFabricId = ivrPhysicalFabricId;
    }

    public Long getObjid() {
        return objid;
    }

    public String getName() {
        return name;
    }

    public Long getIvrPhysicalFabricId() {
        return ivrPhysicalFabricId;
    }
}
