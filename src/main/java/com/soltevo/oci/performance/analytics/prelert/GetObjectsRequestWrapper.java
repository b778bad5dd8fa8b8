/*
 * Package-private request bean holding one object type and a set of ids, so any duplicate ids
 * collapse before the request is sent.
 */
package com.soltevo.oci.performance.analytics.prelert;

import com.seldania.sanscreen.types.ObjectType;

import java.util.Set;

class GetObjectsRequestWrapper {
    ObjectType objectType;
    Set<Long> objectIds;

    public GetObjectsRequestWrapper() {}

    GetObjectsRequestWrapper(ObjectType objectType, Set<Long> objectIds) {
        this.objectType = objectType;
        this.objectIds = objectIds;
    }
}
