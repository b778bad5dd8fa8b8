/*
 * Identifies a VolumeMap record by volume id, protocol controller and storage port, rejecting
 * nulls at construction so equality, hashing and ordering can use the three fields directly. Keys
 * sort by volume id, then storage port, then protocol controller, which is not the constructor's
 * argument order.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.google.common.base.Preconditions;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMap;

public class VolumeMapKey extends Key<VolumeMap> {
    private static final long serialVersionUID = 1L;
    private final String      storagePort;
    private final Long        volumeId;
    private final String      protocolController;


    public VolumeMapKey(Long volumeId, String protocolController, String storagePort) {
        super(VolumeMap.class);
        // Guava's checkNotNull throws NullPointerException with the given message and otherwise
        // returns the value, so a key with a null field cannot be constructed.
        this.volumeId = Preconditions.checkNotNull(volumeId, "volumeId can not be null");
        this.storagePort = Preconditions.checkNotNull(storagePort, "storagePort can not be null");
        this.protocolController = Preconditions.checkNotNull(protocolController, "protocolController can not be null");
    }

    /**
     * The cast means o must be a VolumeMapKey. For example, two keys with volume id 7 and ports
     * "A" and "B" are ordered by port whatever their controllers are.
     */
    public int compareTo(Key o) {
        VolumeMapKey other = (VolumeMapKey) o;
        int volumeIdCmp = this.volumeId.compareTo(other.volumeId);
        if (volumeIdCmp != 0) {
            return volumeIdCmp;
        }
        int storagePortCmp = this.storagePort.compareTo(other.storagePort);
        if (storagePortCmp != 0) {
            return storagePortCmp;
        }
        return this.protocolController.compareTo(other.protocolController);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VolumeMapKey)) return false;

        VolumeMapKey volumeMapKey = (VolumeMapKey) o;

        return this.protocolController.equals(volumeMapKey.protocolController)
               && this.storagePort.equals(volumeMapKey.storagePort)
               && this.volumeId.equals(volumeMapKey.volumeId);

    }

    @Override
    public int hashCode() {
        // The hash uses the same three fields as equals, so equal keys always hash alike.
        int result = this.storagePort.hashCode();
        result = 29 * result + this.volumeId.hashCode();
        result = 29 * result + this.protocolController.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "VolumeMapKey{" +
               "storagePort='" + this.storagePort + '\'' +
               ", volumeId=" + this.volumeId +
               ", protocolController='" + this.protocolController + '\'' +
               '}';
    }

}
