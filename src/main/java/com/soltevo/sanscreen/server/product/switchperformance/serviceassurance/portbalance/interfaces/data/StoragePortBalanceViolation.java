/*
 * Binds the port-balance violation to storage objects: it reports type StoragePortBalance and
 * names Storage as its target class.
 */
package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.Storage;

public class StoragePortBalanceViolation extends PortBalanceViolation {

	private static final long serialVersionUID = 1L;

	public static final String TYPE = "StoragePortBalance";
    

    
    /**
     * Gets the target data object class.
     * 
     * @return the target data object class
     */
    @Override
    protected Class<? extends DataObject> getTargetDataObjectClass() {
    	// isViolationTarget compares classes by identity, so only exactly Storage.class matches.
    	return Storage.class;
    }

	@Override
	public String getViolationType() {
	    return TYPE;
	}
    
}
