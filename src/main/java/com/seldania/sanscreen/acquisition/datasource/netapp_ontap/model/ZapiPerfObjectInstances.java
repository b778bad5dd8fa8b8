/*
 * Keyed set of ZapiPerfObjectInstance nodes under one ZapiPerfObjectName, using String keys; it
 * extends ThreadSafeNodeSet1 rather than NodeSet1 and is Serializable with a fixed
 * serialVersionUID.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.ThreadSafeNodeSet1;

import java.io.Serializable;

public class ZapiPerfObjectInstances extends ThreadSafeNodeSet1<ZapiPerfObjectInstance, ZapiPerfObjectName, String> implements Serializable {
    private static final long serialVersionUID = 6964001553862927556L;
    ZapiPerfObjectInstances(ZapiPerfObjectName parent) {
        super(parent);
    }
}
