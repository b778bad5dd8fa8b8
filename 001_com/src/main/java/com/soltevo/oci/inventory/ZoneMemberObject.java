/*
 * Holds one zone member's fabric, zone and device fields as a Serializable bean and flattens them
 * into a string-keyed map for callers that want loose key/value data. Callers fill it through the
 * full constructor or the setters, then call convertZonemMember, which reads each value back
 * through its getter. The only translation is that the device type is turned into a string and run
 * through ZoneMemberDeviceTypeConverter; the zone status and member type go into the map as the
 * enum objects themselves.
 */
package com.soltevo.oci.inventory;

import com.soltevo.ci.foundationbase.index.encoding.type.ZoneMemberType;
import com.soltevo.oci.metadata.interfaces.data.enums.ZoneMemberDeviceTypeConverter;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.sanscreen.types.ZoneStatusType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ZoneMemberObject implements Serializable {

    /**
     * Fields are package-private, so code in com.soltevo.oci.inventory can read or write them
     * directly without going through the setters.
     */
    Long id;
    Long fabricId;
    String fabricName;
    String fabricDescription;
    Long zoneId;
    String wwn;
    ObjectType deviceType;
    Long deviceId;
    String deviceAlias;
    String zoneName;
    ZoneStatusType zoneStatus;
    ZoneMemberType zoneMemberType;
    String memberDesc;
    String requiredFabric;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFabricId() {
        return fabricId;
    }

    public void setFabricId(Long fabricId) {
        this.fabricId = fabricId;
    }

    public String getFabricName() {
        return fabricName;
    }

    public void setFabricName(String fabricName) {
        this.fabricName = fabricName;
    }

    public String getFabricDescription() {
        return fabricDescription;
    }

    public void setFabricDescription(String fabricDescription) {
        this.fabricDescription = fabricDescription;
    }

    public Long getZoneId() {
        return zoneId;
    }

    public void setZoneId(Long zoneId) {
        this.zoneId = zoneId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public String getWwn() {
        return wwn;
    }

    public void setWwn(String wwn) {
        this.wwn = wwn;
    }

    public ObjectType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(ObjectType deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public ZoneStatusType getZoneStatus() {
        return zoneStatus;
    }

    public void setZoneStatus(ZoneStatusType zoneStatus) {
        this.zoneStatus = zoneStatus;
    }

    public ZoneMemberType getZoneMemberType() {
        return zoneMemberType;
    }

    public void setZoneMemberType(ZoneMemberType zoneMemberType) {
        this.zoneMemberType = zoneMemberType;
    }

    public String getMemberDesc() {
        return memberDesc;
    }

    public void setMemberDesc(String memberDesc) {
        this.memberDesc = memberDesc;
    }

    public String getRequiredFabric() {
        return requiredFabric;
    }

    public void setRequiredFabric(String requiredFabric) {
        this.requiredFabric = requiredFabric;
    }

    public ZoneMemberObject() {
    }

    /**
     * Takes primitive longs for the four ids, which autobox into the Long fields, so a caller
     * unboxing a null Long to pass here gets a NullPointerException before the constructor runs.
     * fabricName is not a parameter and stays null until setFabricName is called, and the
     * requireFabric argument is stored in the requiredFabric field.
     */
    public ZoneMemberObject(long id, long fabricId, String fabricDescription,
            long zoneId, String wwn, long deviceId,
            ObjectType deviceType, String deviceAlias,
            String zoneName, ZoneStatusType zoneStatus,
            ZoneMemberType zoneMemberType, String memberDesc,
            String requireFabric) {
        this.id = id;
        this.fabricId = fabricId;
        this.fabricDescription = fabricDescription;
        this.zoneId = zoneId;
        this.wwn = wwn;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.deviceAlias = deviceAlias;
        this.zoneName = zoneName;
        this.zoneStatus = zoneStatus;
        this.zoneMemberType = zoneMemberType;
        this.memberDesc = memberDesc;
        this.requiredFabric = requireFabric;
    }

    /**
     * Builds a fresh HashMap on each call, keyed by field name, holding every field except
     * fabricId (13 entries). Because HashMap accepts null values, an unset field still appears as
     * a key mapped to null rather than being left out.
     */
    public Map<String, Object> convertZonemMember() {
        Map<String, Object> zoneMemberData = new HashMap<>();
        zoneMemberData.put("id", this.getId());
        zoneMemberData.put("fabricDescription", this.getFabricDescription());
        zoneMemberData.put("zoneId", this.getZoneId());
        zoneMemberData.put("wwn", this.getWwn());
        zoneMemberData.put("deviceId", this.getDeviceId());
        // The null guard keeps toString from throwing when no device type is set. In that case
        // null itself is handed to the converter, and whatever restValueOf returns for it is
        // stored.
        String deviceType = this.getDeviceType() != null ? this.getDeviceType().toString() : null;
        zoneMemberData.put("deviceType", ZoneMemberDeviceTypeConverter.INSTANCE.restValueOf(deviceType));
        zoneMemberData.put("deviceAlias", this.getDeviceAlias());
        zoneMemberData.put("fabricName", this.getFabricName());
        zoneMemberData.put("zoneName", this.getZoneName());
        zoneMemberData.put("zoneStatus", this.getZoneStatus());
        zoneMemberData.put("zoneMemberType", this.getZoneMemberType());
        zoneMemberData.put("memberDesc", this.getMemberDesc());
        zoneMemberData.put("requiredFabric", this.getRequiredFabric());
        return zoneMemberData;
    }
}
