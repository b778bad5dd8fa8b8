/*
 * Key for the global capacity policy, pairing GlobalStoragePoolCapacityPolicy with
 * StoragePoolCapacityViolation.TYPE and no target id.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.GlobalPolicyKey;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.interfaces.data.StoragePoolCapacityViolation;

/**
 * {@link com.seldania.sanscreen.server.dataobject.historyobject.key.Key Key}
 * implementation representing global expectations that apply to
 * {@link GlobalStoragePoolCapacityPolicy}.
 * 
 */
public class GlobalStoragePoolCapacityPolicyKey
        extends GlobalPolicyKey<GlobalStoragePoolCapacityPolicy>
{
    /**
     * Single instance handed out by GlobalStoragePoolCapacityPolicy.getKey; the public constructor
     * still permits other instances.
     */
    public final static GlobalStoragePoolCapacityPolicyKey INSTANCE = new GlobalStoragePoolCapacityPolicyKey();

    public GlobalStoragePoolCapacityPolicyKey()
    {
        super(GlobalStoragePoolCapacityPolicy.class,
                StoragePoolCapacityViolation.TYPE);
    }
}
