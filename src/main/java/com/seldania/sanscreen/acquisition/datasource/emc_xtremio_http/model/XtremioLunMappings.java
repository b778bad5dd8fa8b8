/*
 * Holds a volume's LUN mappings, indexed by Long ids.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class XtremioLunMappings extends NodeSet1<XtremioLunMapping, XtremioVolume, Long> {

	public XtremioLunMappings(XtremioVolume parent) {
		super(parent);
	}
}
