/*
 * Keyed collection of XtremioTarget nodes under one controller, using Long keys; it adds nothing
 * beyond NodeSet1.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class XtremioTargets extends NodeSet1<XtremioTarget, XtremioController, Long> {

    public XtremioTargets(XtremioController parent) {
        super(parent);
    }
}
