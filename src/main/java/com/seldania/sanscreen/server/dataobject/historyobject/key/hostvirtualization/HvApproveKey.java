/*
 * Identifies an HvApprove history record by one host id. Two keys with equal host ids are equal
 * and hash alike, and keys sort by that id.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key.hostvirtualization;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.path.hostvirtualization.HvApprove;

public class HvApproveKey extends Key<HvApprove> {
    private static final long serialVersionUID = 1L;

    private Long hostId;

    public HvApproveKey(Long hostId) {
        super(HvApprove.class);
        this.hostId = hostId;
    }

    /**
     * Orders keys by host id alone in Long's natural order, so host 5 sorts before host 12. Both
     * this key's and the argument's host id must be non-null.
     */
    public int compareTo(HvApproveKey key) {
        return hostId.compareTo(key.hostId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HvApproveKey)) {
            return false;
        }

        HvApproveKey that = (HvApproveKey) o;

        return (hostId != null) ? hostId.equals(that.hostId) : (that.hostId == null);
    }

    @Override
    public int hashCode() {
        return hostId.hashCode();
    }
}
