/*
 * Immutable record of one port row from DeviceInventory's port query: the ids of the port, its
 * device and its logical device, its WWN and name, the dead and generated flags, and the id of the
 * port it is linked to. It defines no equals or hashCode, so two instances compare by identity.
 */
package com.soltevo.ci.foundation.encoding;

public class PortEncoding {
    private final Long objid;
    private final String wwn;
    private final boolean isdead;
    private final boolean isGenerated;
    private final Long deviceId;
    private final Long logicalDeviceId;
    private final String name;
    /**
     * Set to -1 when the port query found no connectivity row for this port.
     */
    private final Long connectedPortId;

    public PortEncoding(Long objid, String wwn, boolean isdead, boolean isGenerated, Long deviceId, Long logicalDeviceId, String name, Long connectedPortId) {
        this.objid = objid;
        this.wwn = wwn;
        this.isdead = isdead;
        this.isGenerated = isGenerated;
        this.deviceId = deviceId;
        this.logicalDeviceId = logicalDeviceId;
        this.name = name;
        this.connectedPortId = connectedPortId;
    }

    public Long getObjid() {
        return objid;
    }

    public String getWwn() {
        return wwn;
    }

    public boolean isDead() {
        return isdead;
    }

    public boolean isGenerated() {
        return isGenerated;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public Long getLogicalDeviceId() {
        return logicalDeviceId;
    }

    public String getName() {
        return name;
    }

    public Long getConnectedPortId() {
        return connectedPortId;
    }
    
}
