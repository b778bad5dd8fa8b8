/*
 * Marks a port balance violation whose target is a Storage object. The parent's isViolationTarget
 * matches only Storage.class together with the stored elementId.
 */
package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.Storage;

import javax.persistence.Entity;

/**
 *
 * StoragePortBalanceViolation
 * 
 * Violation for Storage Port Balance 
 *
 */
@Entity
public class StoragePortBalanceViolation extends PortBalanceViolation {

	private static final long serialVersionUID = 1L;

	/**
	 * The global and leaf storage port balance policy keys pass this same string to their
	 * constructors, so the two must stay in step.
	 */
	public static final String TYPE = "StoragePortBalance";
	
	
	/**
	 * @see com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.data.PortBalanceViolation#getTargetDataObjectClass()
	 */
	@Override
	protected Class <? extends DataObject> getTargetDataObjectClass() {
		return Storage.class;
	}

	@Override
	public String getViolationType() {
		return TYPE;
	}	
}
