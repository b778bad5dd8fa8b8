/*
 * Marks a port balance violation whose target is a Host, by returning Host.class for the parent's
 * target match and a fixed type string.
 */
package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.Host;

import javax.persistence.Entity;

/**
 * 
 * HostPortBalanceViolation
 * 
 * Violation for Host Port Balance
 * 
 */
@Entity
public class HostPortBalanceViolation extends PortBalanceViolation {

	private static final long serialVersionUID = 1L;

	/**
	 * The global and leaf host port balance policy keys pass this same string to their
	 * constructors, so editing it changes them too.
	 */
	public static final String TYPE = "HostPortBalance";

	@Override
	protected Class <? extends DataObject> getTargetDataObjectClass() {
		return Host.class;
	}
	
	@Override
	public String getViolationType() {
		return TYPE;
	}
}
