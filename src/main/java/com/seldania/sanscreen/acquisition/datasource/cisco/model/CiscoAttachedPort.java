/*
 * Records one node attached to an interconnect port by its WWN name and attached port type, keyed
 * by that name. isIslPort classifies the type, and checkIntegrity rejects names that are not valid
 * WWNs.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable1;

/**
 * Node attached to a port
 */
public class CiscoAttachedPort extends BaseModelChild<CiscoInterconnectPort> implements Keyable1<String> {

	@NodeAttribute
	private String name = null;

	@NodeAttribute
	private AttachedPortType type = null;


	CiscoAttachedPort(final CiscoInterconnectPort parent) {
		super(CiscoAttachedPort.class.getSimpleName(), parent);
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * @return the type
	 */
	public AttachedPortType getType() {
		return type;
	}


	/**
	 * @param type the type to set
	 */
	public void setType(AttachedPortType type) {
		this.type = type;
	}


	/**
	 * True for E_PORT, B_PORT and UNIDENTIFIED, so an unrecognised type code, which
	 * AttachedPortType.valueOf maps to UNIDENTIFIED, counts as an ISL. A null type and every other
	 * port type give false.
	 */
	public boolean isIslPort() {
		if (type != null) {
			switch (type) {
				case E_PORT:
				case B_PORT:
				case UNIDENTIFIED:
					return true;
				default:
					break;
			}
		}
		return false;
	}


	// --------------------------------------------------------------
	// Naturalkey methods
	// --------------------------------------------------------------

	@Override
	public String getKey1() {
		return name;
	}


	@Override
	public void checkIntegrity() throws IntegrityException {
		// Any name WwnUtil.isValidWWN rejects aborts the check, with the name in the message.
		if (!WwnUtil.isValidWWN(getName())) {
			throw new IntegrityException("Invalid name: " + getName());
		}
	}
}
