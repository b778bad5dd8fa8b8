/*
 * Identifies a NetworkPipe history object by a storage id and the ids of its source and target
 * protocol end points. compareTo sorts lexicographically over storage, source, then target. These
 * are the same fields used by equals and hashCode, so ordering agrees with equality.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.NetworkPipe;

public class NetworkPipeKey extends Key<NetworkPipe> {
    private static final long serialVersionUID = 1L;

    private Long storageId;
    private Long sourcePepId;
    private Long targetPepId;

    public NetworkPipeKey(Long storageId, Long sourcePepId, Long targetPepId) {
        super(NetworkPipe.class);
        this.storageId = storageId;
        this.sourcePepId = sourcePepId;
        this.targetPepId = targetPepId;
    }

    public int compareTo(Key o) {
        NetworkPipeKey other = (NetworkPipeKey) o;
        // (1,5,9) precedes (1,6,0) because the storage ids tie and source 5 < 6. The target is
        // compared only when the first two ids tie.
        int storageIdCmp = storageId.compareTo(other.storageId);
        if (storageIdCmp != 0) {
            return storageIdCmp;
        }
        int sourcePepIdCmp = sourcePepId.compareTo(other.sourcePepId);
        if (sourcePepIdCmp != 0){
            return sourcePepIdCmp;
        }
        return targetPepId.compareTo(other.targetPepId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NetworkPipeKey)) return false;

        NetworkPipeKey networkPipeKey = (NetworkPipeKey) o;

        // All three ids are dereferenced directly, so each must be non-null for the comparison to
        // return rather than throw NullPointerException.
        if (!storageId.equals(networkPipeKey.storageId)) return false;
        if (!sourcePepId.equals(networkPipeKey.sourcePepId)) return false;
        if (!targetPepId.equals(networkPipeKey.targetPepId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Source and target ids enter with different weights, so a reversed pipe (storage, b, a)
        // usually hashes differently from (storage, a, b).
        int result = storageId.hashCode();
        result = 29 * result + sourcePepId.hashCode();
        result = 29 * result + targetPepId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "NetworkPipeKey{" +
                "storageId=" + storageId +
                ", sourcePepId=" + sourcePepId +
                ", targetPepId=" + targetPepId +
                '}';
    }
}
