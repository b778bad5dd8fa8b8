/*
 * Holds the ids and WWNs of the objects a change touches. Single ids cover the compute resource,
 * host, storage, volume, switch and remote host and storage. Sets of ids or WWN strings cover
 * adapters, ports, controllers, fabrics, active zone caps, switches and iSCSI nodes. The set
 * getters return the live fields, so callers fill the sets by adding to what they get back, and
 * every later reader sees those additions. The combining getters build a new set from the current
 * contents on each call, so changes to their result do not reach the fields.
 */
package com.seldania.sanscreen.server.changes;

import com.soltevo.oci.platform.common.ServerConstant;

import java.util.HashSet;
import java.util.Set;

public class IdsForChanges {
    /**
     * Starts at the shared null-id constant, unlike the other single ids, which stay null until
     * assigned.
     */
    private Long computeResourceId = ServerConstant.LONG_NULL_ID;
    private Long hostId;
    private Long storageId;
    private Long volumeId;
    private Long switchId;
    private Long remoteHostId;
    private Long remoteStorageId;
    private Set<Long> allVolumeIds = new HashSet<Long>();
    private Set<Long> adapterIds = new HashSet<Long>();
    private Set<String> adapterWwns = new HashSet<String>();
    private Set<Long> hostPortIds = new HashSet<Long>();
    private Set<String> hostPortWwns = new HashSet<String>();
    private Set<String> initiatorWwns = new HashSet<String>();
    private Set<Long> controllerIds = new HashSet<Long>();
    private Set<String> controllerWwns = new HashSet<String>();
    private Set<Long> storagePortIds = new HashSet<Long>();
    private Set<String> storagePortWwns = new HashSet<String>();
    private Set<String> targetWwns = new HashSet<String>();
    private Set<Long> selectedDeviceIds = new HashSet<Long>();
    private Set<Long> fabricIds = new HashSet<Long>();
    private Set<Long> activeZoneCapsIds = new HashSet<Long>();
    private Set<Long> switchesIds = new HashSet<Long>();
    private Set<Long> iscsiNodeIds = new HashSet<Long>();

    public Set<String> getAdapterWwns() {
        return adapterWwns;
    }

    public Set<Long> getAdapterIds() {
        return adapterIds;
    }

    public Set<Long> getControllerIds() {
        return controllerIds;
    }

    public Set<String> getControllerWwns() {
        return controllerWwns;
    }

    public Long getHostId() {
        return hostId;
    }

    public Long getComputeResourceId() {
        return computeResourceId;
    }

    public Set<Long> getHostPortIds() {
        return hostPortIds;
    }

    public Set<String> getHostPortWwns() {
        return hostPortWwns;
    }

    public Set<Long> getStoragePortIds() {
        return storagePortIds;
    }

    public Set<String> getStoragePortWwns() {
        return storagePortWwns;
    }

    public Long getStorageId() {
        return storageId;
    }

    public Long getVolumeId() {
        return volumeId;
    }

    public Set<String> getInitiatorWwns() {
        return initiatorWwns;
    }

    public Set<String> getTargetWwns() {
        return targetWwns;
    }

    /**
     * Returns a fresh union of host and storage port ids; host ports {1, 2} and storage ports {2,
     * 3} give {1, 2, 3}, since the set keeps one copy of the shared 2.
     */
    public Set<Long> getInitiatorAndTargetPortIds() {
        Set<Long> initiatorAndTargetPortIds = new HashSet<Long>();
        initiatorAndTargetPortIds.addAll(hostPortIds);
        initiatorAndTargetPortIds.addAll(storagePortIds);
        return initiatorAndTargetPortIds;
    }

    public Set<String> getInitiatorAndTargetWwns() {
        Set<String> initiatorAndTargetWwns = new HashSet<String>();
        initiatorAndTargetWwns.addAll(initiatorWwns);
        initiatorAndTargetWwns.addAll(targetWwns);
        return initiatorAndTargetWwns;
    }

    /**
     * Adds each of the host, storage, remote host and remote storage ids that differs from the
     * null-id constant; if two of them are equal, the set keeps one copy.
     */
    private void setSelectedDeviceIds() {
        if (!ServerConstant.LONG_NULL_ID.equals(hostId))
            selectedDeviceIds.add(hostId);
        if (!ServerConstant.LONG_NULL_ID.equals(storageId))
            selectedDeviceIds.add(storageId);
        if (!ServerConstant.LONG_NULL_ID.equals(remoteHostId)) {
            selectedDeviceIds.add(remoteHostId);
        }
        if (!ServerConstant.LONG_NULL_ID.equals(remoteStorageId))
            selectedDeviceIds.add(remoteStorageId);
    }

    /**
     * Returns the field itself, so it holds only what setSelectedDeviceIds or callers have added
     * to it.
     */
    public Set<Long> getSelectDeviceIds() {
        return selectedDeviceIds;
    }

    public Set<Long> getFabricIds() {
        return fabricIds;
    }

    public Set<Long> getActiveZoneCapsIds() {
        return activeZoneCapsIds;
    }

    /**
     * Starts from a copy of the switch ids and adds the fabric ids, so the result aliases neither
     * field.
     */
    public Set<Long> getFabricAndSwitchesIds() {
        Set<Long> fabricAndSwitchesIds = new HashSet<Long>(switchesIds);
        fabricAndSwitchesIds.addAll(fabricIds);
        return fabricAndSwitchesIds;
    }

    public Long getSwitchId() {
        return switchId;
    }

    /**
     * Merges the selected device ids with adapter, controller and fabric ids into a new set; it
     * reads selectedDeviceIds as it stands, so device ids appear here only after they have been
     * added there.
     */
    public Set<Long> getRootAndNodeDevicesIds() {
        Set<Long> rootAndNodeDevicesIds = new HashSet<Long>(selectedDeviceIds);
        rootAndNodeDevicesIds.addAll(adapterIds);
        rootAndNodeDevicesIds.addAll(controllerIds);
        rootAndNodeDevicesIds.addAll(fabricIds);
        return rootAndNodeDevicesIds;
    }

    public Long getRemoteHostId() {
        return remoteHostId;
    }

    public Long getRemoteStorageId() {
        return remoteStorageId;
    }

    public Set<Long> getAllVolumeIds() {
        return allVolumeIds;
    }

    public Set<Long> getIscsiNodeIds() {
        return iscsiNodeIds;
    }
}
