/*
 * String-keyed set of ZapiIscsiSessionConnection nodes; each ZapiIscsiSession builds one of these
 * in a field initializer.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiIscsiSessionConnections extends NodeSet1<ZapiIscsiSessionConnection, ZapiIscsiSession, String> {

    public ZapiIscsiSessionConnections(ZapiIscsiSession parent) {
        super(parent);
    }
}
