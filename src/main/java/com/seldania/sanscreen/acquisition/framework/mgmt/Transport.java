/*
 * Maps the transport names accepted in configuration to enum constants. fromConfiguration matches
 * exactly and case-sensitively, so "rmi" or null throws FrameworkException.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;

public enum Transport {
	RMI("RMI"), RMI_OVER_HTTP("RMI-OVER-HTTP");
	private String value;

	private Transport(String value) {
		this.value = value;
	}

	public static Transport fromConfiguration(String configurationString)
			throws FrameworkException {
		for (Transport transport : values()) {
			if (transport.value.equals(configurationString)) {
				return transport;
			}
		}
		throw new FrameworkException("Invalid transport type '"
				+ configurationString + "'");
	}
}
