/*
 * Identifies a VolumeMask record by volume id, protocol controller, storage port and initiator,
 * all of which must be non-null when the key is built. equals and hashCode use all four fields.
 * compareTo orders by volume id, storage port, initiator, then protocol controller, so keys for
 * one volume sort together, grouped by port.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.google.common.base.Preconditions;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMask;

public class VolumeMaskKey extends Key<VolumeMask> {
    private static final long serialVersionUID = 1L;
    private final String      storagePort;
    private final String      initiator;
    private final Long        volumeId;
    private final String      protocolController;


    public VolumeMaskKey(Long volumeId, String protocolController, String storagePort, String initiator) {
        super(VolumeMask.class);
        // Each checkNotNull throws NullPointerException with its own message, and the checks run
        // in this order: controller, port, initiator, volume id. When several arguments are null,
        // the first one in that order is the one reported.
        this.protocolController = Preconditions.checkNotNull(protocolController, "protocol controller can not be null");
        this.storagePort = Preconditions.checkNotNull(storagePort, "storagePort can not be null");
        this.initiator = Preconditions.checkNotNull(initiator, "initiator can not be null");
        this.volumeId = Preconditions.checkNotNull(volumeId, "volumeId can not be null");
    }

    /**
     * The cast means o must be a VolumeMaskKey. Example: (volume 3, port "P1", initiator "I2")
     * sorts before (volume 3, port "P1", initiator "I9") because the initiator is the first field
     * that differs. The controller is compared only when the other three tie.
     */
    public int compareTo(Key o) {
        VolumeMaskKey other = (VolumeMaskKey) o;
        int volumeIdCmp = this.volumeId.compareTo(other.volumeId);
        if (volumeIdCmp != 0) {
            return volumeIdCmp;
        }
        int storagePortCmp = this.storagePort.compareTo(other.storagePort);
        if (storagePortCmp != 0) {
            return storagePortCmp;
        }
        int initiatorCmp = this.initiator.compareTo(other.initiator);
        if (initiatorCmp != 0) {
            return initiatorCmp;
        }
        return this.protocolController.compareTo(other.protocolController);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VolumeMaskKey)) return false;

        VolumeMaskKey volumeMaskKey = (VolumeMaskKey) o;
        return this.initiator.equals(volumeMaskKey.initiator)
               && this.protocolController.equals(volumeMaskKey.protocolController)
               && this.storagePort.equals(volumeMaskKey.storagePort)
               && this.volumeId.equals(volumeMaskKey.volumeId);

    }

    @Override
    public int hashCode() {
        // The hash folds port, initiator, volume id and controller in that order, with multiplier
        // 29. The order changes only the value, not its agreement with equals.
        int result = this.storagePort.hashCode();
        result = 29 * result + this.initiator.hashCode();
        result = 29 * result + this.volumeId.hashCode();
        result = 29 * result + this.protocolController.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "VolumeMaskKey{" +
               "storagePort='" + this.storagePort + '\'' +
               ", initiator='" + this.initiator + '\'' +
               ", volumeId=" + this.volumeId +
               ", protocolController='" + this.protocolController + '\'' +
               '}';
    }

}
