/*
 * Records one path through which a volume is exposed: a storage port WWN and protocol controller,
 * plus its LUN set, TID, masking flag and map type. Identity comes from VolumeMapKey, which joins
 * the parent volume's key with the port WWN and protocol controller; its compareTo, equals and
 * hashCode decide which maps count as the same. setType(ISCSI) replaces the key with one whose
 * port WWN is lowercased. marshallAttributes writes the LUNs, port, TID, flag, controller and type
 * as XML attributes.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class VolumeMap extends XMLNode<Volume> {

    /**
     * A TreeSet keeps LUNs sorted ascending with duplicates dropped, so adding 7, 0, 3, 0
     * serializes as "0,3,7".
     */
    private final Set<Long> luns = new TreeSet<>();
    private Integer tid = null;
    private Boolean maskingRequired = null;
    private Volume.MapMaskType type = null;

    /**
     * Not final because setType can swap in a rebuilt key.
     */
    private VolumeMapKey key;

    VolumeMap(Volume parent, String storagePortWWN, String protocolController) {
        super(parent, "VolumeMap");
        this.key = new VolumeMapKey(parent.getKey(), storagePortWWN, protocolController);
    }

    @Override
    public final VolumeMapKey getKey() {
        return key;
    }

    public final Volume getVolume() {
        return getParent();
    }

    /**
     * Returns the live set, so callers add LUNs to it directly.
     */
    public final Set<Long> getLUNs() {
        return luns;
    }

    public final String getProtocolController() {
        return key.getProtocolController();
    }

    public final String getStoragePortWWN() {
        return key.getStoragePortWWN();
    }

    public final Integer getTID() {
        return tid;
    }

    public final void setTID(Integer tid) {
        this.tid = tid;
    }

    public final Boolean getMaskingRequired() {
        return maskingRequired;
    }

    public final void setMaskingRequired(Boolean maskingRequired) {
        this.maskingRequired = maskingRequired;
    }

    public Volume.MapMaskType getType() {
        return type;
    }

    /**
     * For ISCSI the key is rebuilt with the port WWN lowercased, e.g. "AB12" becomes "ab12"; a
     * null WWN stays null. Other types keep the current key, so switching back to FC does not
     * restore the original case, and any copy of the old key taken earlier keeps the old case.
     */
    public void setType(Volume.MapMaskType type) {

        this.type = type;
        if(type == Volume.MapMaskType.ISCSI) {
            key = new VolumeMapKey(key.volumeKey,
                    key.storagePortWWN == null ? null:key.storagePortWWN.toLowerCase(),
                    key.protocolController);
        }
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException {

        // An empty LUN set joins to an empty string.
        addAttribute(writer, "LUN", StringUtils.join(luns, ','));
        addAttribute(writer, "StoragePort", getStoragePortWWN());
        addAttribute(writer, "TID", tid);
        addAttribute(writer, "MaskingRequired", maskingRequired);
        addAttribute(writer, "ProtocolController", getProtocolController());
        addAttribute(writer, "Type",  type);
    }

    /**
     * Immutable three-part identity of a volume map: compareTo orders by volume key, then port
     * WWN, then protocol controller, with ObjectUtils.compare placing a null string before any
     * non-null one.
     */
    public static final class VolumeMapKey implements Key<VolumeMapKey> {
        private final BaseVolume.VolumeKey volumeKey;
        private final String storagePortWWN;
        private final String protocolController;

        public VolumeMapKey(BaseVolume.VolumeKey key, String storagePortWWN, String protocolController) {
            this.volumeKey = key;
            this.storagePortWWN = storagePortWWN;
            this.protocolController = protocolController;
        }

        @Override
        public final int compareTo(VolumeMapKey o) {

            // compareTo needs a non-null volume key here, while equals and hashCode accept a null
            // one.
            int i = getVolumeKey().compareTo(o.getVolumeKey());
            if(i != 0) {
                return i;
            }

            i = ObjectUtils.compare(this.getStoragePortWWN(), o.getStoragePortWWN());
            if(i != 0) {
                return i;
            }

            return ObjectUtils.compare(this.getProtocolController(), o.getProtocolController());
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            VolumeMapKey that = (VolumeMapKey) o;

            // Uses the same three fields as compareTo, so equality and ordering agree when the
            // volume keys' own equals and compareTo agree.
            if (protocolController != null ? !protocolController.equals(that.protocolController) : that.protocolController != null)
                return false;
            if (storagePortWWN != null ? !storagePortWWN.equals(that.storagePortWWN) : that.storagePortWWN != null)
                return false;
            if (volumeKey != null ? !volumeKey.equals(that.volumeKey) : that.volumeKey != null) return false;

            return true;
        }

        @Override
        public final int hashCode() {
            // Hash is built from the volume key, port WWN and protocol controller in that order
            // with multiplier 29, null parts counting as 0.
            int result = volumeKey != null ? volumeKey.hashCode() : 0;
            result = 29 * result + (storagePortWWN != null ? storagePortWWN.hashCode() : 0);
            result = 29 * result + (protocolController != null ? protocolController.hashCode() : 0);
            return result;
        }

        @Override
        public final String toString() {
            // Null port or controller values print as "null"; a null volume key throws here.
            return volumeKey.toString() + ":" + storagePortWWN + ":" + protocolController;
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
    }
}
