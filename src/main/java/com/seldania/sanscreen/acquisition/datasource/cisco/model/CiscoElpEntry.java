/*
 * Holds one Enhanced Link Protocol neighbour seen on an interface, as peer port and node names.
 * checkIntegrity validates them, the port name first.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;

/**
 * Discovered Enhanced Link Protocol entry
 */
public class CiscoElpEntry extends BaseModelChild<CiscoIf> {
	private static final long serialVersionUID = 1L;


	@NodeAttribute
	private String nbrPortName;

	@NodeAttribute
	private String nbrNodeName;


	CiscoElpEntry(final CiscoIf parent) {
		super(CiscoElpEntry.class.getSimpleName(), parent);
	}


	/**
	 * @param nbrPortName the nbrPortName to set
	 */
	public void setNbrPortName(String nbrPortName) {
		this.nbrPortName = nbrPortName;
	}


	/**
	 * @return the nbrPortName
	 */
	public String getNbrPortName() {
		return nbrPortName;
	}


	/**
	 * @return the nbrNodeName
	 */
	public String getNbrNodeName() {
		return nbrNodeName;
	}


	/**
	 * @param nbrNodeName the nbrNodeName to set
	 */
	public void setNbrNodeName(String nbrNodeName) {
		this.nbrNodeName = nbrNodeName;
	}


	@Override
	public void checkIntegrity() throws IntegrityException {
		// The peer port name may be empty; otherwise it must be a valid WWN.
		if (!WwnUtil.isValidWWNOrEmpty(nbrPortName)) {
			throw new IntegrityException("Invalid peer port WWN: " + nbrPortName); //$NON-NLS-1$
		}
		// The node name goes through the three-argument isValidWWN with both flags true, a
		// different check from the port name's or-empty form. Its failure is reported only after
		// the port check has passed.
		if (!WwnUtil.isValidWWN(nbrNodeName, true, true)) {
			throw new IntegrityException("Invalid peer node WWN: " + nbrNodeName); //$NON-NLS-1$
		}
	}
}
