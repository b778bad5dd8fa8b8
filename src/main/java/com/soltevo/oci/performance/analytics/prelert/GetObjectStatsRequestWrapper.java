/*
 * Package-private request bean naming one object by type and id for a statistics request, with a
 * public empty constructor.
 */
package com.soltevo.oci.performance.analytics.prelert;

import com.seldania.sanscreen.types.ObjectType;

class GetObjectStatsRequestWrapper {
    ObjectType objectType;
    Long objectId;

    public GetObjectStatsRequestWrapper() {}

    GetObjectStatsRequestWrapper(ObjectType objectType, Long objectId) {
        this.objectType = objectType;
        this.objectId = objectId;
    }
}
