/*
 * Key for the iSCSI storage global policy; it holds no values and names only the
 * IscsiStorageGlobalPolicy class.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiStorageGlobalPolicy;

public class IscsiStorageGlobalPolicyKey extends IscsiGlobalPolicyKey<IscsiStorageGlobalPolicy> {
    private static final long serialVersionUID = 7657072777586396637L;

    public IscsiStorageGlobalPolicyKey() {
        super(IscsiStorageGlobalPolicy.class);
    }
}
