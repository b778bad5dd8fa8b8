/*
 * Key for the iSCSI volume types global policy; it holds no values and names only the
 * IscsiVolumeTypesGlobalPolicy class.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiVolumeTypesGlobalPolicy;

public class IscsiVolumeTypesGlobalPolicyKey extends IscsiGlobalPolicyKey<IscsiVolumeTypesGlobalPolicy> {
    private static final long serialVersionUID = -5650776284318493781L;

    public IscsiVolumeTypesGlobalPolicyKey() {
        super(IscsiVolumeTypesGlobalPolicy.class);
    }
}
