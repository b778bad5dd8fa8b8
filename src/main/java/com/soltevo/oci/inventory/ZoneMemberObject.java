/*
 * Mutable bean describing one zone member, filled either through setters or through the all-values
 * constructor. convertZonemMember flattens it into a name-to-value map. The map is built from the
 * getters, so it reflects whatever was set last. fabricId is left out of the map, and deviceType
 * is the only value converted on the way out.
 */
package com.soltevo.oci.inventory;

import com.soltevo.oci.metadata.interfaces.data.enums.ZoneMemberDeviceTypeConverter;
import com.seldania.sanscreen.task.interfaces.data.inventory.ZoneMemberType;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.sanscreen.types.ZoneStatusType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ZoneMemberObject implements Serializable {
    /**
     * Fields are package-private, so code in the same package can set them directly, bypassing the
     * setters.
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

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public ZoneMemberObject() {

    }

    /**
     * Takes primitive longs, so id, fabricId, zoneId and deviceId are never null when built this
     * way; passing a null Long for them throws on unboxing. fabricName has no parameter and stays
     * null until setFabricName is called.
     */
    public ZoneMemberObject(long id, long fabricId, String fabricDescription, long zoneId, String wwn,
                            long deviceId, ObjectType deviceType, String deviceAlias, String zoneName,
                            ZoneStatusType zoneStatus, ZoneMemberType zoneMemberType, String memberDesc, String requireFabric) {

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
        // The requireFabric argument fills the requiredFabric field.
        this.requiredFabric = requireFabric;
    }

    /**
     * Builds a new HashMap with thirteen keys on each call; null fields stay in the map as keys
     * mapped to null rather than being left out.
     */
    public Map<String, Object> convertZonemMember() {
        Map<String, Object> zoneMemberData = new HashMap<>();
        zoneMemberData.put("id", getId());
        zoneMemberData.put("fabricDescription", getFabricDescription());
        zoneMemberData.put("zoneId", getZoneId());
        zoneMemberData.put("wwn", getWwn());
        zoneMemberData.put("deviceId", getDeviceId());
        // Passes the string form of deviceType, or null when none is set, to
        // ZoneMemberDeviceTypeConverter. The map therefore holds the converter's REST value, not
        // the ObjectType itself.
        String deviceType = getDeviceType() != null ? getDeviceType().toString() : null;
        zoneMemberData.put("deviceType", ZoneMemberDeviceTypeConverter.INSTANCE.restValueOf(deviceType));
        zoneMemberData.put("deviceAlias", getDeviceAlias());
        zoneMemberData.put("fabricName", getFabricName());
        zoneMemberData.put("zoneName", getZoneName());
        // zoneStatus and zoneMemberType are stored as the objects themselves, not as strings.
        zoneMemberData.put("zoneStatus", getZoneStatus());
        zoneMemberData.put("zoneMemberType", getZoneMemberType());
        zoneMemberData.put("memberDesc", getMemberDesc());
        zoneMemberData.put("requiredFabric", getRequiredFabric());
        return zoneMemberData;
    }
}
