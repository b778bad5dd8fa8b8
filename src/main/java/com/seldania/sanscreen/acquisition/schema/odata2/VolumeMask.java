/*
 * Records an access rule for a volume: a storage port WWN, an initiator WWN and a protocol
 * controller, plus a mask type. Identity comes from VolumeMaskKey, built from the parent volume's
 * key and those three strings; its compareTo, equals and hashCode decide which masks count as the
 * same. The constructor refuses a mask without an initiator, and setType(ISCSI) swaps in a key
 * with both WWNs lowercased. marshallAttributes writes the port, initiator, controller and type as
 * XML attributes.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class VolumeMask extends XMLNode<Volume> {

    private Volume.MapMaskType type = null;
    /**
     * Not final because setType can swap in a rebuilt key.
     */
    private VolumeMaskKey key;

    VolumeMask(Volume parent, String storagePortWWN, String initiatorWWN, String protocolController) throws SchemaException {
        super(parent, "VolumeMask");
        // Only the initiator is checked: null or "" throws SchemaException before any key exists,
        // while a null port WWN or protocol controller is accepted.
        if(StringUtils.isEmpty(initiatorWWN)) {
            throw new SchemaException(this.getNodeName() + " Type requires non-null OID and InitiatorWWN");
        }

        // The key embeds the parent volume's key, so masks of different volumes never compare
        // equal.
        this.key = new VolumeMaskKey(parent.getKey(), storagePortWWN, initiatorWWN, protocolController);
    }

    @Override
    public final VolumeMaskKey getKey() {
        return key;
    }

    public final Volume getVolume() {
        return getParent();
    }

    public final String getStoragePortWWN() {
        return key.storagePortWWN;
    }

    public final String getInitiatorWWN() {
        return key.initiatorWWN;
    }

    public final String getProtocolController() {
        return key.protocolController;
    }

    public Volume.MapMaskType getType() {
        return type;
    }

    /**
     * For ISCSI the key is rebuilt with both the port and initiator WWNs lowercased, e.g.
     * initiator "CD34" becomes "cd34"; nulls stay null and the controller keeps its case. Other
     * types leave the key unchanged, so a later FC does not undo the lowercasing.
     */
    public void setType(Volume.MapMaskType type) {

        this.type = type;
        if(type == Volume.MapMaskType.ISCSI) {
            key = new VolumeMaskKey(key.volumeKey,
                    key.storagePortWWN == null ? null:key.storagePortWWN.toLowerCase(),
                    key.initiatorWWN == null ? null:key.initiatorWWN.toLowerCase(),
                    key.protocolController);
        }
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException {

        // Values are read from the current key, so after setType(ISCSI) the lowercased WWNs are
        // written; unlike VolumeMap there is no LUN attribute.
        addAttribute(writer, "StoragePort", key.storagePortWWN);
        addAttribute(writer, "Initiator", key.initiatorWWN);
        addAttribute(writer, "ProtocolController", getProtocolController());
        addAttribute(writer, "Type", type);
    }

    /**
     * Immutable four-part identity of a volume mask. compareTo orders by volume key, then port
     * WWN, then protocol controller, and only last by initiator WWN, so masks sharing a volume,
     * port and controller sort next to each other, e.g. initiators "a1" and "b2" on the same port
     * and controller differ only at the final step. ObjectUtils.compare places a null string
     * before any non-null one.
     */
    public static final class VolumeMaskKey implements Key<VolumeMaskKey> {
        private final BaseVolume.VolumeKey volumeKey;
        private final String storagePortWWN;
        private final String initiatorWWN;
        private final String protocolController;

        public VolumeMaskKey(BaseVolume.VolumeKey volumeKey, String storagePortWWN, String initiatorWWN, String protocolController) {

            this.volumeKey = volumeKey;
            this.storagePortWWN = storagePortWWN;
            this.initiatorWWN = initiatorWWN;
            this.protocolController = protocolController;
        }

        @Override
        public final int compareTo(VolumeMaskKey o) {

            // Reads this.volumeKey directly, so a null volume key throws here although equals and
            // hashCode accept it.
            int i = this.volumeKey.compareTo(o.getVolumeKey());
            if(i != 0) {
                return i;
            }

            i = ObjectUtils.compare(this.getStoragePortWWN(), o.getStoragePortWWN());
            if(i != 0) {
                return i;
            }

            i = ObjectUtils.compare(this.getProtocolController(), o.getProtocolController());
            if(i != 0) {
                return i;
            }

            return ObjectUtils.compare(this.getInitiatorWWN(), o.getInitiatorWWN());
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            VolumeMaskKey that = (VolumeMaskKey) o;

            // Compares all four fields, the same set compareTo uses, so equality and ordering
            // agree when the volume keys' own equals and compareTo agree.
            if (initiatorWWN != null ? !initiatorWWN.equals(that.initiatorWWN) : that.initiatorWWN != null)
                return false;
            if (protocolController != null ? !protocolController.equals(that.protocolController) : that.protocolController != null)
                return false;
            if (storagePortWWN != null ? !storagePortWWN.equals(that.storagePortWWN) : that.storagePortWWN != null)
                return false;
            if (volumeKey != null ? !volumeKey.equals(that.volumeKey) : that.volumeKey != null) return false;

            return true;
        }

        @Override
        public final int hashCode() {
            // Hash combines volume key, port, initiator and controller with multiplier 29, null
            // parts counting as 0; this order differs from compareTo's but affects only the hash
            // value.
            int result = volumeKey != null ? volumeKey.hashCode() : 0;
            result = 29 * result + (storagePortWWN != null ? storagePortWWN.hashCode() : 0);
            result = 29 * result + (initiatorWWN != null ? initiatorWWN.hashCode() : 0);
            result = 29 * result + (protocolController != null ? protocolController.hashCode() : 0);
            return result;
        }

        @Override
        public final String toString() {
            // Prints parts in volume:port:initiator:controller order, which is not the order
            // compareTo uses; null strings print as "null" and a null volume key throws.
            return volumeKey.toString() + ":" + storagePortWWN + ":" + initiatorWWN + ":" + protocolController;
        }

        public final BaseVolume.VolumeKey getVolumeKey() {
            return volumeKey;
        }

        public final String getProtocolController() {
            return protocolController;
        }

        public final String getStoragePortWWN() {
            return storagePortWWN;
        }

        public final String getInitiatorWWN() {
            return initiatorWWN;
        }
    }
}
