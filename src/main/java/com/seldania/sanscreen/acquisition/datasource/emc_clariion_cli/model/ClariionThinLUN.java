package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;

/**
 * Base LUN with type THIN, adding a pool key plus user and consumed capacities.
 */
public class ClariionThinLUN extends ClariionBaseLUN {
	
	/**
	 * @param lunNumber
	 *            the LUN number
	 * @throws SchemaException
	 */
	protected ClariionThinLUN(ClariionInstance parent, String lunNumber)
			throws SchemaException {
		super(parent, lunNumber, LUNType.THIN);
	}

	
	/**
	 * @return the thinPoolKey
	 */
	public ClariionThinPool.PoolKey getThinPoolKey() {
		return thinPoolKey;
	}

	
	/**
	 * @param thinPoolKey
	 *            the thinPoolKey to set
	 */
	public void setThinPoolKey(ClariionThinPool.PoolKey thinPoolKey) {
		this.thinPoolKey = thinPoolKey;
	}


	/**
	 * @return the userCapacity
	 */
	public Capacity getUserCapacity() {
		return userCapacity;
	}

	
	/**
	 * @param userCapacity
	 *            the userCapacity to set
	 */
	public void setUserCapacity(Capacity userCapacity) {
		this.userCapacity = userCapacity;
	}

	
	/**
	 * @return the consumedCapacity
	 */
	public Capacity getConsumedCapacity() {
		return consumedCapacity;
	}

	
	/**
	 * @param consumedCapacity
	 *            the consumedCapacity to set
	 */
	public void setConsumedCapacity(Capacity consumedCapacity) {
		this.consumedCapacity = consumedCapacity;
	}

	@Override
	protected void marshallAttributes(Writer charStream) throws IOException, SchemaException
	{
	    super.marshallAttributes(charStream);
	    // Both capacities are always passed to addAttribute, even when unset; thinPool is written
	    // only when a pool key is set, as its id.
	    addAttribute(charStream, "userCapacity", this.userCapacity);
	    addAttribute(charStream, "consumedCapacity", this.consumedCapacity);
	    if(this.thinPoolKey != null)
	    {
	        addAttribute(charStream, "thinPool", this.thinPoolKey.getId());
	    }
	}
	
	private ClariionThinPool.PoolKey thinPoolKey = null;

	// a Thin lun has 'userCapacity' and 'consumedCapacity'
	private Capacity userCapacity;
	private Capacity consumedCapacity;
	
}
