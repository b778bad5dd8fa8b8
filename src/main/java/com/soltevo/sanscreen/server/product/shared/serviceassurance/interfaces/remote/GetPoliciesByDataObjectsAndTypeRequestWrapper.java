/*
 * Bundles the four arguments of PolicyRemoteEjbHttpClient.getPoliciesByDataObjectsAndType into one
 * object, which that method creates and passes to RmiHttpClient as the single request object for
 * the getPoliciesByDataObjectsAndType path.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.util.Set;

class GetPoliciesByDataObjectsAndTypeRequestWrapper {

    Context context;

    Class<? extends DataObject> dataObjectClass;

    Set<Long> dataObjectIds;

    String policyType;

    /**
     * Leaves all four fields null; the policy client uses only the four-argument constructor
     * below, which stores each argument as passed.
     */
    public GetPoliciesByDataObjectsAndTypeRequestWrapper() {

    }

    public GetPoliciesByDataObjectsAndTypeRequestWrapper(Context context,
                                                          Class<? extends DataObject> dataObjectClass,
                                                          Set<Long> dataObjectIds,
                                                          String policyType) {
        this.context = context;
        this.dataObjectClass = dataObjectClass;
        this.dataObjectIds = dataObjectIds;
        this.policyType = policyType;
    }
}
