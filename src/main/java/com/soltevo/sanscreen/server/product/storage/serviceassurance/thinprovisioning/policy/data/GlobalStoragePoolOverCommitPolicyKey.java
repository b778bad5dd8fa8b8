/*
 * Key for the global over-commit policy, built from GlobalStoragePoolOverCommitPolicy and
 * StoragePoolOverCommitViolation.TYPE with no target id.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.GlobalPolicyKey;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.interfaces.data.StoragePoolOverCommitViolation;

/**
 * {@link com.seldania.sanscreen.server.dataobject.historyobject.key.Key Key}
 * implementation representing global expectations that apply to
 * {@link GlobalStoragePoolOverCommitPolicy}.
 * 
 */
public class GlobalStoragePoolOverCommitPolicyKey
        extends GlobalPolicyKey<GlobalStoragePoolOverCommitPolicy>
{
    
    public final static GlobalStoragePoolOverCommitPolicyKey INSTANCE = new GlobalStoragePoolOverCommitPolicyKey();
    
    public GlobalStoragePoolOverCommitPolicyKey()
    {
        // Takes the type from StoragePoolOverCommitViolation.TYPE, so this key follows any change
        // to that constant.
        super(GlobalStoragePoolOverCommitPolicy.class,
                StoragePoolOverCommitViolation.TYPE);
    }
}
