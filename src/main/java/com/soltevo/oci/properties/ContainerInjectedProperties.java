/*
 * Static access to integer settings read from system properties.
 */
package com.soltevo.oci.properties;

/**
 * Settings that the container running the unit injects as system properties (-Dname=value).
 */
public final class ContainerInjectedProperties {

	private ContainerInjectedProperties() {
	}

	/** The named system property as an integer, or the default when the property is not set. */
	public static int getInteger(String name, String defaultValue) {
		// Whitespace around the value is trimmed before parsing; a non-numeric value, whether set
		// or default, throws NumberFormatException.
		return Integer.parseInt(System.getProperty(name, defaultValue).trim());
	}
}
