package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.Tape;

/**
 * @see {@link PortBalanceViolation} as the base class.
 */
public class TapePortBalanceViolation extends PortBalanceViolation {

	private static final long serialVersionUID = 1L;

   
    public static final String TYPE = "TapePortBalance";
    

    
    /**
     * Gets the target data object class.
     * 
     * @return the target data object class
     */
    @Override
    protected Class<? extends DataObject> getTargetDataObjectClass() {
    	// isViolationTarget compares by identity, so only Tape itself matches, never a subclass of
    	// it.
    	return Tape.class;
    }

	@Override
	public String getViolationType() {
		return TYPE;
	}
    
}
