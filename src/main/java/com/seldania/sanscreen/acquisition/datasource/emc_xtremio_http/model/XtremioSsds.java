/*
 * Keyed collection of XtremioSsd nodes under one brick, using Long keys; it adds nothing beyond
 * fixing NodeSet1's type parameters and parent.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class XtremioSsds extends NodeSet1<XtremioSsd, XtremioBrick, Long> {

    public XtremioSsds(XtremioBrick parent) {
        super(parent);
    }
}
