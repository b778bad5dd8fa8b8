/*
 * Keyed set of ZapiPlex nodes under a ZapiAggrStatusInfo, using String keys; it adds nothing
 * beyond its constructor.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiPlexes extends NodeSet1<ZapiPlex, ZapiAggrStatusInfo, String> {
    ZapiPlexes(ZapiAggrStatusInfo parent) {
        super(parent);
    }
}
