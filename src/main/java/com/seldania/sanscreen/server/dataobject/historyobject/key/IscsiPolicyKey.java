/*
 * Base key for iSCSI policies that belong to one host, holding a nullable host id beside the
 * policy class. Equality requires the same runtime class and equal host ids, with a null matching
 * only another null.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiPolicy;

public abstract class IscsiPolicyKey<T extends IscsiPolicy> extends Key<T> {
    private static final long serialVersionUID = 1L;

    private Long hostId;

    public IscsiPolicyKey(Class<T> policyClass,
                          Long hostId) {
        super(policyClass);
        this.hostId = hostId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        IscsiPolicyKey that = (IscsiPolicyKey) o;
        return hostId != null ? hostId.equals(that.hostId) : that.hostId == null;
    }

    @Override
    public int hashCode() {
        // The hash is the host id's own hash, so a host id of 5 hashes to 5 and a null host id to
        // 0.
        return hostId != null ? hostId.hashCode() : 0;
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }
}
