/*
 * Maps the health-state strings reported for components onto enum constants and back, with
 * toString giving the reported string.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import org.apache.log4j.Logger;

public enum XtremioHealthState {

	HEALTHY("healthy"),
	/**
	 * The constant name differs from its string: lookups must use "failed", not "fault".
	 */
	FAULT("failed"),
	DISCONNECTED("disconnected"),
	UNINITIALIZED("uninitialized"),
	INITIALIZING("initializing"),
	;

	private static final Logger logger = Logger.getLogger(XtremioHealthState.class);

	private final String name;

	XtremioHealthState(final String name) {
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
	 * Case-sensitive match against each constant's name. Null returns null silently; an unknown
	 * string logs a warning and returns null.
	 */
	public static XtremioHealthState forName(final String healthStateName) {
		if (healthStateName != null) {
			for (final XtremioHealthState healthState : values()) {
				if (healthStateName.equals(healthState.getName())) {
					return healthState;
				}
			}
			logger.warn("Unknown health state name: " + healthStateName);
		}
		return null;
	}
}
