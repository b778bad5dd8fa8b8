/*
 * Key naming the global capacity-assurance policy: it pairs
 * GlobalStoragePoolCapacityAssurancePolicy with StoragePoolCapacityAssuranceViolation.TYPE and
 * takes no target id.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.GlobalPolicyKey;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.interfaces.data.StoragePoolCapacityAssuranceViolation;

/**
 * {@link com.seldania.sanscreen.server.dataobject.historyobject.key.Key Key}
 * implementation representing {@link GlobalStoragePoolCapacityAssurancePolicy}.
 *
 */
public class GlobalStoragePoolCapacityAssurancePolicyKey
    extends GlobalPolicyKey<GlobalStoragePoolCapacityAssurancePolicy>
{
    /**
     * Shared instance returned by GlobalStoragePoolCapacityAssurancePolicy.getKey; the constructor
     * is public, so further instances can still be made.
     */
    public final static GlobalStoragePoolCapacityAssurancePolicyKey INSTANCE = new GlobalStoragePoolCapacityAssurancePolicyKey();

    public GlobalStoragePoolCapacityAssurancePolicyKey()
    {
        super(GlobalStoragePoolCapacityAssurancePolicy.class,
              StoragePoolCapacityAssuranceViolation.TYPE);
    }
}
