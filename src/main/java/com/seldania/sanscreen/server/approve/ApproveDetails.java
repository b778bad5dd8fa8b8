/*
 * Serializable summary of an Approve or a Violation: its id plus names resolved through the
 * Inventory on a given connection for the host, the storage and its object type, and the volume. A
 * lookup that returns null leaves its field null. The Approve constructor resolves storage only
 * for a specific path policy and volume only when that policy is also volume-specific, while the
 * Violation constructor always looks up all three. equals, hashCode and toString all use the same
 * five fields.
 */
package com.seldania.sanscreen.server.approve;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.sql.Connection;

public class ApproveDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String hostName;
    private String storageName;
    /**
     * Set together with storageName from the same device lookup, so both are null or both come
     * from one device.
     */
    private ObjectType storageType;
    private String volumeName;

    /**
     * For an approve that is not path-specific only id and hostName are filled; storage and volume
     * fields stay null even if the approve holds those ids.
     */
    public ApproveDetails(Approve approve, Inventory inventory, Connection connection) {
        id = approve.getId();
        // A missing host is tolerated: a null result leaves hostName null instead of failing.
        Device host = inventory.findAnyDevice(connection, approve.getHostId());
        if (host != null) {
            hostName = host.getAlias();
        }

        if (approve.isSpecificPathPolicy()) {
            Device storage = inventory.findAnyDevice(connection, approve.getStorageId());
            if (storage != null) {
                storageName = storage.getAlias();
                storageType = storage.getObjectType();
            }

            // Nested inside the path check, so a volume-specific flag is ignored unless the policy
            // is also path-specific.
            if (approve.isToSpecifcVolumePolicy()) {
                Volume volume = inventory.findAnyVolume(connection, approve.getVolumeId());
                if (volume != null) {
                    volumeName = volume.getName();
                }
            }
        }
    }

    /**
     * Unlike the Approve constructor, storage and volume are looked up with no conditions; ids
     * that do not resolve leave those fields null.
     */
    public ApproveDetails(Violation violation, Inventory inventory, Connection connection) {
        id = violation.getId();
        Device host = inventory.findAnyDevice(connection, violation.getHostId());
        if (host != null) {
            hostName = host.getAlias();
        }
        Device storage = inventory.findAnyDevice(connection, violation.getStorageId());
        if (storage != null) {
            storageName = storage.getAlias();
            storageType = storage.getObjectType();
        }

        Volume volume = inventory.findAnyVolume(connection, violation.getVolumeId());
        if (volume != null) {
            volumeName = volume.getName();
        }
    }

    public Long getId() {
        return id;
    }

    public String getHostName() {
        return hostName;
    }

    public String getStorageName() {
        return storageName;
    }
    public String getVolumeName() {
        return volumeName;
    }
    public ObjectType getStorageType()
    {
    	return storageType;
    }

    /**
     * Compares all five fields with null-aware checks, where two nulls count as equal. The
     * instanceof test lets subclass instances compare equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ApproveDetails)) {
            return false;
        }

        ApproveDetails approveDetails = (ApproveDetails) o;

        if (hostName != null ? !hostName.equals(approveDetails.hostName) : approveDetails.hostName != null) {
            return false;
        }
        if (id != null ? !id.equals(approveDetails.id) : approveDetails.id != null) {
            return false;
        }
        if (storageName != null ? !storageName.equals(approveDetails.storageName)
                                : approveDetails.storageName != null) {
            return false;
        }
        if (storageType != null ? !storageType.equals(approveDetails.storageType)
                                : approveDetails.storageType != null) {
            return false;
        }
        if (volumeName != null ? !volumeName.equals(approveDetails.volumeName) : approveDetails.volumeName != null) {
            return false;
        }

        return true;
    }

    /**
     * Folds the same five fields as equals with multiplier 29, each null field adding 0. With only
     * id=1 set: 1, then 29, 841, 24389, and finally 707281.
     */
    @Override
    public int hashCode() {
        int result;
        result = id != null ? id.hashCode() : 0;
        result = 29 * result + (hostName != null ? hostName.hashCode() : 0);
        result = 29 * result + (storageName != null ? storageName.hashCode() : 0);
        result = 29 * result + (storageType != null ? storageType.hashCode() : 0);
        result = 29 * result + (volumeName != null ? volumeName.hashCode() : 0);
        return result;
    }

    /**
     * Gives output like
     * ApproveDetails{id=5,hostName=h1,storageName=null,storageType=null,volumeName=null}, with
     * unset fields printed as null.
     */
    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append("ApproveDetails");
        
        buf.append("{id=").append(id);
        buf.append(",hostName=").append(hostName);
        buf.append(",storageName=").append(storageName);
        buf.append(",storageType=").append(storageType);
        buf.append(",volumeName=").append(volumeName);
        buf.append('}');
        return buf.toString();
    }

}
