/*
 * Package-private request bean naming one object by type and id; the full constructor is callable
 * only inside this package.
 */
package com.soltevo.oci.performance.analytics.prelert;

import com.seldania.sanscreen.types.ObjectType;

class GetObjectRequestWrapper {
    ObjectType objectType;
    Long objectId;

    public GetObjectRequestWrapper() {}

    GetObjectRequestWrapper(ObjectType objectType, Long objectId) {
        this.objectType = objectType;
        this.objectId = objectId;
    }
}
