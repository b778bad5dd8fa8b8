/*
 * Maps the lower-case connection-state strings reported for initiators onto two enum constants and
 * back; toString gives the same string, so values round-trip.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import org.apache.log4j.Logger;

public enum XtremioConnectionState {

	CONNECTED("connected"),
	DISCONNECTED("disconnected"),
	;

	private static final Logger logger = Logger.getLogger(XtremioConnectionState.class);

	private final String name;

	XtremioConnectionState(final String name) {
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
	 * Matches case-sensitively against each constant's name. Null input returns null without
	 * logging; an unknown string such as "Connected" logs a warning and also returns null, so
	 * callers must handle null.
	 */
	public static XtremioConnectionState forName(final String stateName) {
		if (stateName != null) {
			for (final XtremioConnectionState connectionState : values()) {
				if (stateName.equals(connectionState.getName())) {
					return connectionState;
				}
			}
			logger.warn("Unknown connection state name: " + stateName);
		}
		return null;
	}
}
