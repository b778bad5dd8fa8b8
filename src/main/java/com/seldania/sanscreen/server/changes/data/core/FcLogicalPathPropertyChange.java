/*
 * Records a change to a count on an FC logical path, such as its hop count, together with the
 * storage, volume and host at its ends. The constructor passes the enum name and the int values up
 * to PropertyChange. It then stores each endpoint detail in a field and, when present, as an
 * attribute on the change. Alias and id pairs are added only when both halves are non-null, while
 * the path id attribute is always added.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.data.PropertyChange;
import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

/**
 * A property change event originating from an FC logical path object.
 *
 */
public class FcLogicalPathPropertyChange extends PropertyChange {

    private static final long serialVersionUID = 1L;

    public enum Property {
        VALUE_HOP_COUNT, VALUE_NUM_OF_HOST_PORTS
    }

    /**
     * Shadows the time kept by the parent. getTime returns this copy, which the constructor sets
     * to the same value it passes up.
     */
    private long time;

    // pass-through from constructor:
    private String storageAlias;
    private ObjectType storageObjectType;
    private Long storageId;
    private String volumeName;
    private Long volumeId;
    private String hostAlias;
    private ObjectType hostObjectType;
    private String hostIp;
    private Long hostId;
    private Long fcLogicalPathId;

    private FcLogicalPathPropertyChange() {
    }

    public FcLogicalPathPropertyChange(Property property, ChangeType changeType, long time, String storageAlias, ObjectType storageObjectType,
            Long storageId, String volumeName, Long volumeId, String hostAlias,
            ObjectType hostObjectType, String hostIp, Long hostId, Long fcLogicalPathId, int oldValue, int newValue) {
        // The int values widen to the parent's long overload. A hop count going from 2 to 3 is
        // therefore stored as "2" and "3" under the property name "VALUE_HOP_COUNT".
        super(changeType, time, property.name(), oldValue, newValue);

        // Fields are filled only through these store calls. The private no-argument constructor
        // leaves every one of them null or zero.
        storeTime(time);
        storeStorageAliasId(storageAlias, storageId);
        storeStorageObjectType(storageObjectType);
        storeVolumeNameId(volumeName, volumeId);
        storeHostAliasId(hostAlias, hostId);
        storeHostObjectType(hostObjectType);
        storeHostIp(hostIp);
        storeFcLogicalPathId(fcLogicalPathId);
    }

    @Override
    public long getTime() {
        return time;
    }

    private void storeTime(long time) {
        this.time = time;
    }

    public Long getStorageId() {
        return storageId;
    }

    public String getStorageAlias() {
        return storageAlias;
    }

    private void storeStorageAliasId(String storageAlias, Long storageId) {
        this.storageAlias = storageAlias;
        this.storageId = storageId;

        // inject destMainDevice properties
        if (storageAlias != null && storageId != null) {
            addAttribute("destMainDevice", storageAlias, storageId, "pathTargetDevice");
        }
    }

    public ObjectType getStorageObjectType() {
        return storageObjectType;
    }

    private void storeStorageObjectType(ObjectType storageObjectType) {
        this.storageObjectType = storageObjectType;

        // inject targetDevice properties
        if (storageObjectType != null) {
            addAttribute("destMainDevice.deviceType", storageObjectType, "pathTargetDeviceType");
        }
    }

    public String getVolumeName() {
        return volumeName;
    }

    private void storeVolumeNameId(String volumeName, Long volumeId) {
        this.volumeName = volumeName;
        this.volumeId = volumeId;

        // inject volume properties
        if (volumeName != null && volumeId != null) {
            addAttribute("changePath", volumeName, volumeId, "volume");
        }
    }

    public Long getVolumeId() {
        return volumeId;
    }

    public String getHostAlias() {
        return hostAlias;
    }

    private void storeHostAliasId(String hostAlias, Long hostId) {
        this.hostAlias = hostAlias;
        this.hostId = hostId;

        // inject sourceDevice properties
        if (hostAlias != null && hostId != null) {
            addAttribute("srcMainDevice", hostAlias, hostId, "pathSourceDevice");
        }
    }

    public ObjectType getHostObjectType() {
        return hostObjectType;
    }

    private void storeHostObjectType(ObjectType hostObjectType) {
        this.hostObjectType = hostObjectType;

        if (hostObjectType != null) {
            addAttribute("srcMainDevice.deviceType", hostObjectType, "pathSourceDeviceType");
        }
    }

    public String getHostIp() {
        return hostIp;
    }

    private void storeHostIp(String hostIp) {
        this.hostIp = hostIp;

        // The IP attribute is added on its own, whether or not the host alias and id were present.
        if (hostIp != null) {
            addAttribute("srcMainDevice.IP", hostIp, "pathSourceDeviceIp");
        }
    }

    public Long getHostId() {
        return hostId;
    }

    public Long getFcLogicalPathId() {
        return fcLogicalPathId;
    }

    private void storeFcLogicalPathId(Long fcLogicalPathId) {
        this.fcLogicalPathId = fcLogicalPathId;

        // inject path properties
        addAttribute("pathId", String.valueOf(fcLogicalPathId), "pathId");
    }
}
