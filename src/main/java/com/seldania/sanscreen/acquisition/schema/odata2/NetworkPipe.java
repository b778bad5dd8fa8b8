package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * This class represents a NetworkPipe in the SanScreen XML schema.
 *
 */
public class NetworkPipe extends XMLNode<Storage> {

    private final String sourceID;
    private final String targetID;
    /**
     * Defaults to TRUE. The only setter takes a primitive, so this is never null and
     * isBiDirectional can unbox it safely.
     */
    private Boolean biDirectional = Boolean.TRUE;
    /**
     * Left null until set, meaning "not reported". The same applies to operationalStatus.
     */
    private Boolean autoRecover = null;
    private OperationalStatus operationalStatus = null;

    private final NetworkPipeKey key;

    /**
     * Creates a NetworkPipe node in the SanScreen XML schema.
     *
     * @param storage The Storage containing this network pipe
     * @param sourceID the source id of this node.
     * @param targetID the target id of this node
     */
    NetworkPipe(Storage storage, String sourceID, String targetID) throws SchemaException {
        super(storage, "NetworkPipe");

        // Empty strings are rejected as well as nulls, because both IDs form the key and the
        // written attributes.
        if (sourceID == null || sourceID.length() == 0 || targetID == null || targetID.length() == 0) {
            throw new SchemaException(this.getNodeName() + " Type requires non-null SourceID and TargetID");
        }

        this.sourceID = sourceID;
        this.targetID = targetID;
        // Keyed by storage plus both IDs, so the same pair on another storage is a separate pipe.
        this.key = new NetworkPipeKey(storage.getKey(), sourceID, targetID);
    }

    @Override
    public final NetworkPipeKey getKey() {
        return key;
    }

    public final Storage getStorage() {
        return getParent();
    }

    /**
     * @return whether this network pipe is to be auto recovered, or null if not set.
     */
    public final Boolean isAutoRecover() {
        return autoRecover;
    }

    /**
     * Registers whether the device should be recovered automatically.
     *
     * @param autoRecover true to recover the device in the event that it's not operational; null if not set.
     */
    public final void setAutoRecover(Boolean autoRecover) {
        this.autoRecover = autoRecover;
    }

    public final boolean isBiDirectional() {
        return biDirectional;
    }

    /**
     * @param biDirectional is this bidirectional?
     */
    public final void setBiDirectional(boolean biDirectional) {
        this.biDirectional = biDirectional;
    }

    /**
     * This operational status should report the status of the network pipe itself, NOT the underlying
     * FCPorts.
     *
     * @return returns the operational status of this network pipe, or null if not set.
     */
    public final OperationalStatus getOperationalStatus() {
        return operationalStatus;
    }

    /**
     * This operation status should report only the status of the network pipe itself, NOT of the underlying
     * FCPorts
     *
     * @param operationalStatus The operationalStatus of this NetworkPipe.
     */
    public final void setOperationalStatus(OperationalStatus operationalStatus) {
        this.operationalStatus = operationalStatus;
    }

    public final String getSourceID() {
        return sourceID;
    }

    public final String getTargetID() {
        return targetID;
    }

    /**
     * Writes only these five attributes. AutoRecover and OperationalStatus may be null when they
     * were never set.
     */
    @Override
    protected void marshallAttributes(Writer writer) throws IOException {
        addAttribute(writer, "SourceId", sourceID);
        addAttribute(writer, "TargetId", targetID);
        addAttribute(writer, "Bidirectional", biDirectional);
        addAttribute(writer, "AutoRecover", autoRecover);
        addAttribute(writer, "OperationalStatus", operationalStatus);
    }

    /**
     * toString returns the stored value, which is what gets written as the OperationalStatus
     * attribute.
     */
    public static enum OperationalStatus {
        OK("OK"),
        STOPPED("STOPPED");
        private String value;

        private OperationalStatus(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Identity of a network pipe: the storage key, the source ID and the target ID.
     */
    public static final class NetworkPipeKey implements Key<NetworkPipeKey> {
        private final Storage.StorageKey storageKey;
        private final String sourceID;
        private final String targetID;

        public NetworkPipeKey(Storage.StorageKey storageKey, String sourceID, String targetID) {
            this.storageKey = storageKey;
            this.sourceID = sourceID;
            this.targetID = targetID;
        }

        /**
         * Orders by source ID, then target ID. Both must be non-null here.
         */
        @Override
        public final int compareTo(NetworkPipeKey key) {
            int i = this.getSourceID().compareTo(key.getSourceID());
            if (i != 0) {
                return i;
            }
            return this.getTargetID().compareTo(key.getTargetID());
        }

        /**
         * Equality also compares the storage key, and any part may be null.
         */
        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            NetworkPipeKey that = (NetworkPipeKey) o;

            if (this.storageKey != null ? !this.storageKey.equals(that.storageKey) : that.storageKey != null) {
                return false;
            }
            if (this.sourceID != null ? !this.sourceID.equals(that.sourceID) : that.sourceID != null) {
                return false;
            }
            if (this.targetID != null ? !this.targetID.equals(that.targetID) : that.targetID != null) {
                return false;
            }

            return true;
        }

        /**
         * Combines storage key, source and target with multiplier 29. Null parts count as 0.
         */
        @Override
        public final int hashCode() {
            int result = this.storageKey != null ? this.storageKey.hashCode() : 0;
            result = 29 * result + (this.sourceID != null ? this.sourceID.hashCode() : 0);
            result = 29 * result + (this.targetID != null ? this.targetID.hashCode() : 0);
            return result;
        }

        /**
         * Produces "storageKey:source:target"; a null storage key throws here.
         */
        @Override
        public final String toString() {
            return this.storageKey.toString() + ":" + this.getSourceID() + ":" + this.getTargetID();
        }

        public final String getSourceID() {
            return sourceID;
        }

        public final String getTargetID() {
            return targetID;
        }

        public final Storage.StorageKey getStorageKey() {
            return storageKey;
        }
    }
}
