/*
 * Carries the context, data object class and id set for
 * ViolationQueryRemoteEjbHttpClient.getViolationsByDataObjects as the one request object of that
 * call.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.util.Set;

class GetViolationsByDataObjectsRequestWrapper {

    Context context;
    Class<? extends DataObject> dataObjectClass;
    Set<Long> dataObjectIds;

    /**
     * Leaves all three fields null; the query client builds its request through the three-argument
     * constructor instead.
     */
    public GetViolationsByDataObjectsRequestWrapper() {

    }

    public GetViolationsByDataObjectsRequestWrapper(Context context,
                                                    Class<? extends DataObject> dataObjectClass,
                                                    Set<Long> dataObjectIds) {
        this.context = context;
        this.dataObjectClass = dataObjectClass;
        this.dataObjectIds = dataObjectIds;
    }
}
