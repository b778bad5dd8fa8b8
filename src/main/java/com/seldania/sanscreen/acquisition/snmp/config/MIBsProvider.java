package com.seldania.sanscreen.acquisition.snmp.config;

/**
 * Supplies the MIB names that SnmpConfigHelper passes to SnmpMIBs.loadMIBs.
 */
public interface MIBsProvider {
	
	/**
	 * @return the MIB names.
	 */
	public String[] getMibNames();
}
