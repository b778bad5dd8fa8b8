/*
 * Holds the controllers under one brick, indexed by Long ids.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class XtremioControllers extends NodeSet1<XtremioController, XtremioBrick, Long> {

	public XtremioControllers(XtremioBrick parent) {
		super(parent);
	}
}
