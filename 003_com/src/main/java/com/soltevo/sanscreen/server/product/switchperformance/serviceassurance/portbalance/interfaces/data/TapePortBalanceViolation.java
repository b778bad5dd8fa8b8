/*
 * Marks a port balance violation whose target is a Tape object. The parent's isViolationTarget
 * matches only Tape.class together with the stored elementId.
 */
package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.Tape;

import javax.persistence.Entity;

/**
 *
 * TapePortBalanceViolation
 * 
 * Violation for Tape Port Balance 
 *
 */
@Entity
public class TapePortBalanceViolation extends PortBalanceViolation {

	private static final long serialVersionUID = 1L;

	/**
	 * The global and leaf tape port balance policy keys pass this same string to their
	 * constructors, so the two must stay in step.
	 */
	public static final String TYPE = "TapePortBalance";
	
	
	/**
	 * @see com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.data.PortBalanceViolation#getTargetDataObjectClass()
	 */
	@Override
	protected Class <? extends DataObject> getTargetDataObjectClass() {
		return Tape.class;
	}

	@Override
	public String getViolationType() {
		return TYPE;
	}	
}
