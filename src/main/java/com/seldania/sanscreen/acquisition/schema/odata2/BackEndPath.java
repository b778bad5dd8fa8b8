/*
 * Models one back-end path to a volume: a local port WWN, a remote port WWN and a LUN number,
 * keyed under the owning BackEndLun's key. The constructor normalises both WWNs to upper case
 * before building the key, so lookups, equality and ordering all see the same form. Path nodes are
 * written with the two WWNs and the LUN as attributes.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.ObjectUtils;

public class BackEndPath extends XMLNode<BackEndLun> {
    private final String localPortWWN;
    private final String remotePortWWN;
    private final long lun;
    private final BackEndPathKey key;

    /**
     * Package-private, so paths are made through BackEndLun.createBackEndPath. The remote WWN is
     * mandatory; the local WWN may be null and is then kept as null in the key.
     */
    BackEndPath(BackEndLun parent, String localPortWWN, String remotePortWWN, long lun) 
            throws SchemaException {
        super(parent, "BackendPath");
        if (remotePortWWN == null || remotePortWWN.length() == 0) {
            throw new SchemaException("Remote port WWN should not be null or empty string");
        }
        // Because of the upper-casing, "50:0a" and "50:0A" produce equal keys, while a key built
        // by hand with lower-case WWNs would not match one made here.
        this.remotePortWWN = (remotePortWWN.toUpperCase());
        if (localPortWWN != null) {
            this.localPortWWN = (localPortWWN.toUpperCase());
        }
        else {
            this.localPortWWN = null;
        }
        this.lun = lun;
        key = new BackEndPathKey(parent.getKey(), this.localPortWWN, this.remotePortWWN, lun);
    }

    @Override
    public final BackEndPathKey getKey() {
        return key;
    }

    public final String getLocalPortWWN() {
        return localPortWWN;
    }

    public final String getRemotePortWWN() {
        return remotePortWWN;
    }

    public final long getLun() {
        return lun;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "LocalPortWWN", localPortWWN);
        addAttribute(writer, "RemotePortWWN", remotePortWWN);
        addAttribute(writer, "LUN", lun);
    }

    /**
     * Full identity of a path is the volume key, local WWN, remote WWN and LUN, so the same port
     * pair can appear once per LUN.
     */
    public final static class BackEndPathKey implements Key<BackEndPathKey> {
        private final BackEndLun.BackEndLunKey backEndVolumeKey;
        private final String localPortWWN;
        private final String remotePortWWN;
        private final long lun;

        public BackEndPathKey(BackEndLun.BackEndLunKey backEndVolumeKey, String localPortWWN, String remotePortWWN,
                long lun) {
            this.backEndVolumeKey = backEndVolumeKey;
            this.localPortWWN = localPortWWN;
            this.remotePortWWN = remotePortWWN;
            this.lun = lun;
        }

        @Override
        public final int compareTo(BackEndPathKey o) {
            int r = getBackEndVolumeKey().compareTo(o.getBackEndVolumeKey());
            if (r != 0) {
                return r;
            }
            // ObjectUtils.compare places a null local WWN before any non-null one, so paths
            // without a local port sort first within a volume.
            r = ObjectUtils.compare(getLocalPortWWN(), o.getLocalPortWWN());
            if (r != 0) {
                return r;
            }
            r = getRemotePortWWN().compareTo(o.getRemotePortWWN());
            if (r != 0) {
                return r;
            }
            // Compares the longs directly instead of subtracting them, since a subtraction could
            // overflow the int result; e.g. LUN 3 against 7 yields -1.
            if (getLUN() == o.getLUN()) {
                return 0;
            }
            return (getLUN() < o.getLUN()) ? -1 : 1;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BackEndPathKey that = (BackEndPathKey) o;

            if (lun != that.lun) return false;
            if (backEndVolumeKey != null ? !backEndVolumeKey.equals(that.backEndVolumeKey) : that.backEndVolumeKey != null)
                return false;
            if (localPortWWN != null ? !localPortWWN.equals(that.localPortWWN) : that.localPortWWN != null)
                return false;
            if (remotePortWWN != null ? !remotePortWWN.equals(that.remotePortWWN) : that.remotePortWWN != null)
                return false;

            return true;
        }

        @Override
        public final int hashCode() {
            int result = backEndVolumeKey != null ? backEndVolumeKey.hashCode() : 0;
            result = 29 * result + (localPortWWN != null ? localPortWWN.hashCode() : 0);
            result = 29 * result + (remotePortWWN != null ? remotePortWWN.hashCode() : 0);
            // Folds the 64-bit LUN into 32 bits by XOR of its high and low halves: LUN 5 gives 5,
            // and LUN 4294967296 gives 1.
            result = 29 * result + (int) (lun ^ (lun >>> 32));
            return result;
        }

        @Override
        public final String toString() {
            // The remote WWN comes before the local one here, the reverse of the comparison order;
            // a null local WWN prints as "null".
            return backEndVolumeKey.toString() + ":" + remotePortWWN + ":" + localPortWWN + ":" + lun;
        }

        public final BackEndLun.BackEndLunKey getBackEndVolumeKey() {
            return backEndVolumeKey;
        }

        public final String getLocalPortWWN() {
            return localPortWWN;
        }

        public final String getRemotePortWWN() {
            return remotePortWWN;
        }

        public final long getLUN() {
            return lun;
        }

    }
}
