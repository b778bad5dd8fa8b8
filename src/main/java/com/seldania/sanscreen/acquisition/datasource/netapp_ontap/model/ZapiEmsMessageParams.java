/*
 * Typed set of ZapiEmsMessageParam entries owned by one ZapiEmsMessage, created with the message
 * as its emsMessageParams child.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiEmsMessageParams extends NodeSet1<ZapiEmsMessageParam, ZapiEmsMessage, String> {

    ZapiEmsMessageParams(final ZapiEmsMessage parent) {
        super(parent);
    }
}
