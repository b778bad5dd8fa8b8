/*
 * Records a storage device group, identified within its storage management by storageManagementId
 * and name. Type is the one field update may change. getKey returns the nested DeviceGroupKey,
 * which compares, tests equality and hashes on those two identifying fields. The copy constructor
 * duplicates both the history fields and all four group fields.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class DeviceGroup extends OriginObject {
    private static final long serialVersionUID = 1L;
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_STORAGE_MANAGEMENT_ID = "storageManagementId";

    private String name;
    private String type;
    private String storageManagementId;
    private String storageManagementName;


    private DeviceGroup() {
    }

    public DeviceGroup(Long id, Long originId, String name, String type, String storageManagementId, String storageManagementName, int changeId, long startTime, long endTime,
            long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.name = name;
        this.type = type;
        this.storageManagementId = storageManagementId;
        this.storageManagementName = storageManagementName;
    }

    public DeviceGroup(Long id, Long originId, String name, String type, String storageManagementId, String storageManagementName) {
        super(id, originId);
        this.name = name;
        this.type = type;
        this.storageManagementId = storageManagementId;
        this.storageManagementName = storageManagementName;
    }

    public DeviceGroup(DeviceGroup other) {
        super(other.getId(), other.getOriginId(), other.getChangeId(), other.getStartTime(), other.getEndTime(), other.getCreateTime(), other.isCreate(), other
                .isTerminate());
        this.name = other.getName();
        this.type = other.getType();
        this.storageManagementId = other.getStorageManagementId();
        this.storageManagementName = other.getStorageManagementName();
    }

    /**
     * The only property that can be updated is the type.
     *
     * @return false if nothing changed
     */
    @Override
    public boolean update(OriginObject orgObj) {
        // A non-DeviceGroup argument makes the cast throw ClassCastException. Only its type is
        // read.
        DeviceGroup other = (DeviceGroup) orgObj;
        return update(other.getType());
    }

    /**
     * The stored type must be non-null, because equals is called on it. For example, "thin"
     * compared with "thick" stores "thick" and marks the record updated, while an identical type
     * leaves it unchanged.
     */
    public boolean update(String type) {

        // start with fact that nothing is changing
        setUnchanged();

        // if changes, flips flag
        if (!this.type.equals(type)) {
            this.type = type;
            this.setUpdated();
        }
        return isUpdate();
    }

    @Override
    public Key getKey() {
        // A fresh key is built on each call. The setters for name and storageManagementId
        // therefore change what later calls return, while type and storageManagementName never
        // affect it.
        return new DeviceGroupKey(storageManagementId, name);
    }


    public String getName() {
        return name;
    }

    public String getStorageManagementId() {
        return storageManagementId;
    }

    public void setStorageManagementId(String storageManagementId) {
        this.storageManagementId = storageManagementId;
    }

    public String getStorageManagementName() {
        return storageManagementName;
    }

    public void setStorageManagementName(String storageManagementName) {
        this.storageManagementName = storageManagementName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Device{" + "name=" + name + ", storageManagementId=" + storageManagementId +
                ", storageManagementName=" + storageManagementName + ", type=" + type + "}";
    }

    /**
     * Key for DeviceGroup records. Its equals, hashCode and compareTo all use the same two fields,
     * so they agree on which keys match.
     */
    public static class DeviceGroupKey extends Key<DeviceGroup> {
        private static final long serialVersionUID = 1L;
        private String storageManagementId;
        private String name;

        public DeviceGroupKey(String storageManagementId, String name) {
            super(DeviceGroup.class);
            this.name = name;
            this.storageManagementId = storageManagementId;
        }

        /*
         * Compares by storageManagementId, then by name.
         */
        public int compareTo(Key o) {
            DeviceGroupKey other = (DeviceGroupKey) o;
            // Both fields must be non-null on both keys. For example, ("sm1", "b") sorts before
            // ("sm2", "a") because the storage management id decides first, and name only breaks
            // ties.
            int sCmp = storageManagementId.compareTo(other.storageManagementId);
            if (sCmp != 0) {
                return sCmp;
            }
            return name.compareTo(other.name);
        }

        public String getStorageManagementId() {
            return storageManagementId;
        }

        public void setStorageManagementId(String storageManagementId) {
            this.storageManagementId = storageManagementId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof DeviceGroupKey))
                return false;

            DeviceGroupKey that = (DeviceGroupKey) o;

            if (!storageManagementId.equals(that.storageManagementId))
                return false;
            if (!name.equals(that.name))
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            // The same fields as equals, mixed with multiplier 29, so equal keys always hash
            // alike.
            int result = storageManagementId.hashCode();
            result = 29 * result + name.hashCode();
            return result;
        }
    }
}
