/*
 * Package-private request holder for one object's type and id, used when adding that object; its
 * public no-argument constructor lets it be built empty.
 */
package com.soltevo.oci.performance.analytics.prelert;

import com.seldania.sanscreen.types.ObjectType;

class  AddObjectRequestWrapper {
    ObjectType objectType;
    Long objectId;

    public AddObjectRequestWrapper() {}

    AddObjectRequestWrapper(ObjectType objectType, Long objectId)  {
        this.objectType = objectType;
        this.objectId = objectId;
    }
}
