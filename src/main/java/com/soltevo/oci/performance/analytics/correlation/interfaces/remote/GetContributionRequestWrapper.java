/*
 * Holds getContribution's arguments in one object so the HTTP client can send them as a single
 * request body. The public no-argument constructor leaves every field null or zero.
 */
package com.soltevo.oci.performance.analytics.correlation.interfaces.remote;

import com.seldania.sanscreen.types.ObjectType;

import java.util.Set;

class GetContributionRequestWrapper {
    ObjectType objectType;
    Set<Long> objIds;
    Set<String> fields;
    long fromTime;
    long toTime;

    public GetContributionRequestWrapper() { }

    GetContributionRequestWrapper(ObjectType objectType, Set<Long> objIds, Set<String> fields, long fromTime, long toTime) {
        this.objectType = objectType;
        this.objIds = objIds;
        this.fields = fields;
        this.fromTime = fromTime;
        this.toTime = toTime;
    }
}
