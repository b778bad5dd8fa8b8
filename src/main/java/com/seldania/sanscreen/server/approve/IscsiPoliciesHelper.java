package com.seldania.sanscreen.server.approve;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiCapacityGlobalPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiHostPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiPathPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiStorageGlobalPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiVolumeTypesGlobalPolicy;
import com.seldania.sanscreen.server.interfaces.Inventory;
import com.seldania.sanscreen.server.interfaces.ValidationData;
import com.seldania.sanscreen.types.ObjectType;

import java.sql.Connection;

/**
 * Chooses the single iSCSI policy that governs a host, storage and volume path.
 */
public class IscsiPoliciesHelper {
    /**
     * Finds the iSCSI policy to use for a path.
     *
     * @param connection   the database connection
     * @param inventory    current inventory
     * @param validation   the validation context
     * @param hostId       the host
     * @param storageId    the storage
     * @param volumeId     the volume, or -1 to skip the volume policies
     * @return a {@link IscsiPolicy} object, or {@code null} if no policy matched
     */
    public static IscsiPolicy findIscsiPolicy(Connection connection, Inventory inventory,
                                              ValidationData validation, Long hostId, Long storageId, Long volumeId) {

        // A path policy is returned without checking whether it is enabled.
        IscsiPathPolicy pathPolicy = validation.getIscsiPathPolicy(hostId, storageId, volumeId);
        // check if there is a matching iSCSI path policy for this host, storage and volume
        if (pathPolicy != null) {
            return pathPolicy;
        }

        // check if a iSCSI volume types policy matches, only if volumeId valid
        if (-1 != volumeId) {
            IscsiVolumeTypesGlobalPolicy volumeTypesPolicy = validation
                    .getIscsiGlobalPolicy(IscsiVolumeTypesGlobalPolicy.class);
            IscsiCapacityGlobalPolicy capacityPolicy = validation
                    .getIscsiGlobalPolicy(IscsiCapacityGlobalPolicy.class);

            // The volume is only looked up when at least one volume policy is enabled.
            if ((volumeTypesPolicy != null && volumeTypesPolicy.isEnabled())
                    || (capacityPolicy != null && capacityPolicy.isEnabled())) {
                // don't retrieve volume object if both volume policies are disabled
                Volume volume = inventory.findAnyVolume(connection, volumeId);
                if (volume != null) {
                    if (volumeTypesPolicy != null && volumeTypesPolicy.isEnabled()) {
                        // check if volume type name matches enabled volume types for the iSCSI policy
                        String type = volume.getType();
                        // Volume types is checked before capacity, so a volume matching both gets
                        // the volume types policy.
                        if (volumeTypesPolicy.getVolumeTypes().contains(type)) {
                            return volumeTypesPolicy;
                        }
                    }
                    if (capacityPolicy != null && capacityPolicy.isEnabled()) {
                        // check if volume size <= maximum size policy.
                        if (volume.getCapacityMB() <= capacityPolicy.getCapacity()) {
                            return capacityPolicy;
                        }
                    }
                }
            }
        }

        // The host policy outranks the storage global policy but not the volume policies. Like the
        // path policy, it is not checked for enabled.
        IscsiHostPolicy hostPolicy = validation.getIscsiHostPolicy(hostId);
        // check if there is a policy for the entire host
        if (hostPolicy != null) {
            return hostPolicy;
        }

        IscsiStorageGlobalPolicy storagePolicy = validation
                .getIscsiGlobalPolicy(IscsiStorageGlobalPolicy.class);
        if (storagePolicy != null && storagePolicy.isEnabled()) {
            // The storage policy applies only when the device exists and is of type STORAGE.
            Device device = inventory.findAnyDevice(connection, storageId);
            // the storage policy applies only to storage devices
            if ((device != null) && device.getObjectType().equals(ObjectType.STORAGE)) {
                return storagePolicy;
            }
        }
        return null;
    }
}
