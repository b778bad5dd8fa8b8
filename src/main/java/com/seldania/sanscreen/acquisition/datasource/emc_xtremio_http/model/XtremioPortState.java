/*
 * Maps the port-state strings "up" and "down" onto enum constants and back, with toString giving
 * the string.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import org.apache.log4j.Logger;

public enum XtremioPortState {

	UP("up"),
	DOWN("down"),
	;

	private static final Logger logger = Logger.getLogger(XtremioPortState.class);

	private final String name;

	XtremioPortState(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Case-sensitive lookup; null returns null silently, and an unknown string logs a warning and
	 * returns null.
	 */
	public static XtremioPortState forName(final String portStateName) {
		if (portStateName != null) {
			for (final XtremioPortState portState : values()) {
				if (portStateName.equals(portState.getName())) {
					return portState;
				}
			}
			logger.warn("Unknown port state name: " + portStateName);
		}
		return null;
	}
}
