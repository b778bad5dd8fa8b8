package com.soltevo.oci.server.inventory.remote;

import com.seldania.sanscreen.server.TransactionContextException;
import com.seldania.sanscreen.server.UpdateTaskException;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMap;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMask;
import com.seldania.sanscreen.server.interfaces.data.annotation.ObjectReference;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface DeviceRemote {
    /**
     * Portable global JNDI name. The bean name and the interface name after '!' must match the
     * deployed DeviceBean and this interface's fully qualified name, or remote lookups fail.
     */
    static final String JNDI_NAME = "java:global/compose/DeviceBean!com.soltevo.oci.server.inventory.remote.DeviceRemote";

    /**
     * mark this device and its endpoints as dead
     * @param deviceId the device to mark
     * @throws UpdateTaskException
     */
    void approveDead(long deviceId) throws UpdateTaskException;

    /**
     * Look up device by id, get the devices history list, and find the entries that are not terminated.
     *
     * @param deviceId the device to look up
     * @throws UpdateTaskException
     */
    public List<Device> findOpenDeviceOriginById(final Long deviceId) throws UpdateTaskException;

    /**
     * mark device and endpoints dead that meet criteria of being removed
     * @param exclude device ids to exclude
     * @throws UpdateTaskException
     */
    public List<ObjectReference> approveDead(Collection<Long> exclude) throws UpdateTaskException;

    /**
     * For full devices and/or sub-devices, generates a mapping from
     * an endpoint's network address to its parent id.
     *
     * @param includeSubDevices whether sub-devices are included
     */
    public Map<String, String> generatePortToNodeMapping(final boolean includeSubDevices) throws UpdateTaskException;

    /**
     * Takes an array of types and returns an array; getDevicesType below takes a single type and
     * returns a List.
     */
    Device[] getDevicesByType(final ObjectType type[]) throws TransactionContextException;

    /**
     * Returns a list of Storage Volumes found under a specific device
     *
     * @throws TransactionContextException
     */
    public Volume[] getStorageVolumes(final Long deviceId)
            throws TransactionContextException;

    /**
     * Returns the device(s) of the specified types that the host with the specified identifiers is directly connected
     * to.
     *
     * @param types        the types of the devices of interest
     * @param identifiers  the identifiers for the host
     * @param creationTime the time the host was created
     * @throws UpdateTaskException
     */
    List<Device> getConnectedDevice(final Set<ObjectType> types,
                                    final Set<Long> identifiers,
                                    final long creationTime) throws UpdateTaskException;

    /**
     * Both volume lookups take a boxed Long id and return lists of map and mask records for that
     * volume.
     */
    List<VolumeMap> getVolumeMaps(Long volumeId) throws TransactionContextException;

    List<VolumeMask> getVolumeMasks(Long volumeId) throws TransactionContextException;

    /**
     * This can return null values in the map.
     *
     * @param wwns the WWNs to look up
     * @throws TransactionContextException
     */
    Map<String, Device> getRootDevicesByWwns(Collection<String> wwns) throws TransactionContextException;

    Device findDeviceByIp(String ipAddress) throws UpdateTaskException;

    /**
     * Single-type counterpart of getDevicesByType, returning a List.
     */
    List<Device> getDevicesType(ObjectType type) throws TransactionContextException;

    Device findDeviceWithAtrributes(Long entityId) throws TransactionContextException;
}
