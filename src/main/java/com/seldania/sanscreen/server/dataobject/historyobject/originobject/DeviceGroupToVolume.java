/*
 * Records that one volume belongs to one device group, as a history record with no updatable
 * fields, so update always reports it unchanged. Its identity is the (deviceGroupId, volumeId)
 * pair held by the nested DeviceGroupToVolumeKey. That key can be built from an instance or from
 * two ids through the static getKey, and it can create a new DeviceGroupToVolume for its ids.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

import java.util.Map;

public class DeviceGroupToVolume extends OriginObject {
    private static final long serialVersionUID = 1L;
    private Long deviceGroupId;
    private Long volumeId;

    private DeviceGroupToVolume() {
    }

    public DeviceGroupToVolume(Long id, Long originId, Long deviceGroupId, Long volumeId, int changeId, long startTime, long endTime, long createTime, boolean isCreate,
            boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.deviceGroupId = deviceGroupId;
        this.volumeId = volumeId;
    }

    public DeviceGroupToVolume(DeviceGroupToVolume other) {
        super(other.getId(), other.getOriginId(), other.getChangeId(), other.getStartTime(), other.getEndTime(), other.getCreateTime(), other.isCreate(), other
                .isTerminate());
        this.deviceGroupId = other.getDeviceGroupId();
        this.volumeId = other.getVolumeId();
    }

    public DeviceGroupToVolume(Long id, Long originId, Long deviceGroupId, Long volumeId) {
        super(id, originId);
        this.deviceGroupId = deviceGroupId;
        this.volumeId = volumeId;
    }

    /**
     * We do not have anything to do in here, so just return unchanged
     *
     * @return false
     */
    @Override
    public boolean update(OriginObject op) {
        // Nothing is read from the argument, so even null is accepted, and the record is always
        // reported unchanged.
        setUnchanged();
        return isUpdate();
    }

    @Override
    public Key getKey() {
        // Both ids feed the key; changing either through its setter changes what later calls
        // return.
        return new DeviceGroupToVolumeKey(deviceGroupId, volumeId);
    }

    public Long getDeviceGroupId() {
        return deviceGroupId;
    }

    public void setDeviceGroupId(Long deviceGroupId) {
        this.deviceGroupId = deviceGroupId;
    }

    public Long getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(Long volumeId) {
        this.volumeId = volumeId;
    }

    /**
     * Lets callers form a key from two raw ids without first building a record.
     */
    public static DeviceGroupToVolumeKey getKey(Long deviceGroupId, Long volumeId) {
        return new DeviceGroupToVolumeKey(deviceGroupId, volumeId);
    }

    /**
     * Key for DeviceGroupToVolume records. equals, hashCode and compareTo use the same two ids,
     * and both must be non-null.
     */
    public static class DeviceGroupToVolumeKey extends Key<DeviceGroupToVolume> {
        private static final long serialVersionUID = 1L;
        private Long deviceGroupId;
        private Long volumeId;

        public DeviceGroupToVolumeKey(Long deviceGroupId, Long volumeId) {
            super(DeviceGroupToVolume.class);
            this.deviceGroupId = deviceGroupId;
            this.volumeId = volumeId;
        }

        /*
         * Compares by deviceGroupId, then by volumeId.
         */
        public int compareTo(Key o) {
            DeviceGroupToVolumeKey other = (DeviceGroupToVolumeKey) o;
            // Sorts by group first, so (1, 9) precedes (2, 3); the volume id only breaks ties
            // between equal groups.
            int deviceGroupIdCmp = deviceGroupId.compareTo(other.deviceGroupId);
            if (deviceGroupIdCmp != 0) {
                return deviceGroupIdCmp;
            }
            return volumeId.compareTo(other.volumeId);
        }

        @Override
        public DeviceGroupToVolume create(Long supportedId, Long originId, Map<String, String> properties) {
            // The properties map is ignored. The new record gets the given supported id as its id,
            // the origin id, and this key's two ids, through the constructor that sets only id and
            // origin id in the superclass.
            return new DeviceGroupToVolume(supportedId, originId, deviceGroupId, volumeId);
        }

        public Long getDeviceGroupId() {
            return deviceGroupId;
        }

        public void setDeviceGroupId(Long deviceGroupId) {
            this.deviceGroupId = deviceGroupId;
        }

        public Long getVolumeId() {
            return volumeId;
        }

        public void setVolumeId(Long volumeId) {
            this.volumeId = volumeId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof DeviceGroupToVolumeKey))
                return false;

            DeviceGroupToVolumeKey that = (DeviceGroupToVolumeKey) o;

            // Compares field by field with Long.equals, so keys built from separately boxed but
            // equal ids still match.
            if (!deviceGroupId.equals(that.deviceGroupId))
                return false;
            if (!volumeId.equals(that.volumeId))
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            // The same fields as equals, mixed with multiplier 29, so keys that are equal also
            // hash alike.
            int result = deviceGroupId.hashCode();
            result = 29 * result + volumeId.hashCode();
            return result;
        }
    }
}
