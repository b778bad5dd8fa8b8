package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.Host;

/**
 * @see {@link PortBalanceViolation} as the base class.
 */
public class HostPortBalanceViolation extends PortBalanceViolation {

	private static final long serialVersionUID = 1L;

	public static final String TYPE = "HostPortBalance";
    

	
    /**
     * Gets the target data object class.
     * 
     * @return the target data object class
     */
	@Override
    protected Class<? extends DataObject> getTargetDataObjectClass() {
    	// isViolationTarget compares this class by identity, so only Host itself matches, not a
    	// subclass of it.
    	return Host.class;
    }

	@Override
	public String getViolationType() {
	    return TYPE;
	}
    
}
