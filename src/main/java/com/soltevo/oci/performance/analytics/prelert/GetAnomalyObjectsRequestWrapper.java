/*
 * Package-private request bean holding an object's type and id plus a single timestamp, used to
 * ask for anomaly objects at that moment.
 */
package com.soltevo.oci.performance.analytics.prelert;

import com.seldania.sanscreen.types.ObjectType;

class GetAnomalyObjectsRequestWrapper {
    ObjectType objectType;
    Long objectId;
    long timestamp;

    public GetAnomalyObjectsRequestWrapper() {}

    GetAnomalyObjectsRequestWrapper(ObjectType objectType, Long objectId, long timestamp)  {
        this.objectType = objectType;
        this.objectId = objectId;
        this.timestamp = timestamp;
    }
}
