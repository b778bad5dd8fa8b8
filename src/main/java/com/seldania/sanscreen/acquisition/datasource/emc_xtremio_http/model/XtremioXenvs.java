/*
 * A NodeSet1 collection of XtremioXenv nodes under one XtremioController, using Long as its third
 * type argument.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class XtremioXenvs extends NodeSet1<XtremioXenv, XtremioController, Long> {

    public XtremioXenvs(final XtremioController parent) {
        super(parent);
    }

}
