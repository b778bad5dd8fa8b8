/*
 * Package-private request bean holding one object's type and id plus a start and end time, asking
 * for that object's anomalies within the window.
 */
package com.soltevo.oci.performance.analytics.prelert;

import com.seldania.sanscreen.types.ObjectType;

class GetAnomaliesRequestWrapper {
    ObjectType objectType;
    Long objectId;
    long startTime;
    long endTime;

    public GetAnomaliesRequestWrapper() {}

    GetAnomaliesRequestWrapper(ObjectType objectType, Long objectId, long startTime, long endTime) {
        this.objectType = objectType;
        this.objectId = objectId;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
