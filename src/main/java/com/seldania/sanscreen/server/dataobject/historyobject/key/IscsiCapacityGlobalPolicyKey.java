/*
 * Key for the iSCSI capacity global policy; it carries no values of its own and only names the
 * IscsiCapacityGlobalPolicy class.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiCapacityGlobalPolicy;

public class IscsiCapacityGlobalPolicyKey extends IscsiGlobalPolicyKey<IscsiCapacityGlobalPolicy> {
    private static final long serialVersionUID = 8495638537723588685L;

    public IscsiCapacityGlobalPolicyKey() {
        super(IscsiCapacityGlobalPolicy.class);
    }
}
