/*
 * Indexes interfaces by WWN, taking each key from the interface's getWwn value.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.collect.IndexedSet1;

public class CiscoIfsByWwn extends IndexedSet1<CiscoIf, String> {

	public CiscoIfsByWwn() {
		super(CiscoIf::getWwn);
	}

}
