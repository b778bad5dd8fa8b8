/*
 * Base for iSCSI global policy keys, which hold no ids and pass only the policy class to the base
 * key.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiGlobalPolicy;

public abstract class IscsiGlobalPolicyKey<T extends IscsiGlobalPolicy> extends Key<T> {
    protected IscsiGlobalPolicyKey(Class<T> objectClass) {
        super(objectClass);
    }
}
