/*
 * A storage-level high fan-out policy whose key is built anew on each call from the id of the data
 * object referenced by its target. The target must be a DataObjectPolicyTarget, otherwise the cast
 * throws.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.highfanout.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.DataObjectPolicy;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DataObjectPolicyTarget;

public class StorageHighFanOutPolicy extends DataObjectPolicy
{
    @Override
    public StorageHighFanOutPolicyKey getKey()
    {
        return new StorageHighFanOutPolicyKey(((DataObjectPolicyTarget) getPolicyTarget()).getDataObjectReference()
                .getId());
    }
}
