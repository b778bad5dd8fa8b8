/*
 * Keyed set of ZapiPerfObjectName nodes under a ZapiCluster that adds a lookup with a fallback.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

import java.io.Serializable;
import java.util.Objects;

public class ZapiPerfObjectNames extends NodeSet1<ZapiPerfObjectName, ZapiCluster, String> implements Serializable {
    private static final long serialVersionUID = 9216493045614494412L;

    ZapiPerfObjectNames(ZapiCluster parent) {
        super(parent);
    }

    public ZapiPerfObjectName getOrEmpty(String objectName) {
        // On a miss, e.g. an object name that was never collected, the method returns the parent
        // cluster's object named "empty" from getOrCreatePerfObjName instead of null.
        ZapiPerfObjectName perfObjectName = get(objectName);
        return Objects.isNull(perfObjectName) ? getParent().getOrCreatePerfObjName("empty") : perfObjectName;
    }
}
