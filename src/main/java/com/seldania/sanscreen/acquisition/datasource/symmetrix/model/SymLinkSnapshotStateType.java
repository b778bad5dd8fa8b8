/*
 * Snapshot link states, each carrying the exact name that appears in the input.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import org.apache.log4j.Logger;

public enum SymLinkSnapshotStateType {
	
	COPY("Copy"), 
	COPY_IN_PROGRESS("CopyInProg"),
	COPIED("Copied"),
	DESTAGED("Destaged"),
	NOCOPY("NoCopy"),
	UNKNOWN("UnKnown");

	private static final Logger logger = Logger.getLogger(SymLinkSnapshotStateType.class);

	private final String name;
	
	SymLinkSnapshotStateType(String name) {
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
	 * Matches names exactly and case-sensitively. An unmatched name logs a warning and returns
	 * UNKNOWN; null returns UNKNOWN without a warning.
	 */
	public static SymLinkSnapshotStateType reverseLookup(String linkSnapTypeName) {
		if (linkSnapTypeName != null) {
			for (SymLinkSnapshotStateType linkSnapType : values()) {
				if (linkSnapTypeName.equals(linkSnapType.getName())) {
					return linkSnapType;
				}
			}
			logger.warn("Unknown Link State Type: " + linkSnapTypeName);
		} 
		return UNKNOWN;
	}
}
