/*
 * Maps the port-type strings "fc" and "iscsi" onto enum constants and back, with toString giving
 * the string.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import org.apache.log4j.Logger;

public enum XtremioPortType {

	FC("fc"),
	ISCSI("iscsi"),
	;

	private static final Logger logger = Logger.getLogger(XtremioPortType.class);

	private final String name;

	XtremioPortType(final String name) {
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
	 * Case-sensitive lookup; null returns null silently, and an unknown string such as "FC" logs a
	 * warning and returns null.
	 */
	public static XtremioPortType forName(final String portTypeName) {
		if (portTypeName != null) {
			for (final XtremioPortType portType : values()) {
				if (portTypeName.equals(portType.getName())) {
					return portType;
				}
			}
			logger.warn("Unknown port type name: " + portTypeName);
		}
		return null;
	}
}
