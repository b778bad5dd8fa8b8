/*
 * Name/value identifier belonging to one volume, with the volume id kept in the parent's generic
 * identifier slot. One constructor carries history fields (change id, times, create/terminate
 * flags) and the other does not. Its key pairs the name with that volume id.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class VolumeIdentifier extends IdentifierObject {

    private static final long serialVersionUID = 1L;

    private VolumeIdentifier() {

    }

    public VolumeIdentifier(Long id, Long originId, String name, String value, Long volumeId, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate, name, value, volumeId);
    }

    public VolumeIdentifier(Long id, Long originId, String name, String value, Long volumeId) {
        super(id, originId, name, value, volumeId);
    }

    @Override
    public Key getKey() {
        // getIdentifierId holds the volumeId given to the constructor, so the key is the name plus
        // the owning volume's id.
        return new VolumeIdentifierKey(getName(), getIdentifierId());
    }

    /**
     * Returns the parent's identifier id under a volume-specific name.
     */
    public Long getVolumeId() {
        return getIdentifierId();
    }

    public static class VolumeIdentifierKey extends IdentifierObject.IdentifierObjectKey<VolumeIdentifier> {

        private static final long serialVersionUID = 1L;

        public VolumeIdentifierKey(String name, Long volumeId) {
            super(VolumeIdentifier.class, name, volumeId);
        }

        @Override
        public String toString() {

            // Prints the parent's identifier id under the label volumeId.
            return "VolumeIdentifierKey{" + "name='" + getName() + '\'' + ", volumeId=" + getIdentifierId() + '}';
        }

    }
}
