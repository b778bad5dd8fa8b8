package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

/**
 * Types of ports attached to a Cisco interface.
 */
public enum AttachedPortType {
	/**
	 * Not well defined port
	 */
	UNIDENTIFIED(0),
	/**
	 * Node port
	 */
	N_PORT(1),
	/**
	 * Node loop port
	 */
	NL_PORT(2),
	/**
	 * F-NL port attached to loop
	 */
	F_NL_PORT(3),
	/**
	 * NX port
	 */
	NX_PORT(0x7f),
	/**
	 * F-port
	 */
	F_PORT(0x81),
	/**
	 * FL-port attached to loop
	 */
	FL_PORT(0x82),
	/**
	 * E-port
	 */
	E_PORT(0x84),
	/**
	 * B-port
	 */
	B_PORT(0x85);


	private static final PrefixLogger logger = PrefixLogger.getLogger(AttachedPortType.class);

	/**
	 * Numeric code matched by valueOf(int) and returned by getValue.
	 */
	private final int e;


	AttachedPortType(final int e) {
		this.e = e;
	}


	public int getValue() {
		return e;
	}


	/**
	 * Overloads the String valueOf and never returns null: an unmatched code is logged at debug
	 * level and mapped to UNIDENTIFIED.
	 */
	public static AttachedPortType valueOf(final int e) {
		// CHECKSTYLE:OFF
		for (final AttachedPortType type : values()) {
			if (type.e == e) {
				return type;
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Unknown attached port type: 0x" + Integer.toHexString(e)); //$NON-NLS-1$
		}
		return UNIDENTIFIED;
	}
}
