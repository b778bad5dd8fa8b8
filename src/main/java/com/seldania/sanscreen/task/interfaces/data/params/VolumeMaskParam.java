/*
 * Groups the Action parameters for one volume-mask entry: storage device, volume, storage port,
 * host, host adapter and host port, each keyed under the caller's prefix plus a fixed segment. One
 * constructor only assigns the keys, and the other reads all six parts from an Action.
 * setVolumeMaskParam writes the mask's storage-side values first, then the host side from either
 * an initiator port or an initiator device, and the getters expose the six parts.
 */
package com.seldania.sanscreen.task.interfaces.data.params;

import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.inventory.Port;
import com.seldania.sanscreen.task.interfaces.data.inventory.VolumeMask;

import java.io.Serializable;

public class VolumeMaskParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private DeviceParam storageParam;
    private VolumeParam volumeParam;
    private PortParam storagePortParam;
    private DeviceParam hostParam;
    private DeviceParam hostAdapterParam;
    private PortParam hostPortParam;

    /**
     * The segments keep each part's keys apart under one prefix. PortParam adds PORT_ in front, so
     * with prefix M_ the storage port WWN key is PORT_M_STORAGE_PORT_WWN.
     */
    public VolumeMaskParam(final String prefix) {
        this.storageParam = new DeviceParam(prefix + "STORAGE_");
        this.volumeParam = new VolumeParam(prefix + "VOLUME_");
        this.storagePortParam = new PortParam(prefix + "STORAGE_PORT_");
        this.hostParam = new DeviceParam(prefix + "HOST_");
        this.hostAdapterParam = new DeviceParam(prefix + "HOST_ADAPTER_");
        this.hostPortParam = new PortParam(prefix + "HOST_PORT_");
    }

    /**
     * This constructor does not re-create the rootParam and parentParam links that
     * setInitiatorPort and setInitiatorNode set.
     */
    public VolumeMaskParam(final String prefix, final Action action) {
        this.storageParam = new DeviceParam(prefix + "STORAGE_", action);
        this.volumeParam = new VolumeParam(prefix + "VOLUME_", action);
        this.storagePortParam = new PortParam(action, prefix + "STORAGE_PORT_");
        this.hostParam = new DeviceParam(prefix + "HOST_", action);
        this.hostAdapterParam = new DeviceParam(prefix + "HOST_ADAPTER_", action);
        this.hostPortParam = new PortParam(action, prefix + "HOST_PORT_");
    }

    //---------------------------------------------------------------------------------
    public void setVolumeMaskParam(Action action, VolumeMask volumeMask, final Port initiatorPort) {
        // Storage-side values go first; with a null initiator only they are written and the host
        // parts stay unchanged.
        setVolumeMask(action, volumeMask);
        setInitiatorPort(action, initiatorPort);
    }

    public void setVolumeMaskParam(Action action, VolumeMask volumeMask, final Device initiatorNode) {
        setVolumeMask(action, volumeMask);
        setInitiatorNode(action, initiatorNode);
    }

    private void setVolumeMask(Action action, VolumeMask volumeMask) {
        // Only the volume name, storage port WWN and name, storage alias and storage IP are
        // written, and the IP goes into the storage device's identifier.
        setVolumeName(action, volumeMask.getVolumeName());
        setStoragePortWwn(action, volumeMask.getStoragePortWwn());
        setStoragePortName(action, volumeMask.getStoragePortName());
        setStorageAlias(action, volumeMask.getStorageAlias());
        setStorageIP(action, volumeMask.getStorageIp());
    }

    private void setInitiatorNode(final Action action, final Device initiatorNode) {
        if (initiatorNode != null) {
            // The host is named by the device's root alias, or by the device WWN when there is no
            // root alias.
            String alias = initiatorNode.getRootAlias();
            if (alias == null) {
                alias = initiatorNode.getWwn();
            }
            hostParam.setDeviceParam(action, initiatorNode.getRootType(), initiatorNode.getRootIp(), alias);
            hostAdapterParam.setDeviceParam(action, initiatorNode);
            // Links the adapter to its host object after both have been written.
            hostAdapterParam.setParentParam(hostParam);
        }
    }

    private void setInitiatorPort(final Action action, final Port initiatorPort) {
        if (initiatorPort != null) {
            hostPortParam.setPortParam(action, initiatorPort);
            // The host is described by the port's root type, identifier and alias, whereas
            // setInitiatorNode uses the root IP and can fall back to the WWN.
            hostParam.setDeviceParam(action, initiatorPort.getRootType(), initiatorPort.getRootIdentifier(), initiatorPort.getRootAlias());
            hostPortParam.setRootParam(hostParam);
        }
    }

    private void setStorageAlias(Action action, String storageAlias) {
        storageParam.setAlias(action, storageAlias);
    }

    private void setStorageIP(Action action, String storageIP) {
        storageParam.setIdentifier(action, storageIP);
    }

    private void setStoragePortName(Action action, String storagePortName) {
        storagePortParam.setName(action, storagePortName);
    }

    private void setStoragePortWwn(Action action, String storagePortWwn) {
        storagePortParam.setWwn(action, storagePortWwn);
    }

    private void setVolumeName(Action action, String volumeName) {
        volumeParam.setName(action, volumeName);
    }

    public final DeviceParam getHostAdapterParam() {
        return hostAdapterParam;
    }

    public final DeviceParam getHostParam() {
        return hostParam;
    }

    public final PortParam getHostPortParam() {
        return hostPortParam;
    }

    public final DeviceParam getStorageParam() {
        return storageParam;
    }

    public final PortParam getStoragePortParam() {
        return storagePortParam;
    }

    public final VolumeParam getVolumeParam() {
        return volumeParam;
    }

}
