/*
 * Records one remote copy link, from a local virtual volume to a volume on a target storage
 * system, as an XML node. The constructor builds a RemoteCopyKey from the identifying strings, and
 * that key has no setters. The raw sync status, mode and group role are set afterwards and written
 * unchanged by marshallAttributes. getModeEnum and getSyncStatusEnum translate the raw strings
 * into shared synchronization enums only when asked.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageSynchronizationMode;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageSynchronizationState;

import java.io.IOException;
import java.io.Writer;

public class RemoteCopy extends XMLNode<InServ3PARInstance> {
    
    /**
     * A remote copy is identified by the instance key, the local volume ID and name, the target
     * storage name and the remote volume name. Two copies of the same local volume to different
     * targets or remote volumes are therefore separate entries.
     */
    public static final class RemoteCopyKey implements Key<RemoteCopyKey> {

        private InServ3PARInstance.Inspire3PARInstanceKey inSpire3PARInstanceKey;
        private String localVirtualVolumeName;
        private String remoteVirtualVolumeName;
        private String localVirtualVolumeID;
        private String targetStorageName;

        public RemoteCopyKey(InServ3PARInstance.Inspire3PARInstanceKey inSpire3PARInstanceKey,
                             String localVirtualVolumeName,
                             String remoteVirtualVolumeName,
                             String localVirtualVolumeID,
                             String targetStorageName) {
            this.inSpire3PARInstanceKey = inSpire3PARInstanceKey;
            this.localVirtualVolumeName = localVirtualVolumeName;
            this.localVirtualVolumeID = localVirtualVolumeID;
            this.remoteVirtualVolumeName = remoteVirtualVolumeName;
            this.targetStorageName = targetStorageName;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RemoteCopyKey that = (RemoteCopyKey) o;

            if (inSpire3PARInstanceKey != null ? !inSpire3PARInstanceKey.equals(that.inSpire3PARInstanceKey) : that.inSpire3PARInstanceKey != null)
                return false;
            // The four strings are dereferenced without null checks here, in hashCode and in
            // compareTo, so all four must be non-null. Only the instance key may be null, and only
            // in equals and hashCode.
            if (!localVirtualVolumeID.equals(that.localVirtualVolumeID) || !targetStorageName.equals(that.targetStorageName))
                return false;
            if (!localVirtualVolumeName.equals(that.localVirtualVolumeName) || ! remoteVirtualVolumeName.equals(that.remoteVirtualVolumeName))
                return false;

            return true;
        }

        public final int hashCode() {
            int result = (inSpire3PARInstanceKey != null ? inSpire3PARInstanceKey.hashCode() : 0);
            result = 29 * result + (localVirtualVolumeID.hashCode());
            result = 29 * result + (targetStorageName.hashCode());
            result = 29 * result + (localVirtualVolumeName.hashCode());
            result = 29 * result + (remoteVirtualVolumeName.hashCode());
            return result;
        }

        /**
         * Orders by local volume ID, then local name, target storage name and remote name, each in
         * String natural order, and finally by instance key.
         */
        public int compareTo(RemoteCopyKey otherKey) {
            int i = localVirtualVolumeID.compareTo(otherKey.localVirtualVolumeID);
            if (i != 0)
                return i;
            i = localVirtualVolumeName.compareTo(otherKey.localVirtualVolumeName);
            if (i != 0)
                return i;
            i = targetStorageName.compareTo(otherKey.targetStorageName);
            if (i != 0)
                return i;
            i = remoteVirtualVolumeName.compareTo(otherKey.remoteVirtualVolumeName);
            if(i != 0)
                return i;

            return inSpire3PARInstanceKey.compareTo(otherKey.inSpire3PARInstanceKey);
        }

        /**
         * Produces text such as "<instance key>: 12 (vv1) -> arrayB (vv1r)".
         */
        public String toString() {
            return inSpire3PARInstanceKey.toString() + ": " + localVirtualVolumeID + " (" + localVirtualVolumeName + ") -> " + targetStorageName + " (" + remoteVirtualVolumeName + ")";
        }

        public InServ3PARInstance.Inspire3PARInstanceKey getInSpire3PARInstanceKey() {
            return inSpire3PARInstanceKey;
        }

        public String getLocalVirtualVolumeName() {
            return localVirtualVolumeName;
        }

        public String getRemoteVirtualVolumeName() {
            return remoteVirtualVolumeName;
        }

        public String getLocalVirtualVolumeID() {
            return localVirtualVolumeID;
        }

        public String getTargetStorageName() {
            return targetStorageName;
        }
    }
    
    private final RemoteCopyKey key;
    /**
     * Hold the status and mode exactly as reported. They are marshalled as-is and mapped to enums
     * only by the getters below.
     */
    private String syncStatus = null;
    private String mode = null;
    /**
     * A new copy reports the primary role unless setGroupRole replaces it.
     */
    private String groupRole = "primary";

    RemoteCopy(InServ3PARInstance parent, String localVirtualVolumeName, String remoteVirtualVolumeName, String localVirtualVolumeID, String targetStorageName) {
        super(parent, "RemoteCopy");

        key = new RemoteCopyKey(parent.getKey(), localVirtualVolumeName, remoteVirtualVolumeName, localVirtualVolumeID, targetStorageName);
    }

    public final RemoteCopyKey getKey() {
        return key;
    }

    public String toString() {
        return key.toString();
    }

    public String getLocalVirtualVolumeName() {
        return getKey().getLocalVirtualVolumeName();
    }

    public String getRemoteVirtualVolumeName() {
        return getKey().getRemoteVirtualVolumeName();
    }

    public String getLocalVirtualVolumeID() {
        return getKey().getLocalVirtualVolumeID();
    }

    public String getTargetStorageName() {
        return getKey().getTargetStorageName();
    }

    public void setRawSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    public void setRawMode(String mode) {
        this.mode = mode;
    }

    public String getGroupRole() {
        return groupRole;
    }

    public void setGroupRole(String groupRole) {
        this.groupRole = groupRole;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException {
        // Reads the key's fields directly, so the identifying values are written alongside the raw
        // status, mode and role.
        addAttribute(writer, "localVV", key.localVirtualVolumeName);
        addAttribute(writer, "localVVID", key.localVirtualVolumeID);
        addAttribute(writer, "remoteVV", key.remoteVirtualVolumeName);
        addAttribute(writer, "targetStorageName", key.targetStorageName);
        addAttribute(writer, "syncStatus", syncStatus);
        addAttribute(writer, "mode", mode);
        addAttribute(writer, "groupRole", groupRole);
    }

    public String getMode() {
        return mode;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    /**
     *
     * @return the mapping of non-standard mode to the StorageSynchronizationMode enum. Returns
     * UNKNOWN if the mode is not recognized.
     */
    public StorageSynchronizationMode getModeEnum() {
        if(mode == null) {
            return StorageSynchronizationMode.UNKNOWN;
        } else {
            // Lower-casing first makes the match case-insensitive, so "Sync" and "SYNC" both give
            // SYNCHRONOUS.
            switch (mode.toLowerCase()) {
                case "sync":
                    return StorageSynchronizationMode.SYNCHRONOUS;
                case "periodic":
                    return StorageSynchronizationMode.ASYNCHRONOUS;
                default:
                    return StorageSynchronizationMode.UNKNOWN;
            }
        }
    }

    /**
     *
     * @return the mapping of non-standard syncStatus to the StorageSynchronizationState enum.
     * Returns UNKNOWN if the syncStatus is not recognized.
     */
    public StorageSynchronizationState getSyncStatusEnum() {
        if(syncStatus == null) {
            return StorageSynchronizationState.UNKNOWN;
        } else {
            // Matching is case-insensitive. "notsynced" and "stopped" both map to FAILED, while
            // "stale" falls through to UNKNOWN together with any unrecognized value.
            switch (syncStatus.toLowerCase()) {
                case "new":
                    return StorageSynchronizationState.INITIAL;
                case "syncing":
                    return StorageSynchronizationState.IN_PROGRESS_SYNCHRONIZING;
                case "synced":
                    return StorageSynchronizationState.SYNCRONIZED;
                case "notsynced":
                    return StorageSynchronizationState.FAILED;
                case "stopped":
                    return StorageSynchronizationState.FAILED;
                case "stale":
                default:
                    return StorageSynchronizationState.UNKNOWN;
            }
        }
    }
}
