/*
 * Keys an iSCSI host policy by its host id alone, with equality and hashing inherited from the
 * iSCSI policy key.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiHostPolicy;

public class IscsiHostPolicyKey extends IscsiPolicyKey<IscsiHostPolicy> {
    private static final long serialVersionUID = 1L;

    public IscsiHostPolicyKey(Long hostId) {
        super(IscsiHostPolicy.class, hostId);
    }
}
