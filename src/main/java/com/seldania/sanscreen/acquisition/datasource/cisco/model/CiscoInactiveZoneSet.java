/*
 * Represents a zone set stored under a VSAN with its own integer index as key; isActive is always
 * false here, and validation adds index checks to the base zone set rules.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable1;
import com.seldania.sanscreen.acquisition.schema2.collect.NkeyUtils;

public class CiscoInactiveZoneSet extends CiscoZoneSet implements Keyable1<Integer> {

	@NodeAttribute
	private Integer index = null;

	public CiscoInactiveZoneSet(CiscoVsan parent) {
		super(CiscoInactiveZoneSet.class.getSimpleName(), parent);
	}

	@Override
	public boolean isActive() {
		return false;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public Integer getKey1() {
		return index;
	}

	@Override
	public String toString() {
		return NkeyUtils.toString(this);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		super.checkIntegrity();
		if (index == null) {
			throw new IntegrityException("Undefined zone set index");
		} else if (index < 1 || index > 2048) {
			throw new IntegrityException("Invalid zone set index: " + index);
		}
	}
}
